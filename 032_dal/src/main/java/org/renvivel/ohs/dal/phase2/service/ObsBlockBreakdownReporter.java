/*
 * Builds plain-text breakdown reports of an observation block or a calibration block, writing into
 * a StringBuilder through a UK-locale Formatter. Each public generator writes a header with the
 * current UT time, the block name, an optional id and the run code. It then passes the same
 * formatter to private helpers. Templates are converted to signatures by the instrument service
 * and printed as two-column parameter tables. The OB report also prints the constraint set,
 * filtered by the instrument's constraint names, then time intervals and finding charts, and calls
 * ParamMetaData.displayExcludeParamters with true at the start and false just before returning.
 */
package org.renvivel.ohs.dal.phase2.service;

import java.util.Formatter;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dfs.phase2.SkyTransparency;
import org.renvivel.ohs.domain.phase2.Baseline;
import org.renvivel.ohs.domain.phase2.ConstraintSet;
import org.renvivel.ohs.domain.phase2.FindingChart;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.TargetPackage;
import org.renvivel.ohs.domain.phase2.Template;
import org.renvivel.ohs.domain.phase2.TimeInterval;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentConstraintConfig;
import org.renvivel.ohs.instruments.ParamFileParameter;
import org.renvivel.ohs.instruments.ParamMetaData;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;

/**
 * Generate a detailed report of an OB, including baseline (new-line
 * delimited).
 * 
 */
class ObsBlockBreakdownReporter {

	private static Logger LOG = Logger
			.getLogger(ObsBlockBreakdownReporter.class);

	/**
	 * These constants are format strings, not literal text: Formatter expands each %n to the
	 * platform line separator, so they must be passed as the format argument and not as a %s
	 * value.
	 */
	private static final String separator = "%n=====================================================%n";
	private static final String newLine = "%n";

	/**
	 * Only static methods are used, so no instance is ever created.
	 */
	private ObsBlockBreakdownReporter() {
	}

	/**
	 * Generate a string report of this ob, down to parameter level. The
	 * template parameters are resolved through the instrument service.
	 * 
	 * @param instrumentService
	 *            the instrument Service
	 * @param ob
	 *            the ob in question
	 * @param remoteId
	 *            the ob id
	 * @param runCode
	 *            the run to use
	 * @param instrument
	 *            the instrument involved
	 * 
	 * @return the report
	 * @throws ServiceException
	 */
	public static String generateObsBlockReport(
			InstrumentService instrumentService, ObsBlock ob,
			Integer remoteId, String runCode, Instrument instrument)
			throws ServiceException {
		StringBuilder builder = new StringBuilder();
		// Locale.UK fixes the decimal mark used by the %.3f and %f constraint values, whatever the
		// default locale is.
		Formatter formatter = new Formatter(builder, Locale.UK);
		formatter.format("Observation Block Breakdown (%s UT)",
				TextUtils.currentISODateTime());
		formatter.format(separator);
		formatter.format("%n");
		// Set before the template signatures are converted and printed, and reset just before the
		// report is returned.
		ParamMetaData.displayExcludeParamters(true);
		formatter.format("%s", ob.getItemName());
		if (remoteId != null) {
			formatter.format(" (OB Id=%d)", remoteId);
		}
		formatter.format(" %s%n", runCode);
		addLongString("Cal Req.", formatter, ob.getCalibrationReq());
		addLongString("User Com.", formatter, ob.getUserComments());
		formatter.format("%n");
		TargetPackage targetPackage = ob.getTargetPackage();
		Integer ra = targetPackage.getRa();
		// RA and Dec are held in milliarcseconds; a missing value is printed as a zero string
		// instead of being passed to the converter.
		String raString = (ra == null) ? "00:00:00.0000" : Convert
				.milliarcsecToHHMMSS(ra);
		Integer dec = targetPackage.getDec();
		String decString = (dec == null) ? "00:00:00.0000" : Convert
				.milliarcsecToDDMMSS(dec);
		formatter.format("Target    : %s, RA: %s, Dec: %s, Eq: %s%n",
				targetPackage.getItemName(), raString, decString,
				targetPackage.getEquinox());
		addLongString("User Com.", formatter, targetPackage.getComments());
		formatter.format("%n");
		formatter.format("ObsDesc: %s%n", ob.getObsDescription().getItemName());
		formatter.format("%n");
		// All templates of the observation description are converted with that description's
		// instrument name and ipversion.
		appendReport(instrumentService, formatter, ob.getObsDescription()
				.getInstrument(), ob.getObsDescription().getIpversion(), ob
				.getObsDescription().getTemplateSignatures());
		// Without an instrument package, an error line naming the ipversion replaces the whole
		// constraint section.
		if (instrument == null) {
			formatter
					.format(new StringBuilder(
							"ERROR: Instrument Package not found. Version: ")
							.append(ob.getObsDescription().getIpversion())
							.toString());
		} else {
			ConstraintSet constraintSet = ob.getConstraintSet();
			if (constraintSet != null) {
				appendReport(formatter, constraintSet, instrument);
			} else {
				formatter.format(" Constraint Set not defined.");
			}
		}
		List<TimeInterval> timeIntervals = ob.getListTimeIntervals();
		if (timeIntervals != null && !timeIntervals.isEmpty()) {
			formatter.format("%nTime Intervals:%n");
			for (TimeInterval nextTi : timeIntervals) {
				toReportString(formatter, nextTi);
			}
		}

		timeIntervals = ob.getListSTTimeIntervals();
		if (timeIntervals != null && !timeIntervals.isEmpty()) {
			formatter.format("%nSidereal Time Intervals:%n");
			for (TimeInterval nextTi : timeIntervals) {
				toSiderealReportString(formatter, nextTi);
			}
		}

		Set<FindingChart> findingCharts = ob.getFindingCharts();
		if (findingCharts != null && !findingCharts.isEmpty()) {
			formatter.format("%nFindingCharts:%n");
			for (FindingChart findingChart : findingCharts) {
				formatter.format("     %s%n", findingChart.getFcName());
			}
		}

		formatter.format(separator);
		ParamMetaData.displayExcludeParamters(false);
		return builder.toString();
	}

