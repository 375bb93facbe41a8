/*
 * Imports exported scheduling files into the phase 2 database. A .obx file becomes an observation
 * or calibration block. A .grp, .con or .tlk file becomes a group, concatenation or time link, and
 * its children are imported from .obx files in the same directory. importSchedNode dispatches on
 * the extension; a .obx file must pass compile, type, export-file and instrument checks before
 * importOBInternal fills the block from the PAF keys. Problems with single values are collected as
 * warnings or failed imports in the ImportReport, while a missing instrument package and I/O
 * failures raise ServiceException. The three services must be set through their setters before any
 * import method runs.
 */
package org.renvivel.ohs.dal.phase2.service;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.core.utilities.FileIOUtils;
import org.renvivel.ohs.core.utilities.NotASCIIException;
import org.renvivel.ohs.core.utilities.PafData;
import org.renvivel.ohs.core.utilities.PafFile;
import org.renvivel.ohs.core.utilities.Paramfile;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.utils.configuration.Configuration;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.Baseline;
import org.renvivel.ohs.domain.phase2.Concatenation;
import org.renvivel.ohs.domain.phase2.ConstraintSet;
import org.renvivel.ohs.domain.phase2.FindingChart;
import org.renvivel.ohs.domain.phase2.FolderNode;
import org.renvivel.ohs.domain.phase2.Group;
import org.renvivel.ohs.domain.phase2.GroupEdge;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.domain.phase2.ObsDescription;
import org.renvivel.ohs.domain.phase2.SchedEdge;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.domain.phase2.TargetPackage;
import org.renvivel.ohs.domain.phase2.TimeInterval;
import org.renvivel.ohs.domain.phase2.TimeLink;
import org.renvivel.ohs.domain.phase2.TimeLinkEdge;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.ParamFileParameter;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;

/**
 * Keeps no per-import state in fields: the results of each import go into the ImportReport that is
 * passed down the calls, and all persistence goes through the three injected services.
 */
class ImpexImport {
	private Phase2Service phase2Service;

	/**
	 * Compile errors are logged at debug level and caught exceptions at error level.
	 */
	static private Logger LOG = Logger.getLogger(ImpexImport.class);

	private ObsBlockService obsBlockService;

	private InstrumentService instrumentService;

	/**
	 * Look up the fixed parameters in the template signature for
	 * specified parameter id. If the parameter is in the parameter list
	 * and not fixed then it's up to the user to edit its value.
	 * @param id
	 * @param ts
	 * @param importReport
	 */
	private boolean fixedParamWarnings(String pafFilename, String id,
			TemplateSignature ts, ImportReport importReport) {
		boolean fixed = false;
		// A template-name identifier is never a parameter, so it produces no warning and the
		// method returns false.
		if (!isTemplate(id)) {
			Parameter[] allPList = ts.getParamList();
			String templateName = ts.getTemplateName();
			// Searches the full parameter list rather than the displayed list that importTsfs
			// matched against, so a key hidden from display can still be recognised. The first
			// entry with the same name that is also fixed is recorded under the fixed parameters
			// for this file and template.
			for (int l = 0; l < allPList.length; l++) {
				if (allPList[l].getParameterName().equals(id)
						&& allPList[l].isFixed()) {
					updateFixedWarningParams(pafFilename, templateName, id, importReport);
					return true;
				}
			}

			// Any other key, whether it is absent from the template or present but not fixed, goes
			// to the missing-parameter list. The user then has to set that value by hand.
			if (!fixed) {
				updateWarningParams(pafFilename, templateName, id, importReport);
			}
		}
		return fixed;
	}

	/**
	 * @return Returns the instrumentService.
	 */
	public InstrumentService getInstrumentService() {
		return instrumentService;
	}

	/**
	 * @return Returns the obsBlockService.
	 */
	public ObsBlockService getObsBlockService() {
		return obsBlockService;
	}

	/**
	 * Get the type of ob to import
	 * @param absolutePath
	 * @return
	 */
	public String getOBType(String absolutePath) throws ServiceException {
		// Parses the whole file; a compile error becomes a ServiceException rather than a null
		// result.
		try {
			PafFile f = new PafFile(absolutePath);
			
			if (f.compileError()) {
				LOG.debug("getOBType: " + f.getCompileErrorMsg());
				throw new ServiceException("Could not compile PAF File");
			}
	
			PafData[] idlist = f.getIdentifierList();
			String type = null;
			// The scan keeps going after a match, so when type appears more than once the last
			// value wins. The method returns null when there is no type key at all.
			for (int i = 0; i < idlist.length; i++) {
				if (idlist[i].getIdentifier().equals("type")) {
					type = idlist[i].getValue();
				}

			}
			return type;
		} catch (FileNotFoundException e) {
			LOG.error(e);
			throw new ServiceException(e);
		} catch (IOException e) {
			LOG.error(e);
			throw new ServiceException(e);
		}
	}

	/**
	 * Get the phase2Service.
	 * @return
	 */
	public Phase2Service getPhase2Service() {
		return phase2Service;
	}

	/**
	 * Method to import a calibration block
	 */
	private SchedEdge importCalBlock(String dir, PafFile f, SchedNode parent,
			SchedNode node, SchedRep schedRep,
			boolean overwrite, ImportReport importReport,
			Long currentUserId)
	throws ServiceException {

		// Overwrite mode edits an existing block through the given node, so it cannot proceed
		// without one.
		if (overwrite && node == null) {
			throw new IllegalArgumentException("node is null");
		}

		ObsBlock ob = null;
		ObsBlockNode obNode = null;
		SchedEdge schedEdge = null;
		String instName = schedRep.getInst();
		// The run's instrument package version is looked up as a float. No package for that name
		// and version aborts the block with a ServiceException before anything is created.
		Float instVersion = schedRep.getIpversion().floatValue();
		Instrument instr = instrumentService.getInstrument(instName, instVersion
				.floatValue());
		if (instr == null) {
			throw new ServiceException("Instrument package not found for " + instName + " version: "
					+ instVersion);
		}
		// A new calibration block is saved first so that it has the id the ObsBlockNode stores.
		// The node is then appended after the parent's current children; for example, a parent
		// with 3 children gets the new edge at index 3.
		if (!overwrite) {
			ob = obsBlockService.createCalibBlock(schedRep, currentUserId);

			phase2Service.saveOrUpdate(ob);

			obNode = new ObsBlockNode(schedRep.getId(), ob.getObId(), 
					this.getUserPriority(parent, f, instr, importReport));

			int numChildren = phase2Service.findChildren(parent).size();
			schedEdge = phase2Service.addChild(obNode, parent, numChildren);
		} else {
			// Overwriting reuses the stored block and its existing edge, so the node keeps its
			// place under the parent.
			obNode = (ObsBlockNode) node;
			ob = obsBlockService.findById(obNode.getObId());

			schedEdge = phase2Service.findEdge(parent, obNode);
		}

		// The block is filled only after it exists in the database. The block and the node are
		// then saved again so the imported values are persisted.
		importOBInternal(dir, f, ob, instr, importReport);

		phase2Service.saveOrUpdate(ob);
		phase2Service.saveOrUpdateNode(obNode);

		return schedEdge;
	}

