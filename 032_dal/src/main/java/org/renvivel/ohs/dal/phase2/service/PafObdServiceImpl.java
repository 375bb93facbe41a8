/*
 * Turns observation blocks into one text document of padded keyword/value lines: a header, then
 * for each block a block section followed by one section per template in its description. Each
 * public entry point checks its arguments, writes the header through getHeader, and appends block
 * sections through toParameterFormat(ObsBlock). Template sections come from
 * instrumentService.convert. Each template parameter's value is taken from mask data, the target
 * package or the template default, then cleaned by preProcess and laid out by addParameter. The
 * three services are set through setters and must all be set before any generation call, since
 * every block section uses obsRunService and phase2Service, and every template section uses
 * instrumentService.
 */
package org.renvivel.ohs.dal.phase2.service;

import java.io.IOException;
import java.io.StringReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.ProgressMon;
import org.renvivel.ohs.core.utilities.PafFile;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase1.service.ObservingRunService;
import org.renvivel.ohs.dal.utils.PafObdUtils;
import org.renvivel.ohs.domain.phase1.AccountProposal;
import org.renvivel.ohs.domain.phase1.ObsRun;
import org.renvivel.ohs.domain.phase2.Concatenation;
import org.renvivel.ohs.domain.phase2.ConstraintSet;
import org.renvivel.ohs.domain.phase2.Group;
import org.renvivel.ohs.domain.phase2.Mask;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsDescription;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.domain.phase2.TargetPackage;
import org.renvivel.ohs.domain.phase2.Template;
import org.renvivel.ohs.domain.phase2.TimeLink;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.MaskInstrument;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;

/**
 * Uses PAF format to generate OBD. Is dependent on Phase1 for getting ObservingRun containing
 * observation block.
 */
public class PafObdServiceImpl implements OBDService {

	/** PAF keyword of the template name. */
	private static final String TPL_NAME = "TPL.NAME";

	/** PAF keyword of the target name. */
	public static final String TARG_NAME = "OBS.TARG.NAME";

	/** Logger. */
	private static final Logger LOG = Logger.getLogger(PafObdServiceImpl.class);

	/** EOL = new line. */
	private static final String EOL = "\n";

	/** Service to access ObservingRun data in Phase1. */
	private ObservingRunService obsRunService;

	/** The InstrumentService is used to convert Instrument specific information to common model. */
	private InstrumentService instrumentService;

	/** The Phase2Service is used to access the observations. */
	private Phase2Service phase2Service;

	/**
	 * Writes the header once, then each block's sections in the collection's iteration order, so
	 * an empty collection yields only the header. progressMon is optional and is advanced by 1.0
	 * after each block, so five blocks advance it five times.
	 */
	@Override
	public String generateOBD(Collection<ObsBlock> verifiedObs, String generatingTool, ProgressMon progressMon)
	        throws ServiceException {

		if (LOG.isDebugEnabled()) {
			LOG.debug("-> generatePAF");
		}
		if (verifiedObs == null) {
			throw new IllegalArgumentException("verified obs collection must not be null");
		}
		if (generatingTool == null) {
			throw new IllegalArgumentException("supply the name of the tool generating the OBD");
		}

		// first write the header
		String header = getHeader(generatingTool);
		StringBuilder obsAsPaf = new StringBuilder(header);

		for (ObsBlock nextObsBlock : verifiedObs) {

			// write the Ob header
			generateOBD(obsAsPaf, nextObsBlock);

			if (progressMon != null) {
				progressMon.notchUpProgress(1.0);
			}
		}

		if (LOG.isDebugEnabled()) {
			LOG.debug("<- generatePAF");
		}
		return obsAsPaf.toString();
	}

	/**
	 * Appends the block section, then one template section per entry of the description's template
	 * list, in list order. A block with no description contributes only its block section. A null
	 * target package is passed on, and then parameter values come only from masks or template
	 * defaults.
	 */
	private void generateOBD(StringBuilder obsAsPaf, ObsBlock nextObsBlock) throws ServiceException {
		String nextPaf = toParameterFormat(nextObsBlock);
		obsAsPaf.append(nextPaf);

		TargetPackage targetPackage = nextObsBlock.getTargetPackage();

		ObsDescription description = nextObsBlock.getObsDescription();
		if (description != null) {
			List<Template> templateSignatures = description.getTemplateSignatures();
			for (Template nextTemplate : templateSignatures) {
				// now for each obs description in the ob write the templates
				String pafTemplate = toParameterFormat(targetPackage, description, nextTemplate);
				obsAsPaf.append(pafTemplate);
			}
		}

	}