	/**
	 * Null template entries are skipped. Every converted signature is followed by a blank line,
	 * and a ServiceException from the conversion ends the whole report.
	 */
	private static void appendReport(InstrumentService instrumentService,
			Formatter formatter, String instrument, Float ipVersion,
			List<Template> templateSignatures) throws ServiceException {
		for (Template template : templateSignatures) {
			if (template != null) {
				TemplateSignature signature = instrumentService.convert(
						template, instrument, ipVersion);
				appendReport(formatter, signature);
				formatter.format(newLine);
			}
		}
	}

	/**
	 * Generate a string report of this CB, including all templates.
	 * 
	 * @param instrumentService
	 *            the instrument service
	 * @param cb
	 *            the CB in question
	 * @param remoteId
	 *            the CB id
	 * @param runCode
	 *            the run to use
	 * @return the report
	 * @throws ServiceException
	 */
	public static String generateCalibrationBlockReport(
			InstrumentService instrumentService, ObsBlock cb, Integer remoteId,
			String runCode) throws ServiceException {
		StringBuilder builder = new StringBuilder();
		Formatter formatter = new Formatter(builder, Locale.UK);
		formatter.format("Calibration Block Breakdom (%s UT)",
				TextUtils.currentISODateTime());
		formatter.format(separator);
		formatter.format("%n");
		formatter.format("%s", cb.getItemName());
		if (remoteId != null) {
			formatter.format(" (CB Id=%d)", remoteId);
		}
		formatter.format(" %s%n", runCode);
		addLongString("User Conm.", formatter, cb.getUserComments());
		formatter.format("%n");
		appendReport(instrumentService, formatter, cb.getObsDescription()
				.getInstrument(), cb.getObsDescription().getIpversion(), cb
				.getObsDescription().getTemplateSignatures());
		formatter.format(separator);
		return builder.toString();
	}

	/**
	 * Prints the template name, then visible parameters in two columns, each cell padded to 20
	 * characters. The row break depends on the index in the display list, not on the count
	 * printed: if parameter 1 is hidden, parameters 0, 2 and 3 share one line, because only odd
	 * indices end a row.
	 */
	private static void appendReport(Formatter formatter,
			TemplateSignature acquisitionTemplate) {

		formatter.format("%s%n", acquisitionTemplate.getTemplateName());

		Parameter[] parameters = acquisitionTemplate.getDisplayParamList();

		for (int i = 0; i < parameters.length; i++) {

			Parameter parameter = parameters[i];

			if (LOG.isDebugEnabled()) {
				LOG.debug("Parameter name: " + parameter.getName() + " value: "
						+ parameter.getValue() + " hiddenValue: "
						+ parameter.hasHiddenValueKeyword() + " hidden: "
						+ parameter.hasHiddenKeyword());
			}

			// A parameter is left out if it has either hidden keyword or is not marked for
			// display.
			if (parameter.hasHiddenKeyword()
					|| parameter.hasHiddenValueKeyword()
					|| (!parameter.isDisplay())) {
				LOG.debug("parameter hidden.");
				continue;
			}
			String label = trim(parameter.getLabel(), 20);
			String value = trim(parameter.getValue(), 20);
			String paramType = parameter.getType();
			// For the three file-like types, the shown value is replaced by the file name when one
			// is set; the cast requires such parameters to be ParamFileParameter instances.
			if ((paramType != null)
					&& (paramType.equals("paramfile")
							|| paramType.equals("file") || paramType
								.equals("filename"))) {
				String fileName = ((ParamFileParameter) parameter).getFilename();
				if (fileName != null) {
					value = trim(fileName, 20);
				}
			}
			formatter.format("%-20s %-20s ", label, value);
			if (i % 2 != 0) {
				formatter.format(newLine);
			}
		}
		// Ends the last row; when the final printed cell already ended a row, this adds a blank
		// line.
		formatter.format(newLine);
	}

	/**
	 * Text longer than maxWidth keeps maxWidth-2 characters plus "..", so the result is exactly
	 * maxWidth wide. For example, 25 characters at width 20 give 18 characters and "..".
	 */
	private static String trim(String string, int maxWidth) {
		if (string.length() > maxWidth) {
			string = string.substring(0, maxWidth - 2) + "..";
		}
		return string;
	}