	/**
	 * @param dir
	 * @param f
	 * @param cs
	 * @param instr
	 * @throws ServiceException
	 */
	private void importConstraintSet(String dir, PafFile f, ConstraintSet cs,
			Hashtable<String, String> map, Instrument instr, ImportReport importReport) throws ServiceException{

		String propertyName = null;
		String value = null;

		// Name is read through the constraint-set map, so the PAF key may differ from the property
		// name. Values longer than 32 characters are shortened before they are stored.
		propertyName = "Name";
		value = readValue(f, propertyName, instr, map, importReport);
		if (value != null) {
			if (value.length() > 32) {
				value = value.substring(0, 31);
			}
			cs.setItemName(value);
		}

		// seeing
		propertyName = "Seeing";
		// Every numeric constraint follows the same pattern. It is read only when the instrument
		// declares it, then parsed, then stored only if it lies within the instrument's inclusive
		// minimum and maximum. A bad number or an out-of-range value leaves the constraint set
		// unchanged and adds a warning. For example, with limits 0.4 to 2.0, seeing 0.8 is stored
		// and 2.5 is reported.
		if (instr.hasConstraint(propertyName)) {
			value = readValue(f, propertyName, instr, map, importReport);
			if (value != null) {
				Float seeing = null;
				try {
					seeing = Float.parseFloat(value);
					if (seeing >= instr.getMinSeeing()
							&& seeing <= instr.getMaxSeeing()) {
						cs.setSeeing(seeing);
					} else {
						importReport.addWarningInvalidAttribute(f.getShortFilename(), "Seeing out of range: "
								+ seeing);
					}
				} catch (NumberFormatException e) {
					importReport.addWarningInvalidAttribute(f.getShortFilename(), "Seeing value invalid: "
							+ value);
				}
			}
		}

		// SkyTransparency
		propertyName = "SkyTransparency";
		if (instr.hasConstraint(propertyName)) {
			value = readValue(f, propertyName, instr, map, importReport);
			if (value != null) {
				String skyTranspView = value;
				// The file holds the displayed label; the instrument translates it into the stored
				// value. A label the instrument does not allow is reported and not stored.
				if (instr.isAllowedSkyTransparency(skyTranspView)) {
					String skyTranspValue = instr.getSkyTransparencyValueFromView(skyTranspView);
					cs.setSkyTransparency(skyTranspValue);
				} else {
					importReport.addWarningInvalidAttribute(f.getShortFilename(), "Sky Transparency invalid: "
							+ skyTranspView);
				}
			}
		}

		// Airmass
		propertyName = "Airmass";
		if (instr.hasConstraint(propertyName)) {
			value = readValue(f, propertyName, instr, map, importReport);
			if (value != null) {
				Float airmass = null;
				try {
					airmass = Float.parseFloat(value);
					if (airmass >= instr.getMinAirmass()
							&& airmass <= instr.getMaxAirmass()) {
						cs.setAirmass(airmass);
					} else {
						importReport.addWarningInvalidAttribute(f.getShortFilename(), "Airmass out of range: "
								+ airmass);
					}
				} catch (NumberFormatException e) {
					importReport.addWarningInvalidAttribute(f.getShortFilename(), "Airmass value invalid: "
							+ value);
				}
			}
		}

		// FractionalLunarIllumination
		propertyName = "FractionalLunarIllumination";
		if (instr.hasConstraint(propertyName)) {
			value = readValue(f, propertyName, instr, map, importReport);
			if (value != null) {
				Float fli = null;
				try {
					fli = Float.parseFloat(value);
					if (fli >= instr.getMinFli() && fli <= instr.getMaxFli()) {
						cs.setFli(fli);
					} else {
						importReport.addWarningInvalidAttribute(f.getShortFilename(),
								"Fractional Lunar Illumination out of range: "
								+ fli);
					}
				} catch (NumberFormatException e) {
					importReport.addWarningInvalidAttribute(f.getShortFilename(),
							"Fractional Lunar Illumination value invalid: "
							+ value);
				}
			}
		}

		// MoonAngularDistance
		propertyName = "MoonAngularDistance";
		if (instr.hasConstraint(propertyName)) {
			value = readValue(f, propertyName, instr, map, importReport);
			if (value != null) {
				Integer moonAngle = null;
				try {
					// Moon distance and twilight are whole numbers, so a value such as 30.5 fails
					// parseInt and is reported as invalid rather than as out of range.
					moonAngle = Integer.parseInt(value);
					if (moonAngle >= instr.getMinMoonAngularDistance()
							&& moonAngle <= instr.getMaxMoonAngularDistance()) {
						cs.setMoonDistance(moonAngle);
					} else {
						importReport.addWarningInvalidAttribute(f.getShortFilename(),
								"Moon Angular Distance out of range: "
								+ moonAngle);
					}
				} catch (NumberFormatException e) {
					importReport.addWarningInvalidAttribute(f.getShortFilename(),
							"Moon Angular Distance value invalid: "
							+ value);
				}
			}
		}

		// Twilight
		propertyName = "Twilight";
		if (instr.hasConstraint(propertyName)) {
			value = readValue(f, propertyName, instr, map, importReport);
			if (value != null) {
				Integer twilight = null;
				try {
					twilight = Integer.parseInt(value);
					if (twilight >= instr.getMinTwilight()
							&& twilight <= instr.getMaxTwilight()) {
						cs.setTwilight(twilight);
					} else {
						importReport.addWarningInvalidAttribute(f.getShortFilename(),
								"Twilight out of range: "
								+ twilight);
					}
				} catch (NumberFormatException e) {
					importReport.addWarningInvalidAttribute(f.getShortFilename(),
							"Twilight value invalid: "
							+ value);
				}
			}
		}

		// StrehlRatio
		propertyName = "StrehlRatio";
		if (instr.hasConstraint(propertyName)) {
			value = readValue(f, propertyName, instr, map, importReport);
			if (value != null) {
				Float strehlRatio = null;
				try {
					strehlRatio = Float.parseFloat(value);
					if (strehlRatio >= instr.getMinStrehlRatio()
							&& strehlRatio <= instr.getMaxStrehlRatio()) {
						cs.setStrehlRatio(strehlRatio);
					} else {
						importReport.addWarningInvalidAttribute(f.getShortFilename(),
								"Strehl Ratio out of range: "
								+ strehlRatio);
					}
				} catch (NumberFormatException e) {
					importReport.addWarningInvalidAttribute(f.getShortFilename(),
							"Strehl Ratio value invalid: "
							+ value);
				}
			}
		}

		// Baseline
		propertyName = "Baseline";
		if (instr.hasConstraint(propertyName)) {
			value = readValue(f, propertyName, instr,map, importReport);
			if (value != null) {
				String baselineName = value;
				Baseline baseline = null;
				// An allowed baseline name is looked up, and when no row exists a new Baseline is
				// created and saved so the constraint set can refer to it.
				if (instr.isAllowedBaseline(baselineName)) {
					// find the corresponding baseline object
					baseline = phase2Service.findBaselineByName(baselineName);
					if (baseline == null) {
						// baseline not found, create it
						baseline = new Baseline();
						baseline.setBaselineName(baselineName);
						obsBlockService.saveBaseline(baseline);
					}
				} else {
					// Baseline set to default
					String defaultBaselineName = instr.getBaselineDefaultValue();
					baseline = phase2Service.findBaselineByName(defaultBaselineName);
				}
				cs.setBaseline(baseline);
			}
		}

		// Watervapour
		propertyName = "Watervapour";
		if (instr.hasConstraint(propertyName)) {
			value = readValue(f, propertyName, instr, map, importReport);
			if (value != null) {
				Float watervapour = null;
				try {
					watervapour = Float.parseFloat(value);
					if (watervapour >= instr.getMinWatervapour()
							&& watervapour <= instr.getMaxWatervapour()) {
						cs.setWatervapour(watervapour);
					} else {
						importReport.addWarningInvalidAttribute(f.getShortFilename(), "Watervapour out of range: "
								+ watervapour);
					}
				} catch (NumberFormatException e) {
					importReport.addWarningInvalidAttribute(f.getShortFilename(), "Watervapour value invalid: "
							+ value);
				}
			}
		}

		// Atmospheric dispersion corrector
		propertyName = "Atm";
		if (instr.hasConstraint(propertyName)) {
			value = readValue(f, propertyName, instr, map, importReport);
			if (value != null) {
				String atmLabel = value;
				// As with sky transparency, the label from the file is translated into the
				// instrument's code before it is stored.
				if (instr.isAllowedAtm(atmLabel)) {
					String atmCode = instr.getAtmCodeFromValue(atmLabel);
					cs.setAtm(atmCode);
				} else {
					importReport.addWarningInvalidAttribute(f.getShortFilename(), "ATM invalid: "
							+ atmLabel);
				}
			}
		}

		propertyName = "Contrast";
		if (instr.hasConstraint(propertyName)) {
			value = readValue(f, propertyName, instr, map, importReport);
			if (value != null) {
				Float contrast = null;
				try {
					contrast = Float.parseFloat(value);
					if (contrast >= instr.getMinContrast()
							&& contrast <= instr.getMaxContrast()) {
						cs.setContrast(contrast);
					} else {
						importReport.addWarningInvalidAttribute(f.getShortFilename(), "Contrast out of range: "
								+ contrast);
					}
				} catch (NumberFormatException e) {
					importReport.addWarningInvalidAttribute(f.getShortFilename(), "Contrast value invalid: "
							+ value);
				}
			}
		}
	}

	/**
	 * Imports an ephemeris file into database.
	 * 
	 * @param dir
	 * @param pafFilename
	 * @param ob
	 * @param ephfile
	 * @throws ServiceException 
	 */
	private void importEphFile(String dir, String pafFilename, ObsBlock ob,
			String ephfile, ImportReport importReport) throws ServiceException {

		// The ephemeris name is resolved against the import directory. isInDirectory rejects names
		// such as ../x that resolve outside it, and those are reported the same way as missing or
		// unreadable files.
		File file = new File(dir + "/" + ephfile);
		try {
			if (isInDirectory(dir, file) && file.exists() && file.canRead()) {
				// parse the file before attaching it
				new Paramfile(file.getAbsolutePath(), 100000);

				obsBlockService.attachEphemerisFile(ob, file);
			} else {
				importReport.addWarningInvalidAttribute(
						pafFilename,
								"File does not exist or is not readable " + file.getName());
			}
		} catch (IOException e) {
			LOG.error(e);
			throw (new ServiceException(e));
		} catch (NotASCIIException e) {
			importReport.addWarningInvalidAttribute(
					pafFilename,
							"Ephemeris file not imported - it contains non ASCII characters: " + file.getName());
			LOG.error(e);
		}
	}

	/**
	 * Attaches the whitespace-separated chart files named in fcList. Each token passes, in order:
	 * the file exists inside dir, the count limit, the duplicate-name check, the
	 * duplicate-checksum check and the size limit. Duplicates are checked both against charts
	 * already on the block and against charts attached earlier in this same call, which the two
	 * sets remember.
	 */
	private void importFCs(String dir, String filename, ObsBlock ob,
			String fcList, ImportReport importReport) throws ServiceException{

		try {
			StringTokenizer tokenizer = new StringTokenizer(fcList);
			Set<String> fcNames = new TreeSet<String>();
			Set<BigDecimal> fcCheckSums = new TreeSet<BigDecimal>();

			// Both limits come from configuration, with defaults of 5 charts and 1048576; the size
			// limit is compared with the file's length in bytes.
			int maxFCharts = Configuration.getIntParam("MAX_FCHARTS", 5).getValue().intValue();
			int maxFChartsSize = Configuration.getIntParam("MAX_FCHARTS_SIZE", 1048576).getValue().intValue();

			int numFC = 0;

			while (tokenizer.hasMoreTokens()) {
				String fileName = tokenizer.nextToken();
				File fcFile = new File(dir + "/" + fileName);
				if (!isInDirectory(dir, fcFile) || !fcFile.exists()) {
					importReport.addWarningFCNotFound(filename, fcFile.getName());
					continue;
				}

				FindingChart fc = obsBlockService.createFindingChart(ob,
						fcFile);

				// numFC counts only charts that were actually attached, so skipped tokens do not
				// use up the limit. With a limit of 5 and seven valid, distinct names, the sixth
				// and seventh are reported as too many.
				if (numFC >= maxFCharts) {
					importReport.addWarningTooManyFC(filename, fc.getFcName());
					continue;
				}
				if (obsBlockService.hasFindingChartName(ob, fc.getFcName())
						|| fcNames.contains(fc.getFcName())) {
					importReport.addWarningDuplicateNameFC(filename, fc
							.getFcName());
					continue;
				}
				if (obsBlockService.hasFindingChartChecksum(ob, fc.getFcChecksum())
						|| fcCheckSums.contains(fc.getFcChecksum())) {
					importReport.addWarningDuplicateNameFC(filename, fc
							.getFcName());
					continue;
				}

				// The whole file is read to measure it; a chart over the size limit is reported
				// and not attached.
				byte[] bData = FileIOUtils.readBinaryFile(fcFile.getAbsolutePath());
				if (bData.length > maxFChartsSize) {
					importReport.addWarningFCTooBig(filename, fc.getFcName());
					continue;
				}

				obsBlockService.attachFindingCharts(ob,
						new FindingChart[] { fc });

				// The name and checksum are recorded only after attaching, so later tokens in the
				// same list are checked against this chart.
				fcNames.add(fc.getFcName());
				fcCheckSums.add(fc.getFcChecksum());

				numFC++;
			}
		} catch (IOException e) {
			importReport.addWarningFCNotFound(filename, e.toString());
		}
	}