	/**
	 * Returns the item name of the first template in the description's list, or null when the
	 * block has no description or the list is empty.
	 */
	@Override
	public String acquisitonTemplateName(ObsBlock ob) throws ServiceException {

		if (ob == null) {
			throw new IllegalArgumentException("verified ob must not be null");
		}

		String templateName = null;

		ObsDescription description = ob.getObsDescription();
		if (description != null) {

			List<Template> templateSignatures = description.getTemplateSignatures();
			if (templateSignatures.size() > 0) {
				// the first template is the acquisition template
				Template acquisitonTemplate = templateSignatures.get(0);
				templateName = acquisitonTemplate.getItemName();
			}
		}

		return templateName;
	}

	/**
	 * Single-block form of the collection method: the same header and sections, but with no
	 * progress reporting.
	 */
	@Override
	public String generateOBD(ObsBlock verifiedOb, String generatingTool) throws ServiceException {

		if (LOG.isDebugEnabled()) {
			LOG.debug("-> generatePAF");
		}
		if (verifiedOb == null) {
			throw new IllegalArgumentException("verified ob must not be null");
		}
		if (generatingTool == null) {
			throw new IllegalArgumentException("suplpy the name of the tool generating the OBD");
		}

		// first write the header
		String header = getHeader(generatingTool);
		StringBuilder obsAsPaf = new StringBuilder(header);

		generateOBD(obsAsPaf, verifiedOb);

		if (LOG.isDebugEnabled()) {
			LOG.debug("<- generatePAF");
		}
		return obsAsPaf.toString();
	}

	/** {@inheritDoc} */
	@Override
	public String generateMaskOBD(Collection<ObsBlock> verifiedObs, String generatingTool, Map<Integer, List<String>> masksToExclude)
	        throws ServiceException {

		if (LOG.isDebugEnabled()) {
			LOG.debug("-> generatePAF");
		}
		if (verifiedObs == null) {
			throw new IllegalArgumentException("verified obs collection must not be null");
		}
		if (generatingTool == null) {
			throw new IllegalArgumentException("supply the name of the tool generating the OBD");
		}

		// first write the header
		String header = getHeader(generatingTool);
		StringBuilder obsAsPaf = new StringBuilder(header);

		// masksToExclude is keyed by block id. A block with no entry gets a null list, and then
		// none of its INS.ADP parameters are replaced.
		for (ObsBlock nextObsBlock : verifiedObs) {

			// write the Ob header
			List<String> naidsToExclude = masksToExclude.get(nextObsBlock.getObId());
			generateMaskOBD(obsAsPaf, nextObsBlock, naidsToExclude);

		}

		if (LOG.isDebugEnabled()) {
			LOG.debug("<- generatePAF");
		}

		return obsAsPaf.toString();
	}

	/** {@inheritDoc} */
	@Override
	public String generateMaskOBD(Collection<ObsBlock> verifiedObs, String generatingTool, ProgressMon progressMon)
	        throws ServiceException {

		if (LOG.isDebugEnabled()) {
			LOG.debug("-> generatePAF");
		}
		if (verifiedObs == null) {
			throw new IllegalArgumentException("verified obs collection must not be null");
		}
		if (generatingTool == null) {
			throw new IllegalArgumentException("supply the name of the tool generating the OBD");
		}

		// first write the header
		String header = getHeader(generatingTool);
		StringBuilder obsAsPaf = new StringBuilder(header);

		for (ObsBlock nextObsBlock : verifiedObs) {

			// write the Ob header
			generateMaskOBD(obsAsPaf, nextObsBlock, null);

		}

		if (LOG.isDebugEnabled()) {
			LOG.debug("<- generatePAF");
		}

		return obsAsPaf.toString();
	}

	/**
	 * Same flow as generateOBD for one block, but templates go through the four-argument
	 * toParameterFormat, which looks masks up through phase2Service and can apply exclusions.
	 */
	private void generateMaskOBD(StringBuilder obsAsPaf, ObsBlock nextObsBlock, List<String> naidsToExclude) throws ServiceException {
		String nextPaf = toParameterFormat(nextObsBlock);
		obsAsPaf.append(nextPaf);

		TargetPackage targetPackage = nextObsBlock.getTargetPackage();

		ObsDescription description = nextObsBlock.getObsDescription();
		if (description != null) {
			List<Template> templateSignatures = description.getTemplateSignatures();
			for (Template nextTemplate : templateSignatures) {
				// now for each obs description in the ob write the templates
				String pafTemplate = toParameterFormat(targetPackage, description, nextTemplate, naidsToExclude);
				obsAsPaf.append(pafTemplate);
			}
		}
	}