	/**
	 * Append a start-to-finish style timestamp report without prefix or
	 * advanced formatting.
	 * 
	 * @param formatter
	 *            the formatter
	 * @param timeInterval
	 *            the interval
	 */
	private static void toReportString(Formatter formatter,
			TimeInterval timeInterval) {

		String minTime = Convert.dateToIsoDate(timeInterval
				.getStartIntervalAsDate());
		String maxTime = Convert.dateToIsoDate(timeInterval
				.getEndIntervalAsDate());
		// The start time is right-aligned in 24 characters so that the ".." separators line up.
		formatter.format("%24s .. %s%n", minTime, maxTime);
	}

	/**
	 * Append a start-to-finish style timestamp report for sidereal time.
	 * 
	 * @param formatter
	 *            the formatter
	 * @param timeInterval
	 *            the interval
	 */
	private static void toSiderealReportString(Formatter formatter,
			TimeInterval timeInterval) {
		String minTime = Convert.longToHHSS(timeInterval.getStartInterval());
		String maxTime = Convert.longToHHSS(timeInterval.getEndInterval());
		formatter.format("%10s .. %s%n", minTime, maxTime);
	}

	/**
	 * Collects the names from the instrument's constraint configs, then prints only those known
	 * constraints whose names occur among them. The output order is fixed by this method, not by
	 * the instrument's list, and unrecognised names are ignored.
	 */
	private static void appendReport(Formatter formatter,
			ConstraintSet constraintSet, Instrument instrument)
			throws ServiceException {
		InstrumentConstraintConfig[] constraints = instrument.getCsConfList();
		Set<String> constraintNames = new HashSet<String>();

		for (InstrumentConstraintConfig nextConstraint : constraints) {
			constraintNames.add(nextConstraint.getName());
		}
		formatter.format("ConSet: %s%n", constraintSet.getItemName());

		if (constraintNames.contains("Seeing")) {
			// Float constraints use three decimals; moon distance and twilight use %d, and water
			// vapour uses %f, which gives six decimals.
			formatter.format("%-30s: %.3f%n", "Seeing",
					constraintSet.getSeeing());
		}
		if (constraintNames.contains("SkyTransparency")) {
			formatter.format("%-30s: %s%n", "Sky transparency",
					SkyTransparency.userViewFromDb(constraintSet
							.getSkyTransparency()));
		}
		if (constraintNames.contains("Airmass")) {
			formatter.format("%-30s: %.3f%n", "Air mass",
					constraintSet.getAirmass());
		}
		if (constraintNames.contains("StrehlRatio")) {
			formatter.format("%-30s: %.3f%n", "Strehl Ratio",
					constraintSet.getStrehlRatio());
		}
		if (constraintNames.contains("FractionalLunarIllumination")) {
			formatter.format("%-30s: %.3f%n",
					"Fractional lunar illumination", constraintSet.getFli());
		}
		if (constraintNames.contains("MoonAngularDistance")) {
			formatter.format("%-30s: %d%n", "Moon angular distance",
					constraintSet.getMoonDistance());
		}
		if (constraintNames.contains("Twilight")) {
			formatter.format("%-30s: %d%n", "Twilight",
					constraintSet.getTwilight());
		}
		if (constraintNames.contains("Watervapour")) {
			formatter.format("%-30s: %f%n", "Water Vapour",
					constraintSet.getWatervapour());
		}
		// The baseline line appears only when the baseline has a non-blank name.
		if (constraintNames.contains("Baseline")) {
			Baseline baseline = constraintSet.getBaseline();
			if (baseline != null && baseline.getBaselineName() != null
					&& !baseline.getBaselineName().trim().isEmpty()) {
				formatter.format("%-30s: %s%n", "Baseline",
						baseline.getBaselineName());
			}
		}
		if (constraintNames.contains("Atm")) {
			formatter.format("%-30s: %s%n", "Atmospheric turbulence model",
					constraintSet.getAtm());
		}
		if (constraintNames.contains("Contrast")) {
			formatter.format("%-30s: %.3f%n", "Contrast",
					constraintSet.getContrast());
		}
		addLongString("User Com.", formatter, constraintSet.getItemDescription());
	}

	/**
	 * A null or blank text writes nothing at all. Otherwise the text is wrapped at 60 characters
	 * by TextUtils.breakString and split on line feeds. The first piece follows "name : ", and
	 * later pieces are indented by 12 spaces.
	 */
	private static void addLongString(String fieldName, Formatter formatter,
			String longString) {
		if (longString != null && !longString.trim().isEmpty()) {
			formatter.format("%s : ", fieldName);
			String[] splitString = TextUtils.breakString(longString, 60).split(
					"\\\n");
			for (int i = 0; i < splitString.length; i++) {
				if (i == 0) {
					formatter.format("%s%n", splitString[i]);
				} else {
					formatter.format("            %s%n", splitString[i]);
				}
			}
		} else {
			// do not add header nor extra line feed.
			return;
		}
	}

}