	/**
	 * Fills a block that already exists in the database. Properties are read first because the
	 * Type they set decides the rest. Only blocks of type OBS_BLOK get target, constraints, time
	 * intervals, finding charts and the ephemeris file; any other type gets only the description
	 * and templates.
	 */
	private void importOBInternal(String dir, PafFile pafFile,
			ObsBlock ob, Instrument instr,
			ImportReport importReport) throws ServiceException {

		// OB properties
		importOBProps(pafFile, ob, ImpexConstants.OB_MAP, instr, importReport);

		// Target package, constraint set, time interval, finding charts
		if (ob.getType().equals(ObsBlock.Type.OBS_BLOK)) {
			importTarget(pafFile, ob.getTargetPackage(), ImpexConstants.TG_MAP, instr,
					importReport);
			importConstraintSet(dir, pafFile, ob.getConstraintSet(),
					ImpexConstants.CS_MAP, instr, importReport);

			// ti_index is threaded through both calls, so sidereal intervals are numbered after
			// the absolute ones. For example, two absolute intervals take indexes 0 and 1, and the
			// first sidereal interval takes index 2.
			int ti_index = 0;
			String timeInterval = pafFile.readLine("absolute_times_list");
			if (timeInterval != null && timeInterval.length() > 0) {
				ti_index = importTimeIntervals(pafFile, ob, timeInterval, true,
						importReport, ti_index);
			}

			timeInterval = pafFile.readLine("STTimeIntervals");
			if (timeInterval != null && timeInterval.length() > 0) {
				try {
					// Sidereal text is rewritten into the same brace-and-date form as absolute
					// times before parsing. A NumberFormatException during that rewrite skips
					// every sidereal interval and adds a single warning.
					timeInterval = convertToExpectedFormat(timeInterval);
					ti_index = importTimeIntervals(pafFile, ob, timeInterval, false,
							importReport, ti_index);
				} catch (NumberFormatException e) {
					importReport.addWarningInvalidAttribute(pafFile.getShortFilename(),
							"Sidereal TimeIntervals invalid: "
							+ timeInterval);
				}
			}

			String fcList = pafFile.readLine("finding_chart_list");

			if (fcList != null && fcList.length() > 0) {
				importFCs(dir, pafFile.getShortFilename(), ob, fcList, importReport);
			}

			// Ephemeris import is on unless the IMPORT.EPHFILE configuration flag exists and is
			// false.
			boolean importEphFs = true;
			if (Configuration.exists("IMPORT.EPHFILE")) {
				importEphFs = Configuration.getBooleanParam("IMPORT.EPHFILE").getValue().booleanValue();
			}

			if (importEphFs) {
				String ephfile = pafFile.readLine("ephemeris_file");
				if (ephfile != null && ephfile.length() > 0) {
					importEphFile(dir, pafFile.getShortFilename(), ob, ephfile, importReport);
				}
			}
		}

		// Obs description
		importObsDescription(pafFile, ob.getObsDescription(), ImpexConstants.OD_MAP, instr,
				importReport);

		// Obs sequence items (templates)
		importTemplates(dir, pafFile, ob, instr, importReport);

		// Update last modified date
		phase2Service.saveOrUpdate(ob);
	}

	/**
	 * Rewrites sidereal interval text into brace groups whose first two numbers become
	 * Convert.longToISODate strings, the form that importTimeIntervals parses. Input ending in ';'
	 * is first read as start:end pairs; for example, "100:200;300:400;" becomes "{100 200 0} {300
	 * 400 0} ". Any other input is expected to be in {start end x} form already.
	 */
	private String convertToExpectedFormat(String dateStr) {
		StringBuffer buf = new StringBuffer();
		if (dateStr.endsWith(";")) {
			String delims = "[;]+";
			String[] timeIntervals = dateStr.split(delims);
			for(String ti : timeIntervals) {
				String delimsTI = "[:]+";
				String[] tokens  = ti.split(delimsTI);
				buf.append("{");
				// Long.parseLong throws NumberFormatException for a non-numeric part, and
				// importOBInternal turns that into a warning.
				buf.append(Long.parseLong(tokens[0]));
				buf.append(" ");
				buf.append(Long.parseLong(tokens[1]));
				buf.append(" ");
				buf.append(0);
				buf.append("} ");
			}
			dateStr = buf.toString();
		}
		
		// Splitting on '{', whitespace and '+' turns the example above into "", "100", "200",
		// "0}", "300", "400", "0}". Only 100 and 300 start a pair, so they and their partners 200
		// and 400 are converted. The tokens 200 and 400 are then skipped because the token after
		// each ends in '}', and the "0}" tokens are left alone.
		String split = "[{\\s+]+";
		String[] timeIntervals = dateStr.split(split);
		int from = 0;
		for (int i = 0; i < timeIntervals.length; i++) {
			// The pair test looks ahead one token, so the last token must end in '}'. Each number
			// is replaced where it occurs after the previously converted interval, so digits
			// inside an earlier date string are left alone.
			if (!timeIntervals[i].isEmpty() && !timeIntervals[i].endsWith("}")) {
				if (timeIntervals[i+1].endsWith("}")) {
					continue;
				}
				int at = dateStr.indexOf(timeIntervals[i], from);
				String iso = Convert.longToISODate(Long.parseLong(timeIntervals[i]));
				dateStr = dateStr.substring(0, at) + iso + dateStr.substring(at + timeIntervals[i].length());
				at = dateStr.indexOf(timeIntervals[i + 1], at + iso.length());
				iso = Convert.longToISODate(Long.parseLong(timeIntervals[i + 1]));
				dateStr = dateStr.substring(0, at) + iso + dateStr.substring(at + timeIntervals[i + 1].length());
				// from moves past the closing brace of the group just converted, or just past the
				// new end date when no brace follows.
				from = Math.max(dateStr.indexOf("}", at + iso.length()) + 1, at + iso.length());
			}
		}
		return dateStr;
	}

	private void importOBProps(PafFile f, ObsBlock ob,
			Hashtable<String,String> map,
			Instrument instrument,
			ImportReport importReport) throws ServiceException {
		String propertyName = null;
		String value = null;
		try {
			// OB name
			propertyName = "Name";
			// The four block properties are read through the OB map; each one that is absent from
			// the file leaves the block's current value.
			value = readValue(f, propertyName, instrument, map, importReport);
			if (value != null) {
				ob.setItemName(value);
			}

			// User comments
			propertyName = "UserComments";
			value = readValue(f, propertyName, instrument, map, importReport);
			if (value != null) {
				ob.setUserComments(value);
			}

			// Instrument comments
			propertyName = "InstrumentComments";
			value = readValue(f, propertyName, instrument, map, importReport);
			if (value != null) {
				ob.setInstComments(value);
			}

			// Import type. This will be either 'Observation block' or 'Calibration block'.
			propertyName = "Type";
			value = readValue(f, propertyName, instrument, map, importReport);
			if (value != null) {
				// fromCode maps the file's code to a block type. A NumberFormatException anywhere
				// in this method is wrapped in a ServiceException and aborts the import.
				ob.setType(ObsBlock.Type.fromCode(value));
			}
		} catch (NumberFormatException e) {
			throw new ServiceException(e);
		}
	}

	private SchedEdge importObsBlock(String dir, PafFile f,
			SchedNode parent, SchedNode node,
			SchedRep schedRep,
			boolean overwrite,
			ImportReport importReport,
			Long currentUserId) throws ServiceException{

		if (overwrite && node == null) {
			throw new IllegalArgumentException("node is null");
		}

		ObsBlock ob = null;
		ObsBlockNode obNode = null;
		SchedEdge schedEdge = null;

		String instName = schedRep.getInst();
		Float instVersion = schedRep.getIpversion().floatValue();

		Instrument instr = null;

		instr = instrumentService.getInstrument(instName, instVersion
				.floatValue());

		// Like calibration blocks, observation blocks fail when the instrument package for the
		// run's version is missing.
		if (instr == null) {
			throw new ServiceException("Instrument package not found for " + instName + " version: "
					+ instVersion);
		}

		// A new block is saved before its node is built because the node stores the block's id.
		// The node is then added after the parent's existing children, so it lands last.
		if (!overwrite) {
			ob = obsBlockService.createObsBlock(schedRep, currentUserId);

			phase2Service.saveOrUpdate(ob);

			obNode = new ObsBlockNode(schedRep.getId(), ob.getObId(), getUserPriority(parent, f, instr, importReport));

			int numChildren = phase2Service.findChildren(parent).size();
			schedEdge = phase2Service.addChild(obNode, parent, numChildren);
		} else {
			obNode = (ObsBlockNode) node;
			ob = obsBlockService.findById(obNode.getObId());

			schedEdge = phase2Service.findEdge(parent, obNode);
		}

		// The block is saved both before and after importOBInternal, and the node is saved last so
		// that it reflects the imported state.
		phase2Service.saveOrUpdate(ob);

		importOBInternal(dir, f, ob, instr, importReport);

		phase2Service.saveOrUpdate(ob);
		phase2Service.saveOrUpdateNode(obNode);

		return schedEdge;
	}

	/**
	 * Import the observation description.
	 */
	private void importObsDescription(PafFile f, ObsDescription od,
			Hashtable<String,String> map,
			Instrument instrument,
			ImportReport importReport) {
		String propertyName = null;
		String value = null;

		// Name (template name)
		propertyName = "Name";
		// Same 32-character shortening as the constraint set and target names.
		value = readValue(f, propertyName, instrument, map, importReport);
		if (value != null) {
			if (value.length() > 32) {
				value = value.substring(0, 31);
			}
			od.setItemName(value);
		}

		// Instrument
		propertyName = "instrument";
		value = readValue(f, propertyName, instrument, map, importReport);
		if (value != null) {
			od.setInstrument(value);
		}

		// Instrument package version
		propertyName = "IPVersion";
		value = readValue(f, propertyName, instrument, map, importReport);
		if (value != null) {
			Float ip = null;

			try {
				// The description always takes the run instrument's version, whatever the file
				// says; the version in the file is only compared against it.
				Float instrumentIP = instrument.getVersionNumber();
				od.setIpversion(instrumentIP);
				ip = new Float(value);
				
				// Both versions pass through BigDecimal rounded to two places with HALF_EVEN, so
				// float representation noise is ignored. For example, a float 2.1 (stored as
				// 2.0999…) rounds to 2.10 and equals a run version of 2.10, while a file version
				// of 2.11 against 2.10 adds a warning.
				BigDecimal impVersion = new BigDecimal(ip.floatValue());
				BigDecimal runVersion = new BigDecimal(instrumentIP.floatValue());
				impVersion = impVersion.setScale(2, RoundingMode.HALF_EVEN);
				runVersion = runVersion.setScale(2, RoundingMode.HALF_EVEN);

				if (!impVersion.equals(runVersion)){
					importReport.addWarningInvalidAttribute(
							f.getShortFilename(), " has a different IP Version"
							+ " than the observing run: "
							+ value);
				}
			} catch (IllegalArgumentException e) {
				importReport.addWarningInvalidAttribute(
						f.getShortFilename(),
								" IP Version invalid: " + value);
			}
		}

	}