	/**
	 * Builds one template section: a comment line with the template type and name, then TPL.ID,
	 * TPL.NAME and TPL.MODE, one line per non-hidden parameter in signature order, and a trailing
	 * blank line.
	 */
	private String toParameterFormat(TargetPackage targetPackage, ObsDescription description, Template template, List<String> naidsToExclude)
	        throws ServiceException {
		if (LOG.isDebugEnabled()) {
			LOG.debug("-> toParameterFormat(TargetPackage)");
		}

		StringBuilder paf = new StringBuilder();

		// The signature for the description's instrument and version supplies the parameter list
		// and the default value of each parameter.
		TemplateSignature tempSig = this.instrumentService.convert(template, description.getInstrument(), description.getIpversion());

		paf.append("# ").append(tempSig.getTemplateType()).append(" template ").append(tempSig.getTemplateName()).append(EOL);

		String templateSignature = tempSig.getTemplateName();
		addParameter(paf, "TPL.ID", templateSignature);

		String templateDesc = tempSig.getTemplateDesc();
		addParameter(paf, TPL_NAME, templateDesc);

		String mode = tempSig.getMode();
		addParameter(paf, "TPL.MODE", mode);

		Parameter[] parameters = tempSig.getParamList();
		// One timestamp is taken per template section, so all mask parameters in the section are
		// given the same value.
		String vimosDateTimeStr = TextUtils.currentISODateTime();

		Map<Integer, Mask> masks = new HashMap<Integer, Mask>();
		String instrumentName = description.getInstrument();
		Float instrumentVersion = description.getIpversion();
		// The description must carry a version, because unboxing a null Float throws
		// NullPointerException.
		Instrument instrument = instrumentService.getInstrument(instrumentName, instrumentVersion.floatValue());
		// Masks are fetched only for instruments that have them. Otherwise the map stays empty and
		// the mask branch below is never taken.
		if (instrument.hasMasks()) {
			masks = phase2Service.findMasksByObId(description.getObId());
		}

		for (Parameter nextParameter : parameters) {
			// Hidden-value parameters are left out of the output completely, not written with an
			// empty value.
			if (nextParameter.hasHiddenValueKeyword()) {
				LOG.info("skipping hidden parameter: " + nextParameter.getParameterName());
				continue;
			}
			String parameterName = nextParameter.getParameterName();
			String parameterValue = null;

			// is it a special parameter?
			if (parameterName.indexOf("INS.ADP") != -1 && naidsToExclude != null && naidsToExclude.size() > 0) {

				parameterValue = nextParameter.getValue();
				PafFile pafFile;
				try {
					pafFile = new PafFile(new StringReader(parameterValue));
					String id = pafFile.getPafIdentifier();
					// excluded masks are replaced by the instrument's dummy mask
					if (naidsToExclude.contains(id)) {
						// This cast requires the instrument to be a MaskInstrument. The dummy
						// value goes through revertEscapedString, and preProcess then escapes
						// every value below.
						parameterValue = ((MaskInstrument) instrument).getDummyAdm();
						parameterValue = TextUtils.revertEscapedString(parameterValue);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (Mask.isMaskParameter(parameterName) && masks.size() > 0) {
				parameterValue = Mask.extractValueFromMask(masks, parameterName, nextParameter.getValue(), vimosDateTimeStr);
			}
			// normal parameter
			else if (targetPackage != null) {
				parameterValue = PafObdUtils.extractValueFromTarget(targetPackage, parameterName);
			}
			// Any branch that yields null, or no branch taken at all, falls back to the template
			// default. That default may itself be null, which preProcess turns into an empty
			// string.
			if (parameterValue == null) {
				parameterValue = nextParameter.getValue();
			}

			// Every template value, whatever its source, is escaped by preProcess. addParameter
			// itself does no escaping.
			parameterValue = preProcess(parameterName, parameterValue, nextParameter.getType());
			addParameter(paf, parameterName, parameterValue);
		}
		paf.append(EOL);
		if (LOG.isDebugEnabled()) {
			LOG.debug("<- toParameterFormat");
		}
		return paf.toString();
	}

	/**
	 * Shorthand for a keyword with a value and no trailing comment.
	 */
	private void addParameter(StringBuilder paf, String parameterName, Object parameterValue) {
		addParameter(paf, parameterName, parameterValue, null);
	}

	/**
	 * Writes a keyword with no value, so the line carries a bare ";", as used for PAF.HDR.END.
	 */
	private void addParameter(StringBuilder paf, String parameterName) {
		addParameter(paf, parameterName, null, null);
	}

	/**
	 * The name is right-padded to 25 characters and the value part to 20, and neither is cut when
	 * longer. For example, "OBS.GRP", "0", "Unused" gives OBS.GRP plus 18 spaces, then a space,
	 * "0" in quotes and ";" plus 15 spaces, then #Unused and a newline. A null value becomes a
	 * bare ";", while an empty string becomes "" in quotes followed by ";". The value is written
	 * through string concatenation, so numbers appear in their toString form.
	 */
	private void addParameter(StringBuilder paf, String parameterName, Object parameterValue, String comment) {
		// name
		parameterName = StringUtils.rightPad(parameterName, 25);
		// value
		String parameterValueString = (parameterValue == null) ? "" : " \"" + parameterValue + "\"";
		parameterValueString += ';';
		parameterValueString = StringUtils.rightPad(parameterValueString, 20);

		paf.append(parameterName);
		paf.append(parameterValueString);
		if (comment != null) {
			paf.append("#").append(comment);
		}

		paf.append(EOL);
	}

	/**
	 * Same layout as the four-argument form, but the masks come from the description itself rather
	 * than a phase2Service lookup, and there is no INS.ADP handling.
	 */
	private String toParameterFormat(TargetPackage targetPackage, ObsDescription description, Template template) throws ServiceException {
		if (LOG.isDebugEnabled()) {
			LOG.debug("-> toParameterFormat(TargetPackage)");
		}
		StringBuilder paf = new StringBuilder();

		TemplateSignature tempSig = instrumentService.convert(template, description.getInstrument(), description.getIpversion());

		paf.append("# ").append(tempSig.getTemplateType()).append(" template ").append(tempSig.getTemplateName()).append(EOL);

		String templateSignature = tempSig.getTemplateName();
		addParameter(paf, "TPL.ID", templateSignature);

		String templateDesc = tempSig.getTemplateDesc();
		addParameter(paf, TPL_NAME, templateDesc);

		String mode = tempSig.getMode();
		addParameter(paf, "TPL.MODE", mode);

		Parameter[] parameters = tempSig.getParamList();
		String vimosDateTimeStr = TextUtils.currentISODateTime();

		Map<Integer, Mask> masks = new HashMap<Integer, Mask>();
		// The description's own mask map is used only when it is non-null and non-empty. Otherwise
		// the map stays empty and no parameter takes the mask branch.
		if (description.getMasks() != null && description.getMasks().size() > 0) {
			masks = description.getMasks();
		}

		for (Parameter nextParameter : parameters) {
			if (nextParameter.hasHiddenValueKeyword()) {
				LOG.info("skipping hidden parameter: " + nextParameter.getParameterName());
				continue;
			}
			String parameterName = nextParameter.getParameterName();
			String parameterValue = null;

			// is it a special parameter?
			if (Mask.isMaskParameter(parameterName) && masks.size() > 0) {
				parameterValue = Mask.extractValueFromMask(masks, parameterName, nextParameter.getValue(), vimosDateTimeStr);
			}
			// normal parameter
			else if (targetPackage != null) {
				parameterValue = PafObdUtils.extractValueFromTarget(targetPackage, parameterName);
			}
			if (parameterValue == null) {
				parameterValue = nextParameter.getValue();
			}

			parameterValue = preProcess(parameterName, parameterValue, nextParameter.getType());
			addParameter(paf, parameterName, parameterValue);
		}
		paf.append(EOL);
		if (LOG.isDebugEnabled()) {
			LOG.debug("<- toParameterFormat");
		}
		return paf.toString();
	}

	/**
	 * Do any pre-processing of the value.
	 * 
	 * @param parameterName
	 *            parameter name
	 * @param parameterValue
	 *            parameter value
	 * @param type
	 *            parameter type, as defined in the instrument package..
	 * @return the processed, escaped value
	 */
	private String preProcess(String parameterName, String parameterValue, String type) {

		if (LOG.isDebugEnabled()) {
			LOG.debug("-> preProcess(" + parameterName + ", " + parameterValue + ")");
		}

		// Null becomes an empty string, so escapedString always gets a string and a template
		// parameter with no value is written as "" in quotes rather than a bare ";".
		if (parameterValue == null) {
			parameterValue = "";
		}

		// For parameters of type "coord" whose name ends in .ALPHA or .DELTA, only digits, dots
		// and minus signs are kept. For example, "12:30:45.5" becomes "123045.5" and "+05 10 20"
		// becomes "051020".
		if ((parameterName.endsWith(".ALPHA") || parameterName.endsWith(".DELTA")) && "coord".equals(type)) {
			parameterValue = parameterValue.replaceAll("[^\\d\\.-]", "");
		}
		parameterValue = TextUtils.escapedString(parameterValue);

		if (LOG.isDebugEnabled()) {
			LOG.debug("<- preProcess: " + parameterValue);
		}

		return parameterValue;
	}

	/**
	 * Builds the block section from block fields, the PI account, the observing run, the parent
	 * container, the constraint set and the target name. These values are written as they are,
	 * without preProcess.
	 */
	private String toParameterFormat(ObsBlock nextObsBlock) throws ServiceException {
		if (LOG.isDebugEnabled()) {
			LOG.debug("-> toParameterFormat");
		}

		// A block without a name is rejected before anything is written for it.
		if (nextObsBlock.getItemName() == null) {
			throw new IllegalArgumentException("ObsBlocks are expected to have names.");
		}

		// The PI lookup may return null, and then OBS.PI-COI.ID is written with an empty quoted
		// value.
		AccountProposal pi = phase2Service.getAccountPI(nextObsBlock.getObId());

		StringBuilder paf = new StringBuilder("# Observation Block description follows").append(EOL);
		paf.append(EOL);
		addParameter(paf, "OBS.ID", nextObsBlock.getObId(), "Observation block Id");
		// The name is trimmed, and each inner space or tab becomes a hyphen: "  NGC 253\tdeep "
		// becomes "NGC-253-deep".
		String name = nextObsBlock.getItemName().trim().replaceAll("[ \t]", "-");
		addParameter(paf, "OBS.NAME", name, "Observation block Name");
		addParameter(paf, "OBS.GRP", "0", "Unused");
		// Throws ServiceException when the run cannot be resolved. The exception leaves the public
		// method, so the whole document is dropped, not just this block.
		String observingRunName = getObservingRunName(nextObsBlock);
		addParameter(paf, "OBS.PROG.ID", observingRunName);
		if (pi != null) {
			addParameter(paf, "OBS.PI-COI.ID", pi.getAccountId());
		} else {
			addParameter(paf, "OBS.PI-COI.ID", "");
		}
		addParameter(paf, "OBS.PI-COI.NAME", "UNKNOWN");
		// A null execution time is written as a bare ";" line.
		addParameter(paf, "OBS.EXECTIME", nextObsBlock.getExecutionTime());
		addParameter(paf, "OBS.OBSERVER", "UNKNOWN");

		SchedNode parent = phase2Service.findParent(nextObsBlock.getObId());
		// Defaults used when the block has no parent. A parent that is not a Group, TimeLink or
		// Concatenation keeps its real node id but type "U".
		Integer parentId = -999;
		String parentType = "U";
		if (parent != null) {
			parentId = parent.getNodeId();
			if (parent instanceof Group) {
				parentType = "G";
			} else if (parent instanceof TimeLink) {
				parentType = "T";
			} else if (parent instanceof Concatenation) {
				parentType = "C";
			}
		}

		addParameter(paf, "OBS.CONTAINER.ID", parentId);
		addParameter(paf, "OBS.CONTAINER.TYPE", parentType);

		// Constraint lines are written only when a constraint set exists, and the baseline line
		// only when a baseline is set. Null constraint values give bare ";" lines.
		if (nextObsBlock.getConstraintSet() != null) {
			ConstraintSet cs = nextObsBlock.getConstraintSet();
			addParameter(paf, "OBS.MOON.FLI ", cs.getFli());
			addParameter(paf, "OBS.MOON.DIST", cs.getMoonDistance());
			addParameter(paf, "OBS.TWILIGHT", cs.getTwilight());
			addParameter(paf, "OBS.WATERVAPOUR", cs.getWatervapour());
			addParameter(paf, "OBS.STREHLRATIO", cs.getStrehlRatio());
			if (cs.getBaseline() != null) {
				addParameter(paf, "OBS.BASELINE", cs.getBaseline().getBaselineName());
			}
			addParameter(paf, "OBS.AMBI.FWHM", cs.getSeeing());
			addParameter(paf, "OBS.AMBI.TRANS", cs.getSkyTransparency());
			addParameter(paf, "OBS.AIRM", cs.getAirmass());
			addParameter(paf, "OBS.ATM", cs.getAtm());
			addParameter(paf, "OBS.CONTRAST", cs.getContrast());
		}
		// The target name line is written only when the block has a target package.
		if (nextObsBlock.getTargetPackage() != null) {
			addParameter(paf, TARG_NAME, nextObsBlock.getTargetPackage().getItemName());
		}

		paf.append(EOL);

		if (LOG.isDebugEnabled()) {
			LOG.debug("<- toParameterFormat");
		}
		return paf.toString();
	}

	/**
	 * Resolves the run code through obsRunService using the block's scheduling id. A missing id
	 * and an unknown id both raise ServiceException.
	 */
	private String getObservingRunName(ObsBlock nextObsBlock) throws ServiceException {
		if (LOG.isDebugEnabled()) {
			LOG.debug("-> getObservingRunName");
		}
		String runName = null;
		Integer schedRepId = nextObsBlock.getSchedRepId();
		if (schedRepId == null) {
			throw new ServiceException("ObsBlock has no schedRepId. How do you expect me to work with that?");
		}

		ObsRun observingRun = obsRunService.findBySchedRepId(schedRepId);
		if (observingRun == null) {
			throw new ServiceException("No observing run found for schedRep id \"" + schedRepId + "\"");
		}
		runName = observingRun.getRunCode();
		if (LOG.isDebugEnabled()) {
			LOG.debug("<- getObservingRunName: " + runName);
		}
		return runName;
	}

	/**
	 * Build the PAF header.
	 * 
	 * @param generatingTool
	 *            name of the tool generating the OBD
	 * @return the header
	 */
	private String getHeader(String generatingTool) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("-> addHeader");
		}
		// One timestamp serves as both creation time and last-change time, so the two header
		// values are always identical.
		String dateTime = TextUtils.currentISODateTime();
		// The start marker is a literal line with fixed spacing, not built through addParameter.
		StringBuilder paf = new StringBuilder("PAF.HDR.START;                             # Marks start of header");
		paf.append(EOL);
		addParameter(paf, "PAF.TYPE", "OB Description", "Type of param file");
		// Empty strings give quoted empty values, unlike PAF.HDR.END, which uses the no-value form
		// and so gets a bare ";".
		addParameter(paf, "PAF.ID", "");
		addParameter(paf, "PAF.NAME", "");
		addParameter(paf, "PAF.DESC", "");
		addParameter(paf, "PAF.CRTE.NAME", generatingTool, "Creator");
		addParameter(paf, "PAF.CRTE.DAYTIM", dateTime, "Creation date");
		addParameter(paf, "PAF.LCHG.NAME", "", "Who made the last change");
		addParameter(paf, "PAF.LCHG.DAYTIM", dateTime, "Time of last change");
		addParameter(paf, "PAF.CHCK.NAME", "", "Applic checking file");
		addParameter(paf, "PAF.CHCK.DAYTIM", "", "Date of last check");
		addParameter(paf, "PAF.CHCK.CHECKSUM", "", "Param file checksum");
		addParameter(paf, "PAF.HDR.END");
		paf.append(EOL);
		if (LOG.isDebugEnabled()) {
			LOG.debug("<- addHeader");
		}
		return paf.toString();
	}

	/**
	 * @param obsRunService
	 *            the obsRunService to set
	 */
	public void setObsRunService(ObservingRunService obsRunService) {
		// Needed by getObservingRunName, which runs for every block section.
		this.obsRunService = obsRunService;
	}

	/**
	 * @param instrumentService
	 *            the instrumentService to set
	 */
	public void setInstrumentService(InstrumentService instrumentService) {
		// Needed for convert in every template section and for the instrument lookup in the mask
		// variant.
		this.instrumentService = instrumentService;
	}

	/**
	 * @param phase2Service
	 *            the phase2Service to set
	 */
	public void setPhase2Service(Phase2Service phase2Service) {
		// Needed for the PI and parent lookups of every block section and for the mask lookup in
		// the mask variant.
		this.phase2Service = phase2Service;
	}
}