	/**
	 * Check imported files first to see if it is one of our export files.
	 * We will consider that the file is
	 * valid if the PafKey "name" is in the file <br>
	 * This method also checks the paf file for compile errors.
	 * 
	 * @param dir
	 * @param filename
	 * @return
	 * @throws ServiceException 
	 */
	private boolean checkImport(String dir, String filename) throws ServiceException {
		// A file counts as an export file when any identifier is exactly the lowercase key name. A
		// compile error returns false rather than throwing.
		boolean valid = false;
		try {
			PafFile f = 
				new PafFile(dir + "/" + filename);

			if(f.compileError()) {
				LOG.debug("checkImport: " + f.getCompileErrorMsg());
				return false;
			}

			PafData[] idlist = f.getIdentifierList();

			for (int i = 0; i < idlist.length; i++) {
				if (idlist[i].getIdentifier().equals("name")) {
					valid = true;
				}
			}
			
			return valid;
		} catch (FileNotFoundException e) {
			LOG.error(e);
			throw new ServiceException(e);
		} catch (IOException e) {
			LOG.error(e);
			throw new ServiceException(e);
		}
	}
	
	private boolean checkInstrument(String dir, String fileName, SchedRep schedRep)
	throws ServiceException {
		try {
		// Only .obx files carry an instrument to compare, so other extensions pass. For a .obx
		// file, a missing or empty instrument key fails, as does any name that differs from the
		// run's instrument.
		if (! fileName.endsWith(".obx")) {
			return true;
		}

		if (! fileName.endsWith(".obx")) {
			return false;
		}

			PafFile f = new PafFile(dir + "/" + fileName);
		
			if(f.compileError()) {
				LOG.debug("checkInstrument: " + f.getCompileErrorMsg());
				return false;
			}

			String instrument = null;
			instrument = f.readLine("instrument");
			if (instrument != null && instrument.length() > 0) {
				if (schedRep.getInst().equals(instrument)) {
					return true;
				} else {
					return false;
				}
			}
	
			return false;
		} catch (FileNotFoundException e) {
			LOG.error(e);
			throw new ServiceException(e);
		} catch (IOException e) {
			LOG.error(e);
			throw new ServiceException(e);
		}
	}
		

	/**
	 * Compile paf file
	 * 
	 * @param dir
	 * @param filename
	 * @return
	 * @throws ServiceException 
	 */
	private String compilePaf(String dir, String filename) throws ServiceException {
		try {
			PafFile pafFile;
			StringBuffer buf = new StringBuffer();
			
			// Returns the compile error text for a .obx file that fails to compile, and an empty
			// string otherwise, including for other extensions; callers test the length.
			if (filename.endsWith(".obx")) {
				pafFile = new PafFile(dir + "/" + filename);
				if(pafFile.compileError()) {
					buf.append(pafFile.getCompileErrorMsg());
					LOG.debug("compilePaf: " + buf);
					return buf.toString();
				}
			}

			LOG.debug("compilePaf: returning ->" + buf);
			return buf.toString();
		} catch (FileNotFoundException e) {
			LOG.error(e);
			throw new ServiceException(e);
		} catch (IOException e) {
			LOG.error(e);
			throw new ServiceException(e);
		}
	}

	/**
	 * Import target properties
	 */
	private void importTarget(PafFile f, TargetPackage tp,
			Hashtable<String, String> map,
			Instrument instr, ImportReport importReport) {
		String propertyName = null;
		String value = null;

		// target name
		propertyName = "Name";
		// Target name: read through the target map and shortened like the constraint-set name.
		value = readValue(f, propertyName, instr, map, importReport);
		if (value != null) {
			if (value.length() > 32) {
				value = value.substring(0, 31);
			}
			tp.setItemName(value);
		}

		// proper motion RA
		propertyName = "PropRADouble";
		value = readValue(f, propertyName, instr, map, importReport);
		if (value != null) {
			Double propRA = null;
			try {
				propRA = Double.parseDouble(value);
				// Proper motion and differential rates share one fixed inclusive bound on either
				// side. Values outside it are reported and not stored.
				if (propRA >= -99999.9921875
						&& propRA <= 99999.9921875) {
					tp.setPropra(propRA);
				} else {
					importReport.addWarningInvalidAttribute(f.getShortFilename(), "Prop RA out of range: "
							+ propRA);
				}
			} catch (NumberFormatException e) {
				importReport.addWarningInvalidAttribute(f.getShortFilename(), "Prop RA value invalid: "
						+ value);
			}
		}

		// Proper motion Declination
		propertyName = "ProperDeclinationDouble";
		value = readValue(f, propertyName, instr, map, importReport);
		if (value != null) {
			Double propDec = null;
			try {
				propDec = Double.parseDouble(value);
				if (propDec >= -99999.9921875
						&& propDec <= 99999.9921875) {
					tp.setPropdec(propDec);
				} else {
					importReport.addWarningInvalidAttribute(f.getShortFilename(), "Prop. Dec out of range: "
							+ propDec);
				}
			} catch (NumberFormatException e) {
				importReport.addWarningInvalidAttribute(f.getShortFilename(), "Prop. Dec value invalid: "
						+ value);
			}
		}

		// diff RA
		propertyName = "DiffRADouble";
		value = readValue(f, propertyName, instr, map, importReport);
		if (value != null) {
			Double diffRA = null;
			try {
				diffRA = Double.parseDouble(value);
				if (diffRA >= -99999.9921875
						&& diffRA <= 99999.9921875) {
					tp.setDiffra(diffRA);
				} else {
					importReport.addWarningInvalidAttribute(f.getShortFilename(), "Diff. RA out of range: "
							+ diffRA);
				}
			} catch (NumberFormatException e) {
				importReport.addWarningInvalidAttribute(f.getShortFilename(), "Diff. RA value invalid: "
						+ value);
			}
		}

		// diff Dec
		propertyName = "DiffDecDouble";
		value = readValue(f, propertyName, instr, map, importReport);
		if (value != null) {
			Double diffDec = null;
			try {
				diffDec = Double.parseDouble(value);
				if (diffDec >= -99999.9921875
						&& diffDec <= 99999.9921875) {
					tp.setDiffdec(diffDec);
				} else {
					importReport.addWarningInvalidAttribute(f.getShortFilename(), "Diff. Dec. out of range: "
							+ diffDec);
				}
			} catch (NumberFormatException e) {
				importReport.addWarningInvalidAttribute(f.getShortFilename(), "Diff. Dec. value invalid: "
						+ value);
			}
		}

		propertyName = "Equinox";
		value = readValue(f, propertyName, instr, map, importReport);
		if (value != null) {
			// Equinox is kept as text and only checked for length; for example, J2000 passes and
			// 200 is reported.
			if (value.length() >= 4) {
				tp.setEquinox(value);
			} else {
				importReport.addWarningInvalidAttribute(f.getShortFilename(), "Invalid equinox: "
						+ value);
			}
		}

		// Epoch
		propertyName = "Epoch";
		value = readValue(f, propertyName, instr, map, importReport);
		if (value != null) {
			Double epoch = null;
			try {
				// Epoch has no range check; any value that parses as a double is stored.
				epoch = Double.parseDouble(value);
				tp.setEpoch(epoch);
			} catch (NumberFormatException e) {
				importReport.addWarningInvalidAttribute(f.getShortFilename(), "Epoch invalid: "
						+ value);
			}
		}

		// RA
		propertyName = "RA";
		value = readValue(f, propertyName, instr, map, importReport);
		if (value != null) {
			Integer ra = null;
			try {
				// Convert signals bad or out-of-range text with IllegalArgumentException, and the
				// same clause also catches NumberFormatException. In either case the target keeps
				// its previous RA.
				ra = Convert.HHMMSSToMilliarcsec(value);
				tp.setRa(ra);
			} catch (IllegalArgumentException e) {
				importReport.addWarningInvalidAttribute(f.getShortFilename(),
						"Right Ascension invalid or out of range: "
						+ value);
			}
		}

		// Declination
		propertyName = "Declination";
		value = readValue(f, propertyName, instr, map, importReport);
		if (value != null) {
			Integer dec = null;
			try {
				dec = Convert.DDMMSSToMilliarcsec(value);
				tp.setDec(dec);
			} catch (IllegalArgumentException e) {
				importReport.addWarningInvalidAttribute(f.getShortFilename(), "Declination invalid or out of range: "
						+ value);
			}
		}

		// Obj Class
		propertyName = "ObjectClass";
		value = readValue(f, propertyName, instr, map, importReport);
		if (value != null) {
			tp.setObjClass(value);
		}
	}

	/**
	 * Import Template signatures and values. The parameterNames
	 * in the template signature will be updated with the key/value pairs
	 * from the pafFile.
	 * @param dir
	 * @param f
	 * @param instr
	 * @param ob
	 * @param importReport
	 * @throws ServiceException 
	 */
	private void importTemplates(
			String dir,
			PafFile f,
			ObsBlock ob,
			Instrument instr, ImportReport importReport)
	throws ServiceException {
		// Only templates whose TSF could be loaded come back from importTsfs. For acquisition
		// templates, values from their parameter file are then copied into the target and
		// constraint set. This runs after importTarget and importConstraintSet, so it overrides
		// values read from the file's own keys.
		List<TemplateSignature> templates = importTsfs(dir, f, instr, importReport);

		if (templates != null) {
			for (TemplateSignature ts : templates) {
				// update target and cs from paramfile if it is an acquisition template
				if (ts.getTemplateType().equals("acquisition")) {
					updateFromParamFile(ts, ob.getTargetPackage(), ob.getConstraintSet());
				}
			}

			// All collected signatures are saved with the block in one call, in the order the
			// templates appear in the file.
			obsBlockService.saveWithNewTemplates(ob, templates.toArray(new TemplateSignature[templates.size()]));
		}
	}

	protected int importTimeIntervals(
			PafFile f,
			ObsBlock ob,
			String timeInterval,
			boolean standard,
			ImportReport importReport,
			int ti_index
	) throws ServiceException {
		int startPos = 0;
		// Each pass reads one start/end pair after the next '{'. When there is no further '{',
		// indexOf returns -1, so startPos becomes 0 and the parse runs from the start of the
		// string; that pass is the last one. Otherwise the loop ends when the formatter fails to
		// read two dates.
		do {
			// For "{A B 0} {C D 0}", the first pass reads A and B and the second reads C and D.
			// The third pass finds no '{', parses from the start of the string, fails at '{' and
			// stops, so the method returns ti_index + 2.
			int brace = timeInterval.indexOf("{", startPos);
			startPos = brace + 1;
			LOG.debug("start pos: " + startPos);
			// Dates use the pattern yyyy-MM-dd'T'HH:mm:ss. Both parses share one ParsePosition, so
			// the end date is read from where the start date stopped in the same substring.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			String dateStr = timeInterval.substring(startPos);
			ParsePosition pos = new ParsePosition(0);

			Date startTime = formatter.parse(dateStr, pos);
			Date endTime = formatter.parse(dateStr, pos);

			// An interval whose start or end cannot be parsed ends the loop, so no later interval
			// in the string is read.
			if (startTime == null || endTime == null) {
				break;
			}

			TimeInterval ti = null;
			// standard creates absolute intervals; false creates sidereal intervals from the text
			// that convertToExpectedFormat produced.
			if (standard) {
				ti = TimeInterval.createTimeInterval(ob);
			} else {
				ti = TimeInterval.createSidTimeInterval(ob);
			}

			ti.setStartIntervalAsDate(startTime);
			ti.setEndIntervalAsDate(endTime);

			// Values above Integer.MAX_VALUE, 2147483647, are clamped to it with a warning instead
			// of failing the import. The start and the end are checked separately.
			if (ti.getStartInterval() > 2147483647L) {
				ti.setStartInterval(2147483647L);
				importReport.addWarningInvalidAttribute(
						f.getShortFilename(),
						"Warning time interval exceeds the maximum date/time value of 2038-01-19T03:14:07\n"
						+ " reset time interval to allowed maximum in file " 
						+ f.getShortFilename());
			}

			if (ti.getEndInterval() > 2147483647L) {
				ti.setEndInterval(2147483647L);
				importReport.addWarningInvalidAttribute(
						f.getShortFilename(),
						"Warning time interval exceeds the maximum date/time value of 2038-01-19T03:14:07\n"
						+ " reset time interval to allowed maximum in file " 
						+ f.getShortFilename());
			}

			// Preference is one-based while the insertion index is zero-based, so the first
			// interval added gets index 0 and preference 1.
			ti.setPreference(ti_index + 1);
			obsBlockService.addTimeInterval(ob, ti_index, ti);
			ti_index++;
			if (brace < 0) {
				break;
			}
		} while (true);
		return ti_index;
	}

	private boolean checkFile(
			String pafFilename,
			File tmplfl, String templateName,
			ImportReport importReport) {
		// Adds a missing-template warning and returns false when the file is absent or unreadable
		// and this template has not yet been reported for this PAF file.
		if (!tmplfl.exists() && !importReport.isTemplateMissing(pafFilename, templateName)) {
			importReport.addWarningTemplateMissing(pafFilename, templateName);
			return false;
		}

		if (!tmplfl.canRead() && !importReport.isTemplateMissing(pafFilename, templateName)) {
			importReport.addWarningTemplateMissing(pafFilename, templateName);
			return false;
		}

		return true;
	}

	private List<TemplateSignature> importTsfs(String dir, PafFile f,
			Instrument instrument, ImportReport importReport) throws ServiceException {
		// Walks the identifiers in file order. Each template identifier starts a block: its TSF
		// file is loaded from the instrument's directory, and the identifiers after it are matched
		// against that template's displayed parameters.
		List<TemplateSignature> tempList = new ArrayList<TemplateSignature>();
		PafData[] pafData = f.getIdentifierList();

		for (int i = 0; i < pafData.length; i++) {
			if (isTemplate(pafData[i].getIdentifier())) {
				String templateName = pafData[i].getValue();
				// The identifier's value is the template name; for example, a value X leads to
				// X.tsf in the instrument's TSF directory.
				String filename = 
					instrument.getTSFDirectory() + File.separator
					+ templateName + ".tsf";
				LOG.debug("Filename " + filename);

				File tmplfl = new File(filename);
				
				// if template file not found or unreadable - continue
				if (!checkFile(f.getShortFilename(), tmplfl, templateName, importReport)) {
					continue;
				}

				TemplateSignature ts = instrumentService
				.getTemplateSignature(templateName, instrument);

				// if template signature could not be created (TSF file corrupt?) or template is deprecated - continue
				if (ts == null || ts.getMetaData().getCriticalStatus()) {
					importReport.addWarningTemplateMissing(f.getShortFilename(), templateName);
					continue;
				}

				Parameter[] plist = ts.getDisplayParamList();

				// Parameters start on the line after the template name. The outer loop still
				// visits those lines later but skips them, because they are not template
				// identifiers.
				int j = i + 1;


				Hashtable<String,String> pList = new Hashtable<String,String>();
				Hashtable<String,String> duplicates = new Hashtable<String,String>();
				if (plist != null && plist.length > 0) {
					// Reads the lines that follow a template name as its parameters. It stops at a
					// line whose identifier is in BO_LIST, at the end of the file, or at an
					// identifier that has no '.' or is another template name. A template on the
					// last line of the file has no parameters.
					while (j < pafData.length && ImpexConstants.BO_LIST.indexOf(pafData[j].getIdentifier()) == -1) {
						// check that parameter in paf file exists within template
						boolean valueFound = false;
						for (int k = 0; k < plist.length; k++) {
							if (pafData[j].getIdentifier().equals(
									plist[k].getParameterName())) {

								// pList stores each name as both key and value, so contains tests
								// whether this parameter was already seen for the template. A
								// repeat is recorded as a duplicate, but its value is still
								// processed, so the last valid value read is the one that stays.
								if (!pList.contains(plist[k].getParameterName())){
									pList.put(plist[k].getParameterName(),plist[k].getParameterName());
								} else {
									// flag value as duplicate and continue
									duplicates.put(plist[k].getParameterName(),plist[k].getParameterName());
								}

								processParameter(
										dir,
										plist[k],
										pafData[j].getValue(), 
										pafData[j].getLineNumber(), 
										f, 
										importReport);
								valueFound = true;
								break;
							}
						}


						// paf key not among the displayed parameters - record it as fixed or missing
						if (!valueFound) {
							// Keys that do not match any displayed parameter are sorted into the
							// fixed or missing lists for the report.
							fixedParamWarnings(f.getShortFilename(), pafData[j].getIdentifier(),
									ts, importReport);
						}

						if (j >= pafData.length - 1) {
							break;
						}
						j++;
						if (!isValidParamId(pafData, j)) {
							break;
						}
					}
				}

				// check for duplicate parameters and update warning
				Enumeration<String> duplicateKeys = duplicates.keys();
				while (duplicateKeys.hasMoreElements()) {
					String paramName = duplicateKeys.nextElement();
					updateDuplicateParams(f.getShortFilename(), templateName, paramName, importReport);
				}

				// add template signature to list
				tempList.add(ts);
			}
		}
		// return only templates that could be found
		return tempList;
	}

	private boolean isTemplate(String templateName) {
		// Three identifier spellings mark a template name; the comparison is exact and
		// case-sensitive.
		if (templateName.equals("template") 
				|| templateName.equals("TEMPLATE.NAME")
				|| templateName.equals("ACQUISITION.TEMPLATE.NAME")) {
			return true;
		}
		return false;
	}

	/**
	 * Read the value from the PafFile, replacing <CR> with 'carriage
	 * return', and truncate value to maximum length allowed by
	 * database.
	 * @param f
	 * @param propertyName
	 * @param instrument
	 * @param map
	 * @param importReport
	 * @return
	 */
	private String readValue(
			PafFile f,
			String propertyName,
			Instrument instrument,
			Hashtable<String,String> map,
			ImportReport importReport) {


		String value = null;
		String keyword = null;
		// The PAF keyword comes from the map when the property has an entry there, and otherwise
		// is the property name itself. A keyword missing from the file returns null, and callers
		// then leave their field untouched.
		if ((map).containsKey(propertyName)) {
			keyword = map.get(propertyName);
		} else {
			keyword = propertyName;
		}
		value = f.readLine(keyword);

		if (value == null) {
			return value;
		}

		int linenumber = f.getLineNumber(keyword);

		int index = 0;
		// Each <CR> marker becomes a newline; for example, "a<CR>b" becomes "a" and "b" on two
		// lines. The search resumes at the replaced position, which now holds the newline.
		do {
			index = value.indexOf("<CR>", index);
			if (index == -1) {
				break;
			} else {
				StringBuffer buf = new StringBuffer();
				int endIndex = value.indexOf('>', index);
				buf.append(value.substring(0, index));
				buf.append("\n");
				buf.append(value.substring(endIndex + 1, value.length()));
				value = buf.toString();
			}
		} while (true);


		try {
			// Instrument comments
			if (propertyName.equals("InstrumentComments") &&
					(!instrument.hasInstComments())) {
				importReport.addWarningInvalidAttribute(f.getShortFilename(), 
						"Instrument comments not available for this run");
				return null;
			}

			// Name values are capped at 256 characters and all other values at 1024, each time
			// with a warning that gives the line number. For example, a 300-character name keeps
			// its first 256 characters.
			if (propertyName.equals("Name")) {
				if (value.length() > 256) {
					value = value.substring(0, 256);
					importReport.addWarningInvalidAttribute(f.getShortFilename(), 
							"Warning value will be truncated to 256" + 
							" in size at linenumber " + linenumber + " in file " + f.getShortFilename());
				}
			} else {
				if (value.length() > 1024) {
					value = value.substring(0, 1024);
					importReport.addWarningInvalidAttribute(f.getShortFilename(), 
							"Warning value will be truncated to 1024" + 
							" in size at linenumber " + linenumber + " in file " + f.getShortFilename());
				}
			}

		} catch (IllegalArgumentException e) {
			importReport.addWarningInvalidAttribute(f.getShortFilename(), 
					"Warning Invalid value : " + value + " at linenumber " + linenumber +
					" in file " + f.getShortFilename() + " Default will be used");
			value = null;
		}

		return value;
	}

	private void updateDuplicateParams(String filename, String templateName, String paramId, ImportReport importReport) {
		// Creates the report's list for this file and template on first use, then appends the
		// parameter name. The fixed and missing variants below follow the same get-or-create
		// pattern with their own lists.
		Vector<String> params = importReport.getDuplicateParams(filename, templateName);
		if (params == null) {
			params = new Vector<String>();
			importReport.addDuplicateParams(filename, templateName, params);
		}
		params.addElement(paramId);
	}

	private void updateFixedWarningParams(
			String pafFilename,
			String templateName,
			String paramId,
			ImportReport importReport) {
		Vector<String> params = importReport.getFixedParams(pafFilename, templateName);
		if (params == null) {
			params = new Vector<String>();
			importReport.addFixedParams(pafFilename, templateName, params);
		}
		params.addElement(paramId);
	}

	private void updateFromParamFile(TemplateSignature acqTemplate,
			TargetPackage target, ConstraintSet cs) throws ServiceException {
		Parameter plist[] = acqTemplate.getDisplayParamList();

		for (int i = 0; i < plist.length; i++) {
			// Only paramfile parameters whose value is not the NODEFAULT marker carry a file. Its
			// contents update the target and the constraint set, and each update is skipped when
			// its object is null.
			if (plist[i].getType().equals("paramfile")
					&& !plist[i].getValue().equals(
					"NODEFAULT")) {
				Paramfile paramFile = ((ParamFileParameter) plist[i])
				.getParamfile();
				if (target != null) {
					obsBlockService.updateFromParamfile(target, paramFile);
				}
				if (cs != null) {
					obsBlockService.updateFromParamfile(cs, paramFile);
				}
			}
		}
	}

	private void updateWarningParams(String filename, String templateName, String paramId, ImportReport importReport) {
		Vector<String> params = importReport.getMissingParams(filename, templateName);
		if (params == null) {
			params = new Vector<String>();
			importReport.addMissingParams(filename, templateName, params);
		}
		params.addElement(paramId);
	}

	/**
	 * Imports the node described by the given file (.obx, .grp, .con or
	 * .tlk) below the parent node; groups, concatenations and time links
	 * import their children as well.
	 * 
	 * @return Returns the edge to the imported node, or null if the import failed
	 */
	public SchedEdge importSchedNode(String dir, String filename,
			SchedNode parent, SchedNode node,
			SchedRep schedRep,
			boolean overwrite,
			ImportReport importReport,
			Long currentUserId)
	throws ServiceException {

		// Overwrite needs the existing node in order to update it. A missing report is replaced by
		// a fresh one, so the nested importers always have somewhere to record.
		if (overwrite && node == null) {
			throw new IllegalArgumentException("node is null");
		}

		if (importReport == null) {
			importReport = new ImportReport();
		}

		try {

		// The extension picks the importer. Groups, concatenations and time links recurse through
		// importChild, which calls back into this method for each child. An unknown extension
		// raises ServiceException.
		if (filename.endsWith(".obx")) {

				return importObsBlockNode(dir, filename, parent, node, schedRep, 
						overwrite, importReport, currentUserId);

		} else if (filename.endsWith(".grp")) {

				return importGroup(dir, filename, parent, node,schedRep, overwrite, importReport, 
						currentUserId);

		} else if (filename.endsWith(".con")) {

				return importConcatenation(dir, filename, parent, node, schedRep, overwrite, 
						importReport, currentUserId);

		} else if (filename.endsWith(".tlk")) {

				return importTimeLink(dir, filename, parent, node, schedRep, overwrite, 
						importReport, currentUserId);

			} else {
				throw new ServiceException("Invalid IMPEX filename extension:" + filename);
		}
		} catch (FileNotFoundException e) {
			LOG.error(e);
			throw new ServiceException(e);
		} catch (IOException e) {
			LOG.error(e);
			throw new ServiceException(e);
		}
	}

	private void deleteChildren(SchedNode node) throws ServiceException{
		// For each direct child of the node, the edge is deleted before the node it points to.
		List<SchedEdge> children = phase2Service.findChildren(node);
		for (SchedEdge schedEdge : children) {
			phase2Service.deleteEdge(schedEdge);
			phase2Service.deleteNode(schedEdge.getSchedNode());
		}
	}

	private String readValue(
			PafFile f,
			String propertyName,
			ImportReport importReport) {

		String value = null;
		String keyword = null;
		// The property name is the PAF keyword itself, matching the upper-case keys of group,
		// concatenation and time link files. Here the 256-character cap applies to NAME rather
		// than Name.
		keyword = propertyName;
		value = f.readLine(keyword);

		if (value == null) {
			return value;
		}

		int linenumber = f.getLineNumber(keyword);

		int index = 0;
		do {
			index = value.indexOf("<CR>", index);
			if (index == -1) {
				break;
			} else {
				StringBuffer buf = new StringBuffer();
				int endIndex = value.indexOf('>', index);
				buf.append(value.substring(0, index));
				buf.append("\n");
				buf.append(value.substring(endIndex + 1, value.length()));
				value = buf.toString();
			}
		} while (true);


		try {

			if (propertyName.equals("NAME")) {
				if (value.length() > 256) {
					value = value.substring(0, 256);
					importReport.addWarningInvalidAttribute(f.getShortFilename(), 
							"Warning value will be truncated to 256" + 
							" in size at linenumber " + linenumber + " in file " + f.getShortFilename());
				}
			} else {
				if (value.length() > 1024) {
					value = value.substring(0, 1024);
					importReport.addWarningInvalidAttribute(f.getShortFilename(), 
							"Warning value will be truncated to 1024" + 
							" in size at linenumber " + linenumber + " in file " + f.getShortFilename());
				}
			}

		} catch (IllegalArgumentException e) {
			importReport.addWarningInvalidAttribute(f.getShortFilename(), 
					"Warning Invalid value : " + value + " at linenumber " + linenumber +
					" in file " + f.getShortFilename() + " Default will be used");
			value = null;
		}

		return value;
	}

	private SchedEdge importTimeLink(String dir, String filename,
			SchedNode parent, SchedNode node,
			SchedRep schedRep,
			boolean overwrite,
			ImportReport importReport,
			Long currentUserId) throws FileNotFoundException, IOException, ServiceException{
		TimeLink timeLink = null;
		
		// Overwrite must supply an existing TimeLink; otherwise a new one is created for the run.
		if (overwrite) {
			if (node == null) {
				throw new IllegalArgumentException("node is null");
			}
			if (!(node instanceof TimeLink)) {
				throw new IllegalArgumentException("node is not instance of TimeLink");
			}
			// Overwriting deletes the node's existing children once the file has compiled, so the
			// children listed in the file replace them.
			timeLink = (TimeLink)node;
		} else {
			timeLink = phase2Service.createTimeLink(schedRep.getId());
		}
		
		PafFile pafFile = new PafFile(dir
				+ "/" + filename);

		// A compile error is reported and returns null before any existing children are deleted,
		// so overwriting with a broken file leaves the old tree in place.
		if (pafFile.compileError()) {
			LOG.debug("importSchedNode: " + pafFile.getCompileErrorMsg());
			importReport.addFailedImport(filename, pafFile.getCompileErrorMsg());
			return null;
		}


		String propertyName = null;
		String value = null;

		// name
		propertyName = "NAME";
		value = readValue(pafFile, propertyName, importReport);
		if (value != null) {
			timeLink.setName(value);
		}

		// user priority
		propertyName = "USERPRIORITY";
		value = readValue(pafFile, propertyName, importReport);
		// The node keeps its current priority unless the file holds a valid integer.
		Integer userPriority = SchedNode.USER_PRIORITY_DEF;
		if (value != null) {
			try {
				userPriority = new Integer(value);
				timeLink.setUserPriority(userPriority);
			} catch (NumberFormatException e) {
				importReport.addWarningInvalidAttribute(filename, 
						"User priority invalid: " + userPriority);
			}
		}

		SchedEdge edge = null;
		if (overwrite) {
			deleteChildren(node);
		}
		// The node is saved before its edge is looked up or created. Overwrite finds the existing
		// edge by node id, while a new node goes after the parent's current children.
		phase2Service.saveOrUpdateNode(timeLink);
		if (overwrite) {
			edge = phase2Service.findEdge(timeLink.getNodeId());
		} else {
			int index = phase2Service.findChildren(parent).size();
			edge = phase2Service.addChild(timeLink, parent, index);
		}

		// Children are imported only after the node and its edge exist, because each child is
		// attached under this time link.
		this.importTimeLinkChildren(pafFile, dir, timeLink, schedRep, overwrite, importReport, 
				currentUserId);
		
		return edge;
	}

	private void importTimeLinkChildren(PafFile pafFile, String dir,
			TimeLink timeLink, SchedRep schedRep, boolean overwrite,
			ImportReport importReport, Long currentUserId) throws ServiceException {
		PafData[] pafdata = pafFile.getIdentifierList();

		// A malformed NUMCHILDREN stops the child import. A file without that key yields 0, and no
		// children are imported.
		Integer numChildren = this.getNumChildren(pafFile.getShortFilename(), importReport, pafdata);
		if (numChildren == null) {
			return;
		}
		String keyword;
		// Children are read as CHILD.0.NAME up to CHILD.n-1.NAME; for example, NUMCHILDREN 2 reads
		// CHILD.0 and CHILD.1. A missing name records a failed import for that index only, and the
		// loop goes on.
		for (int i = 0; i < numChildren; i++) {
			keyword = "CHILD." + i + ".NAME";
			String childName = pafFile.getValueForKeyword(keyword);
			TimeLinkEdge edge = null;
			if (childName != null) {
				edge = (TimeLinkEdge)(
						this.importChild(childName, dir, timeLink, 
								schedRep, overwrite, importReport, currentUserId));
				if (edge != null) {
					// EARLIESTAFTERPREVIOUS
					keyword = "CHILD." + i + ".EARLIESTAFTERPREVIOUS";
					// Both offsets are optional. Each one present is parsed as a Long, set on the
					// edge and saved. A malformed value records a failed import and moves on to
					// the next child.
					String earliestStr = pafFile.getValueForKeyword(keyword);
					if (earliestStr != null) {
						Long earliest = null;
						try {
							earliest = new Long(earliestStr);
						} catch (NumberFormatException e) {
							importReport.addFailedImport(pafFile.getShortFilename(), 
									"Invalid format for EARLIESTAFTERPREVIOUS: " +
									e.toString());
							continue;
						}
						edge.setEarliestAfterPrevious(earliest);
						phase2Service.saveOrUpdateEdge(edge);
					}
					
					// LATESTAFTERPREVIOUS
					keyword = "CHILD." + i + ".LATESTAFTERPREVIOUS";
					String latestStr = pafFile.getValueForKeyword(keyword);
					if (latestStr != null) {
						Long latest = null;
						try {
							latest = new Long(latestStr);
						} catch (NumberFormatException e) {
							importReport.addFailedImport(pafFile.getShortFilename(), 
									"Invalid format for LATESTAFTERPREVIOUS: " +
									e.toString());
							continue;
						}
						edge.setLatestAfterPrevious(latest);
						phase2Service.saveOrUpdateEdge(edge);
					}
				} else {
					importReport.addChildNotFound(pafFile.getShortFilename(), childName);
				}
			} else {
				importReport.addFailedImport(pafFile.getShortFilename(),
						"Couldn't find CHILD." + i + ".NAME in file " + pafFile);
			}
		}
	}

	private SchedEdge importConcatenation(String dir, String filename,
			SchedNode parent, SchedNode node,
			SchedRep schedRep,
			boolean overwrite,
			ImportReport importReport,
			Long currentUserId) throws FileNotFoundException, IOException, ServiceException{
		Concatenation conc = null;
		
		// Same flow as importTimeLink. Overwrite must supply a Concatenation, a compile error
		// returns null before anything is deleted, and the children are replaced from the file
		// after the node and its edge are saved.
		if (overwrite) {
			if (node == null) {
				throw new IllegalArgumentException("node is null");
			}
			if (!(node instanceof Concatenation)) {
				throw new IllegalArgumentException("node is not instance of Concatenation");
			}
			conc = (Concatenation)node;
		} else {
			conc = phase2Service.createConcatenation(schedRep.getId());
		}
		PafFile pafFile = new PafFile(dir + "/" + filename);

		if (pafFile.compileError()) {
			LOG.debug("importSchedNode: " + pafFile.getCompileErrorMsg());
			importReport.addFailedImport(filename, pafFile.getCompileErrorMsg());
			return null;
		}


		String propertyName = null;
		String value = null;

		// name
		propertyName = "NAME";
		value = readValue(pafFile, propertyName, importReport);
		if (value != null) {
			conc.setName(value);
		}

		// user priority
		propertyName = "USERPRIORITY";
		value = readValue(pafFile, propertyName, importReport);
		Integer userPriority = SchedNode.USER_PRIORITY_DEF;
		if (value != null) {
			try {
				userPriority = new Integer(value);
				conc.setUserPriority(userPriority);
			} catch (NumberFormatException e) {
				importReport.addWarningInvalidAttribute(filename, 
						"User priority invalid: " + userPriority);
			}
		}

		SchedEdge edge = null;
		if (overwrite) {
			deleteChildren(node);
		}
		phase2Service.saveOrUpdateNode(conc);
		if (overwrite) {
			edge = phase2Service.findEdge(conc.getNodeId());
		} else {
			int index = phase2Service.findChildren(parent).size();
			edge = phase2Service.addChild(conc, parent, index);
		}

		this.importConcatenationChildren(pafFile, dir, conc, 
				schedRep, overwrite, importReport, currentUserId);
		
		return edge;
	}

	private void importConcatenationChildren(PafFile pafFile, String dir,
			Concatenation conc, SchedRep schedRep, boolean overwrite,
			ImportReport importReport, Long currentUserId) throws ServiceException {
		PafData[] pafdata = pafFile.getIdentifierList();

		Integer numChildren = this.getNumChildren(pafFile.getShortFilename(), importReport, pafdata);
		if (numChildren == null) {
			return;
		}
		String keyword;
		for (int i = 0; i < numChildren; i++) {
			keyword = "CHILD." + i + ".NAME";
			String childName = pafFile.getValueForKeyword(keyword);
			if (childName != null) {
				// Concatenation children carry no edge attributes; only whether a matching file
				// was found is checked.
				SchedEdge edge = this.importChild(childName, dir, conc, 
						schedRep, overwrite, importReport, currentUserId);
				if (edge == null) {
					importReport.addChildNotFound(pafFile.getShortFilename(), childName);
				} 
			} else {
				importReport.addFailedImport(pafFile.getShortFilename(),
						"Couldn't find CHILD." + i + ".NAME in file " + pafFile);
			}
		}
	}

	private SchedEdge importGroup(String dir, String filename,
			SchedNode parent, SchedNode node,
			SchedRep schedRep,
			boolean overwrite,
			ImportReport importReport,
			Long currentUserId) throws FileNotFoundException, IOException, ServiceException{
		Group group = null;
		
		// Same flow as importTimeLink, except that overwrite must supply a Group and each child
		// edge also takes a contribution.
		if (overwrite) {
			if (node == null) {
				throw new IllegalArgumentException("node is null");
			}
			if (!(node instanceof Group)) {
				throw new IllegalArgumentException("node is not instance of Group");
			}
			group = (Group)node;
		} else {
			group = phase2Service.createGroup(schedRep.getId());
		}
		PafFile pafFile = new PafFile(dir + "/" + filename);

		if (pafFile.compileError()) {
			LOG.debug("importSchedNode: " + pafFile.getCompileErrorMsg());
			importReport.addFailedImport(filename, pafFile.getCompileErrorMsg());
			return null;
		}
		String propertyName = null;
		String value = null;

		// name
		propertyName = "NAME";
		value = readValue(pafFile, propertyName, importReport);
		if (value != null) {
			group.setName(value);
		}

		// user priority
		propertyName = "USERPRIORITY";
		value = readValue(pafFile, propertyName, importReport);
		Integer userPriority = SchedNode.USER_PRIORITY_DEF;
		if (value != null) {
			try {
				userPriority = new Integer(value);
				group.setUserPriority(userPriority);
			} catch (NumberFormatException e) {
				importReport.addWarningInvalidAttribute(filename, 
						"User priority invalid: " + userPriority);
			}
		}

		if (overwrite) {
			deleteChildren(node);
		}
		phase2Service.saveOrUpdateNode(group);
		SchedEdge edge = null;
		if (overwrite) {
			edge = phase2Service.findEdge(group.getNodeId());
		} else {
			int index = phase2Service.findChildren(parent).size();
			edge = phase2Service.addChild(group, parent, index);
		}
		this.importGroupChildren(pafFile, dir, group, schedRep, overwrite, importReport, currentUserId);
		
		return edge;
	}

	private void importGroupChildren(PafFile pafFile, String dir, Group group,
			SchedRep schedRep, boolean overwrite,
			ImportReport importReport, Long currentUserId) throws ServiceException {
		PafData[] pafdata = pafFile.getIdentifierList();

		Integer numChildren = this.getNumChildren(pafFile.getShortFilename(), importReport, pafdata);
		if (numChildren == null) {
			return;
		}
		String keyword;
		for (int i = 0; i < numChildren; i++) {
			keyword = "CHILD." + i + ".NAME";
			String childName = pafFile.getValueForKeyword(keyword);
			GroupEdge edge = null;
			if (childName != null) {
				edge = (GroupEdge)
				this.importChild(childName, dir, group, 
						schedRep, overwrite, importReport, currentUserId);
				if (edge != null) {
					keyword = "CHILD." + i + ".CONTRIBUTION";
					
					// Each group child needs an integer CONTRIBUTION. When the key is absent, new
					// Integer of a null string throws NumberFormatException, so the contribution
					// is not set and a failed import is recorded for that child.
					String contributionStr = pafFile.getValueForKeyword(keyword);
					Integer contribution = null;
					try {
						contribution = new Integer(contributionStr);
					} catch (NumberFormatException e) {
						importReport.addFailedImport(pafFile.getShortFilename(), 
								"Invalid format for CONTRIBUTION: " +
								e.toString());
						continue;
					}
					edge.setContribution(contribution);
					phase2Service.saveOrUpdateEdge(edge);
				} else {
					importReport.addChildNotFound(pafFile.getShortFilename(), childName);
				}
			} else {
				importReport.addFailedImport(pafFile.getShortFilename(),
						"Couldn't find CHILD." + i + ".NAME in file " + pafFile);
			}
		}
	}

	private Integer getNumChildren(String filename, ImportReport importReport, PafData[] pafdata) {
		Integer numChildren = 0;
		for (int i = 0; i < pafdata.length; i++) {
			PafData data = pafdata[i];
			String identifier = data.getIdentifier();

			// Only the first identifier starting with NUMCHILDREN counts. The method returns 0
			// when there is none and null when its value is not an integer, and callers treat null
			// as a stop.
			if (identifier.startsWith("NUMCHILDREN")) {
				String childNo = data.getValue();
				try {
					numChildren = new Integer(childNo);
					break;
				} catch (NumberFormatException e) {
					importReport.addFailedImport(filename, "Invalid format for NUMCHILDREN: " +
							e.toString());
					numChildren = null;
					break;
				}
			}
		}
		return numChildren;
	}

	private SchedEdge importChild(
			String childName, String dir,
			SchedNode parent, SchedRep schedRep,
			boolean overwrite,
			ImportReport importReport,
			Long currentUserId) throws ServiceException {
		
		File directory = new File(dir);
		// Children are found by scanning the import directory, which must exist and be a
		// directory.
		if (!directory.isDirectory()) {
			throw new IllegalArgumentException(dir + " is not a directory.");
		}
		File[] files = directory.listFiles();
		for (int i=0; i < files.length; i++) {
			File file = files[i];
			int dotPlace = file.getName().lastIndexOf('.');
			String nameWithoutExt = null;
			// The name without extension is everything before the last dot; for example, A.B.obx
			// gives A.B. A name without a dot is used whole.
			if (dotPlace >= 0) {
				nameWithoutExt = file.getName().substring(0,dotPlace);
			} else {
				nameWithoutExt = file.getName();
			}
			// Only .obx files are matched, either on the exact child name or with spaces turned
			// into underscores; for example, the child My OB matches My_OB.obx. The first match in
			// the listing is imported.
			if (file.getName().endsWith(".obx") && (
					(nameWithoutExt.equals(childName)) ||
					(nameWithoutExt.equals(childName.replace(' ','_'))))) {
				SchedNode nodeToOverwrite = null;
				// In overwrite mode the existing child is found by name, block type and node
				// class. When nothing matches, the child is imported as a new node instead of
				// failing.
				if (overwrite) {
					String name = nameWithoutExt;
					String type = getOBType(file.getAbsolutePath());
					Class<?> nodeClass = this.getNodeClassFromFile(file.getName());
					nodeToOverwrite = findNode(parent, name, type, nodeClass);
				}
				if (nodeToOverwrite == null) {
					overwrite = false;
				}
				SchedEdge edge = this.importSchedNode(dir, file.getName(), parent, 
						nodeToOverwrite, schedRep, overwrite, importReport, currentUserId);
				if (edge != null) {
					importReport.addSuccessfullImportChild(file.getName());
				}
				return edge;
			}
		}
		// null means no file matched, and callers report the child as not found.
		return null;
	}

	private SchedNode findNode(SchedNode parentNode, String name, String type,
			Class<?> nodeClass) throws ServiceException{
		List<SchedEdge> children = phase2Service.findChildren(parentNode);
		for (SchedEdge schedEdge : children) {
			SchedNode child = schedEdge.getSchedNode();
			// Block nodes match on the stored block's type text and item name. Other nodes match
			// on their schedule name and on exactly the same class name, so a subclass would not
			// match.
			if (child instanceof ObsBlockNode) {
				ObsBlockNode obNode = (ObsBlockNode)child;
				ObsBlock ob = obsBlockService.findById(obNode.getObId());
				
				if (ob.getType().toString().equals(type)) {
					if (ob.getItemName().equals(name)) {
						return child;
					}
				}
			} else {
				String childName = phase2Service.getSchedNodeName(child);
				if (childName.equals(name) && 
					child.getClass().getName().equals(nodeClass.getName())) {
					return child;
				}
			}
		}
		return null;
	}

	private SchedEdge importObsBlockNode(String dir,
			String filename, SchedNode parent, SchedNode node,
			SchedRep schedRep,
			boolean overwrite,
			ImportReport importReport,
			Long currentUserId) throws ServiceException {
		
		File f = new File(dir + "/" + filename);
		// The checks run in sequence, and the first failure records a failed import with its
		// reason and returns null before any block is created.
		if (!f.canRead()) {
			importReport.addFailedImport(filename,
					"\n\nImport failed : " + f.getName() + "\n"
					+ "No read permissions" + "\n");
			return null;
		}
		
		String msg = compilePaf(dir, filename);
		if (filename.endsWith(".obx") && msg.length() > 0) {
			importReport.addFailedImport(filename,
					"\n\nImport failed : "
					+ msg);
			return null;
		}

		// The type key must be C or O; anything else, or no type at all, rejects the file.
		if (filename.endsWith(".obx")
				&& !isValidOBType(dir + "/" + filename)) {
			importReport.addFailedImport(filename,
					"\n\nImport failed : "
					+ "Invalid <type> : value should equal C or O" + "\n");
			return null;
		}
		
		if (!checkImport(dir, filename)) {
			importReport.addFailedImport(filename,
					"\n\nImport failed : " + f.getName() + "\n"
							+ "This is not an export file" + "\n");
			return null;
		}
		
		// The run's instrument must have an installed package before the file's own instrument key
		// is compared with it.
		if (!instrumentService.instrumentExists(schedRep.getInst())) {
			importReport.addFailedImport(filename,
					"\n\nImport failed : " + f.getName() + "\n"
							+ "Instrument package nor installed for"
							+ " selected observing run" + "\n");
			return null;

		}

		if (!checkInstrument(dir, filename, schedRep)) {
			importReport.addFailedImport(filename,
					"\n\nImport failed : " + f.getName() + "\n"
							+ "Exported file refers to a different"
							+ " Instrument than the observing run" + "\n");
			return null;
		}

		PafFile pafFile;
		try {
			pafFile = new PafFile(dir + "/" + filename);
		} catch (FileNotFoundException e) {
			importReport.addFailedImport(filename, e.toString());
			return null;
		} catch (IOException e) {
			importReport.addFailedImport(filename, e.toString());
			return null;
		}
		// Compile errors were already rejected by compilePaf, so here the error is only logged.
		if(pafFile.compileError()) {
			LOG.debug("importSchedNode: " + pafFile.getCompileErrorMsg());
		}
		PafData[] identifierList = pafFile.getIdentifierList();
		
		// The last type key wins. O in either case imports an observation block; anything else,
		// which the earlier check limits to C, imports a calibration block.
		String impexType = "O";
		for (int i=0; i < identifierList.length; i++) {
			if (identifierList[i].getIdentifier().equals("type")) {
				impexType = identifierList[i].getValue();
			}
		}
		SchedEdge edge = null;
		if (impexType.equalsIgnoreCase("O")) {
			edge = importObsBlock(dir, pafFile, 
					parent, node, 
					schedRep, overwrite, importReport, currentUserId);
		} else {
			edge = importCalBlock(dir, pafFile, 
					parent, node, 
					schedRep, overwrite, importReport, currentUserId);
		}
		return edge;
	}

	private boolean isValidOBType(String absolutePath) throws ServiceException {
		String type = getOBType(absolutePath);
		// Accepts C or O in either case; a missing or empty type is invalid.
		if (type == null || type.length() <= 0) {
			return false;
		}
		if (type.equalsIgnoreCase("C") ||
				type.equalsIgnoreCase("O")) {
			return true;
		}
		return false;
	}

	private static boolean isInDirectory(String dir, File file) {
		try {
			// Compares canonical paths, which resolve .. and symbolic links, against the directory
			// plus a trailing separator. So /data/run/a.fc lies inside /data/run, but
			// /data/run2/a.fc does not. A path that cannot be resolved counts as outside.
			String base = new File(dir + "/").getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return file.getCanonicalPath().startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	private boolean isValidParamId(PafData[] pafData, int offset) {
		// A parameter identifier contains a dot and is not a template name; for example, DET.WIN
		// is a parameter, while name and TEMPLATE.NAME are not.
		if (!isTemplate(pafData[offset].getIdentifier())) {
			int index = pafData[offset].getIdentifier().indexOf('.');
			if (index != -1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Set the value on the parameter if the parameter accepts it. For
	 * paramfile parameters the value names a file in dir whose content
	 * becomes the parameter value.
	 * @param dir
	 * @param p
	 * @param newValue
	 * @param linenumber
	 * @param f
	 * @param importReport
	 */
	private void processParameter(
			String dir,
			Parameter p, 
			String newValue,
			int linenumber,
			PafFile f,
			ImportReport importReport) {

		// Escapes written on export are reverted before the value is checked against the
		// parameter.
		String value = TextUtils.revertEscapedString(newValue);
		if (p.verifyValue(value)) {
			// For a paramfile parameter the value is a filename under dir. If the file lies inside
			// dir and is readable, its text becomes the parameter value. Otherwise the filename is
			// set to NODEFAULT and a warning is added.
			if (p.getType().equals("paramfile")) {
				((ParamFileParameter)p).setFilename(value);
				File paramFile = new File(dir + "/" + value);
				if (isInDirectory(dir, paramFile) && paramFile.exists() && paramFile.canRead()) {
					p.setValue(TextUtils.convertFileToString(paramFile));
				} else {
					((ParamFileParameter)p).setFilename("NODEFAULT");
					importReport.addWarningInvalidAttribute(f.getShortFilename(), 
							"\nWarning value for parameter " + p.getParameterName() +
							" at linenumber " + linenumber +
							" in  " 
							+ f.getShortFilename() + " is invalid."
							+ " \nFile does not exist or is not readable " + value
							);
				}
			} else {
				p.setValue(value);
			}
		} else if (!value.equals(p.getDefaultValue())) {
			// newValue existed and was invalid
			importReport.addWarningInvalidAttribute(f.getShortFilename(), 
					"Warning value for parameter " + p.getParameterName() +
					" at linenumber " + linenumber + " in  " 
					+ f.getShortFilename() + " is invalid."
					+ " Default will be used"
					);
		}


	}

	/**
	 * @param obsBlockService The obsBlockService to set.
	 */
	public void setObsBlockService(ObsBlockService obsBlockService) {
		this.obsBlockService = obsBlockService;
	}

	/**
	 * @param instrumentService The instrumentService to set.
	 */
	public void setInstrumentService(InstrumentService instrumentService) {
		this.instrumentService = instrumentService;
	}

	/**
	 * @param phase2Service
	 */
	public void setPhase2Service(Phase2Service phase2Service) {
		// Every import path uses the services set by these setters, so all three must be set
		// before importing.
		this.phase2Service = phase2Service;
	}

	public Class<?> getNodeClassFromFile(String filename) throws ServiceException {
		// Maps the four supported extensions to the node classes that findNode compares; any other
		// extension raises ServiceException.
		if (filename.endsWith(".obx")) {
			return ObsBlockNode.class;
		} else if (filename.endsWith(".grp")) {
			return Group.class;
		} else if (filename.endsWith(".con")) {
			return Concatenation.class;
		} else if (filename.endsWith(".tlk")) {
			return TimeLink.class;
		} else {
			throw new ServiceException("File type not supported");
		}
	}

	public String validateNodeClassFromFile(String filename) {
		// Returns an empty string for a supported extension and an error message otherwise,
		// including when the filename is null.
		if (filename != null && (filename.endsWith(".obx") || 
				filename.endsWith(".grp") ||
				filename.endsWith(".con") || 
				filename.endsWith(".tlk") 
		)) {
			return "";
		} else {
			return "Extension of filename " +
			"should be one of: " +
			"obx, grp, tlk, con.";
		}
	}

	public String getNodeNameFromFile(PafFile file) {
		// Block files use the lowercase name key and container files the uppercase NAME key; the
		// result is null when the key is absent.
		if (file.getShortFilename().endsWith(
			".obx")) {
			String name = file.readLine("name");
			return name;
		} else {
			String name = file.readLine("NAME");
			return name;
		}
	}
	
	private Integer getUserPriority( SchedNode parent, PafFile f, Instrument instr, ImportReport importReport) {
		// A block under a group, time link or concatenation inherits that container's priority.
		// Under a folder the priority comes from the file's UserPriority key, and any other parent
		// gives the default.
		Integer userPriority = SchedNode.USER_PRIORITY_DEF;
		if (parent instanceof Group) {
			userPriority = ((Group)parent).getUserPriority();
		} else if (parent instanceof TimeLink) {
			userPriority = ((TimeLink)parent).getUserPriority();
		} else if (parent instanceof Concatenation) {
			userPriority = ((Concatenation)parent).getUserPriority();
		} else if (parent instanceof FolderNode) {
			userPriority = this.getUserPriorityFromPafFile(f, instr, importReport);
		} 
		return userPriority;
	}

	private Integer getUserPriorityFromPafFile(PafFile f, Instrument instr, ImportReport importReport) {
		Integer userPriority = SchedNode.USER_PRIORITY_DEF;
		// UserPriority is read through the OB map. A missing or empty value gives
		// SchedNode.USER_PRIORITY_DEF, and a non-integer value gives the same default with a
		// warning.
		String value = this.readValue(f, "UserPriority", instr, ImpexConstants.OB_MAP, importReport);
		if (value != null && ! value.isEmpty()) {
			try {
				userPriority = new Integer(value);
			} catch (NumberFormatException e) {
				importReport.addWarningInvalidAttribute(f.getPafName(), 
						"User priority invalid: " + userPriority);
			}
		}
		return userPriority;
	}

}
