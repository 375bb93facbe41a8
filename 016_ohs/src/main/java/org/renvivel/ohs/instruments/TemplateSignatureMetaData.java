/*
 * Checks a template signature file, read as a PAF file, and turns the parameters it declares into
 * ParamMetaData objects, collecting each problem for a report. The constructor does all the work.
 * It parses the file, copies the TPL keywords, checks the mandatory keywords and values and the
 * instrument name, and only then builds the parameters from the TPL.PARAM declarations and their
 * keyword groups. The results are kept in error, warning and missing-item collections, which
 * getCriticalStatus, getWarningStatus and toEngString only read afterwards. Values starting with
 * ISF or QUERY-INST are looked up through the Instrument given to the constructor, using the
 * template's TPL.MODE.
 */
package org.renvivel.ohs.instruments;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.PafData;
import org.renvivel.ohs.core.utilities.PafFile;

public class TemplateSignatureMetaData implements Serializable {
    static final long serialVersionUID = -9032502422738435508l;
    static final String id_TemplateSignatureMetaData =
	"$Id: TemplateSignatureMetaData.java 152164 2013-10-28 16:23:24Z jdoe $";

    private static Logger stdlog_ = Logger
	    .getLogger(TemplateSignatureMetaData.class);

    /**
     * Transient fields are not serialized. After deserialization they hold null or false, because
     * neither the constructor nor these field initializers run then.
     */
    private transient String[] duplicateNameList_ = new String[0];
    private transient Instrument instrument_;
    /**
     * Maps every identifier except TPL.EXECTIME to its value. A later duplicate identifier
     * overwrites an earlier one.
     */
    private Hashtable<String, String> tplKeywords_ = new Hashtable<String, String>();

    private String templateName_;
    private String templateDesc_;
    private String tsfName_;
    /**
     * Stays null unless the constructor reaches createParameters, so callers of getParamList must
     * expect null.
     */
    private ParamMetaData[] paramList_;

    private transient Vector<String> mandatoryKeywordsMissing_ = new Vector<String>();
    private transient Vector<String> mandatoryValuesMissing_ = new Vector<String>();
    /**
     * Maps a parameter name to the error Vector built while creating that parameter. Any entry
     * here makes getCriticalStatus return true.
     */
    private transient Hashtable<String, Vector<String>> paramErrorStatus_ = new Hashtable<String, Vector<String>>();
    private transient Hashtable<String, Vector<String>> paramWarningStatus_ = new Hashtable<String, Vector<String>>();
    private transient Vector<String> paramErrors_ = new Vector<String>();
    private transient Vector<String> paramWarnings_ = new Vector<String>();
    private transient String fileType_;
    private transient String[] pafLinesMissing_ = new String[0];
    /**
     * Keyword entries with an accepted prefix whose parameter name was never declared by a
     * TPL.PARAM line. They count only as warnings.
     */
    private transient PafData[] unLinkedParamData_ = new PafData[0];
    private transient PafData[] invalidParamKeywords_ = new PafData[0];
    /**
     * Taken from File.lastModified, which gives 0 when the file does not exist or cannot be read.
     */
    private long lastModified_;
    /**
     * Defaults to 0 when TPL.EXECTIME is absent, empty or "computed". A value of -1 marks an
     * unparsable value, or "computed" on an acquisition template.
     */
    private int execTime_;
    private transient String compileErrorMsg_;
    /**
     * Starts true and is cleared only by the instrument name check, so it stays true when the
     * constructor returns early.
     */
    private transient boolean isValidInstrument_ = true;
    private PafData[] identifierList_ = new PafData[0];

    public final String SPACES = "      ";

    /**
     * Uses the default mandatory keyword and value lists and turns on the prefix check for
     * parameter names.
     */
    public TemplateSignatureMetaData(String tsfName, Instrument instrument)
	    throws IOException {
	this(tsfName, instrument,
		TemplateSignatureConstants.mandatoryTemplateKeywords,
		TemplateSignatureConstants.mandatoryTemplateValues, true);
    }

    /**
     * The order matters: the keywords must be loaded before any getter that reads them, and
     * parameters are only built once the instrument and template name are confirmed. Errors are
     * recorded rather than thrown, except I/O errors from reading the file.
     */
    public TemplateSignatureMetaData(String tsfName, Instrument instrument,
	    String[] mandatoryKeys, String[] mandatoryVals,
	    boolean checkParameterValidity) throws IOException {
	instrument_ = instrument;
	tsfName_ = tsfName;
	if (tsfName.contains("dic2_acq")) {
	    System.out.print(tsfName);
	}
	PafFile paf = new PafFile(tsfName);
	File f = new File(tsfName);
	lastModified_ = f.lastModified();

	// Returning early leaves the template name null, the identifier list empty and paramList_
	// null. getCriticalStatus still reports true through its first two checks.
	if (paf.compileError()) {
	    compileErrorMsg_ = paf.getCompileErrorMsg();
	    return;
	} else if (!paf.isPafFile()) {
	    pafLinesMissing_ = paf.getPafLinesMissing();
	    return;
	}

	identifierList_ = paf.getIdentifierList();
	templateName_ = paf.getPafName();
	templateDesc_ = paf.getPafDescription();
	fileType_ = paf.getPafType();
	// This must precede getInstrumentName below and isValidTemplateType later, because both read
	// tplKeywords_ and execTime_ filled here.
	setValuesFromIdentifierList();
	setMandatoryKeywordsMissing(mandatoryKeys);
	setMandatoryValuesMissing(mandatoryVals);

	// check instrument name
	String in = getInstrumentName();
	// The name is null when TPL.INSTRUM is absent. The comparison is exact and case-sensitive.
	if (in == null || !in.equals(instrument.getInstrumentName())) {
	    stdlog_.error("instrumentName from template: \"" + in + "\n");
	    stdlog_.error("               expected name: "
		    + "\"" + instrument.getInstrumentName() + "\"");
	    isValidInstrument_ = false;
	}
	// When this is skipped, paramList_ stays null and no parameter errors or warnings are
	// recorded.
	if (isValidInstrument() && isValidTemplateName()) {
	    createParameters(checkParameterValidity);
	}
    }

    /**
     * Renders the full stack trace of a Throwable into a String by printing it into a
     * StringWriter.
     */
    public static String getStack(Throwable t) {
	StringWriter sw = new StringWriter();
	PrintWriter pw = new PrintWriter(sw);
	t.printStackTrace(pw);
	pw.close();

	return sw.toString();
    }

    /**
     * Checks each cause in a fixed order and returns true at the first match. The numbered debug
     * messages identify which check fired. Each cause relies on state the constructor has already
     * filled in.
     */
    public boolean getCriticalStatus() {
	if (compileErrorMsg_ != null && compileErrorMsg_.length() > 0) {
	    stdlog_
		    .debug("CLASS TemplateSignatureMetaData - getCriticalStatus: 01");
	    return true;
	}

	if (pafLinesMissing_.length > 0) {
	    stdlog_.error("missing PAF lines: "
		    + Arrays.toString(pafLinesMissing_));
	    stdlog_
		    .debug("CLASS TemplateSignatureMetaData - getCriticalStatus: 02");
	    return true;
	}
	if (!isValidInstrument()) {
	    stdlog_
		    .debug("CLASS TemplateSignatureMetaData - getCriticalStatus: 03");
	    return true;
	}
	if (mandatoryKeywordsMissing_.size() > 0) {
	    stdlog_
		    .error("missing mandatory keywords: "
			    + mandatoryKeywordsMissing_.toString());
	    stdlog_
		    .debug("CLASS TemplateSignatureMetaData - getCriticalStatus: 04");
	    return true;
	}
	if (mandatoryValuesMissing_.size() > 0) {
	    stdlog_
		    .debug("CLASS TemplateSignatureMetaData - getCriticalStatus: 05");
	    return true;
	}
	if (paramErrorStatus_.size() > 0) {
	    stdlog_.error(paramErrorStatus_.toString());
	    stdlog_
		    .debug("CLASS TemplateSignatureMetaData - getCriticalStatus: 06");
	    return true;
	}
	if (invalidParamKeywords_.length > 0) {
	    stdlog_
		    .debug("CLASS TemplateSignatureMetaData - getCriticalStatus: 07");
	    return true;
	}
	if (!isValidTemplateType()) {
	    stdlog_
		    .debug("CLASS TemplateSignatureMetaData - getCriticalStatus: 08");
	    return true;
	}
	if (!isValidFileType()) {
	    stdlog_
		    .debug("CLASS TemplateSignatureMetaData - getCriticalStatus: 09");
	    return true;
	}
	if (!isValidTemplateName()) {
	    stdlog_
		    .debug("CLASS TemplateSignatureMetaData - getCriticalStatus: 10");
	    return true;
	}
	// This holds -1 both for a TPL.EXECTIME that is not an integer and for "computed" on an
	// acquisition template.
	if (execTime_ == -1) {
	    stdlog_
		    .debug("CLASS TemplateSignatureMetaData - getCriticalStatus: 11");
	    return true;
	}
	if (duplicateNameList_.length > 0) {
	    stdlog_
		    .debug("CLASS TemplateSignatureMetaData - getCriticalStatus: 12");
	    return true;
	}
	return false;
    }

    /**
     * Warnings come only from per-parameter warnings or from unlinked keyword entries, and neither
     * makes the status critical.
     */
    public boolean getWarningStatus() {
	if (paramWarningStatus_.size() > 0 || unLinkedParamData_.length > 0) {
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * Requires the file name to end with the PAF name once its last extension is removed. For
     * example, "/tpl/MY_acq.tsf" becomes "/tpl/MY_acq", which ends with "MY_acq". tsfName_ must
     * contain a dot; otherwise substring(0, -1) throws StringIndexOutOfBoundsException.
     */
    public boolean isValidTemplateName() {
	int index = tsfName_.lastIndexOf(".");
	String tmpName = tsfName_.substring(0, index);
	if (templateName_ == null || !tmpName.endsWith(templateName_)) {
	    return false;
	}
	return true;
    }

    public long getLastModified() {
	return lastModified_;
    }

    /**
     * Hashtable throws NullPointerException for a null name or value.
     */
    public void setTplKeyword(String name, String val) {
	tplKeywords_.put(name, val);
    }

    public String getTplKeywordValue(String name) {
	return tplKeywords_.get(name);
    }

    public void setExecTime(int execTime) {
	this.execTime_ = execTime;
    }

    public int getExecTime() {
	return execTime_;
    }

    /**
     * A keyword such as "MODE" counts as present only if an identifier is exactly "TPL.MODE". A
     * null array records nothing.
     */
    private void setMandatoryKeywordsMissing(String[] keywords) {
	for (int i = 0; keywords != null && i < keywords.length; i++) {
	    boolean found = false;
	    for (int j = 0; j < identifierList_.length; j++) {
		if (identifierList_[j].getIdentifier().equals(
			"TPL." + keywords[i])) {
		    found = true;
		    break;
		}
	    }
	    if (!found) {
		mandatoryKeywordsMissing_.addElement(keywords[i]);
	    }
	}
    }

    /**
     * Records the full "TPL."-prefixed identifier only when the keyword exists without a value. A
     * keyword missing altogether is left to setMandatoryKeywordsMissing.
     */
    private void setMandatoryValuesMissing(String[] values) {
	for (int i = 0; values != null && i < values.length; i++) {
	    for (int j = 0; j < identifierList_.length; j++) {
		if (identifierList_[j].getIdentifier().equals(
			"TPL." + values[i]) && !identifierList_[j].hasValue()) {
		    mandatoryValuesMissing_.addElement(identifierList_[j]
			    .getIdentifier());
		    break;
		}
	    }
	}
    }

    private boolean isValidInstrument() {
	return isValidInstrument_;
    }

    /**
     * Empty or absent TPL.TYPE is invalid. Otherwise compareTo equal to 0 means an exact match
     * with an allowed type.
     */
    private boolean isValidTemplateType() {
	boolean found = false;
	String tt = getTemplateType();
	if (tt == null || tt.length() <= 0) {
	    return false;
	} else {
	    for (int i = 0; i < TemplateSignatureConstants.allowedTemplateTypes.length; i++) {
		if (TemplateSignatureConstants.allowedTemplateTypes[i]
			.compareTo(tt) == 0) {
		    found = true;
		    break;
		}
	    }
	}
	return found;
    }

    /**
     * The PAF type must be exactly "Template" or "Template Signature".
     */
    private boolean isValidFileType() {
	if (fileType_ == null || fileType_.length() <= 0
		|| !(fileType_.equals("Template") || fileType_
			.equals("Template Signature"))) {
	    return false;
	}
	return true;
    }

    /**
     * Only the last TPL.EXECTIME entry is kept in execTimeStr. The acquisition test runs after the
     * loop because TPL.TYPE may appear after TPL.EXECTIME in the file.
     */
    private void setValuesFromIdentifierList() {
	PafData paf = null;
	String execTimeStr = null;
	for (int i = 0; i < identifierList_.length; i++) {
	    paf = identifierList_[i];
	    if (paf.getIdentifier().equals("TPL.EXECTIME")) {
		execTimeStr = paf.getValue();
		if (execTimeStr != null && execTimeStr.length() > 0
			&& !execTimeStr.equals("computed")) {
		    try {
			setExecTime(new Integer(execTimeStr).intValue());
		    } catch (NumberFormatException e) {
			setExecTime(-1);
		    }
		}
	    } else {
		setTplKeyword(paf.getIdentifier(), paf.getValue());
	    }
	}
	if (execTimeStr != null && execTimeStr.equals("computed")) {
	    String tt = getTemplateType();
	    if (tt != null && tt.equals("acquisition")) {
		execTime_ = -1;
	    }
	}
    }

    public ParamMetaData[] getParamList() {
	return paramList_;
    }

    public String getMode() {
	return getTplKeywordValue("TPL.MODE");
    }

    public String getInstrumentName() {
	return getTplKeywordValue("TPL.INSTRUM");
    }

    public String getTemplateType() {
	return getTplKeywordValue("TPL.TYPE");
    }

    public String getResources() {
	return getTplKeywordValue("TPL.RESOURCES");
    }

    public String getTemplateName() {
	return templateName_;
    }

    public String getTemplateDesc() {
	return templateDesc_;
    }

    public String getVersion() {
	return getTplKeywordValue("TPL.VERSION");
    }

    /**
     * If a .VALUE entry exists, the parameter is accepted at once and the type, default and range
     * checks are skipped; an empty value only adds a warning. Otherwise inError stays true unless
     * a check fails, and each missing key adds its own error at the TPL.PARAM line.
     */
    private boolean isValidParam(String paramaterName,
	    Hashtable<String, PafData> paramMetaData) {
	boolean inError = true;
	String type = paramaterName + "."
		+ TemplateSignatureConstants.manadatoryParamKeywords[0];
	String range = paramaterName + "."
		+ TemplateSignatureConstants.manadatoryParamKeywords[1];
	String defaultValue = paramaterName
		+ "."
		+ TemplateSignatureConstants.manadatoryParamKeywords[2];
	String value = paramaterName + "." + "VALUE";
	int lineNumber;

	// setParamData always stores a TPL.PARAM entry, found by this parameter's own name, so this
	// lookup has an entry to use.
	lineNumber = paramMetaData.get("TPL.PARAM").getLineNumber();
	if (paramMetaData.containsKey(value)) {
	    PafData paf = paramMetaData.get(value);
	    if (!paf.hasValue()) {
		paramWarnings_
			.addElement("Warning Line ("
				+ paf.getLineNumber()
				+ ") : "
				+ "Please enter value into .VALUE parameter");
	    }
	    return true;
	}
	if (!paramMetaData.containsKey(type)) {
	    paramErrors_.addElement("Error Line (" + lineNumber + ") : "
		    + "Please define a type for parameter " + paramaterName);
	    inError = false;
	}
	if (!(paramMetaData.containsKey(defaultValue))) {
	    paramErrors_.addElement("Error Line (" + lineNumber + ") : "
		    + "Please define a default value for this parameter "
		    + paramaterName);
	    inError = false;
	}
	if (type != null) {
	    // boolean and file parameters need no range
	    PafData typePaf = paramMetaData.get(type);
	    String typeValue = typePaf != null ? typePaf.getValue() : null;
	    // When the type key is absent, typeValue is null and a range is still required.
	    if (!"boolean".equals(typeValue) && !"file".equals(typeValue)) {
		if (!paramMetaData.containsKey(range)) {
		    paramErrors_
			    .addElement("Error Line (" + lineNumber + ") : "
				    + "Please define a valid range for this parameter "
				    + paramaterName);
		    inError = false;
		}
	    }
	}
	return inError;
    }

    private boolean isValidParamType(String parameterType) {
	boolean found = false;

	for (int i = 0; i < TemplateSignatureConstants.validParamTypes.length; i++) {
	    if (TemplateSignatureConstants.validParamTypes[i]
		    .equals(parameterType)) {
		found = true;
		break;
	    }
	}
	return found;
    }

    /**
     * Uses the last whitespace-separated word as the key. For example, "ISF INS.FILT.NAME" queries
     * the instrument for "INS.FILT.NAME" in the template's mode.
     */
    private String getValueFromInstrument(String value) {
	String rangeValue = null;

	// get last word - and query instrument
	StringTokenizer tokenString = new StringTokenizer(value);
	while (tokenString.hasMoreElements()) {
	    rangeValue = tokenString.nextToken();
	}
	rangeValue = instrument_.getInstrumentRange(rangeValue, getMode());
	return rangeValue;
    }

    /**
     * May return null. The first else below pairs with isDisplay and the second with the null
     * test: a missing reference is an error only for displayed parameters, and an empty result is
     * always just a warning.
     */
    private String initValueFromInst(ParamMetaData p, String value, PafData paf) {
	String instRange = getValueFromInstrument(value);
	if (instRange == null)
	    if (p.isDisplay()) {
		paramErrors_.addElement("Error Line (" + paf.getLineNumber()
			+ ") : " + "No reference to " + value
			+ " in instrument file");
	    } else {
		paramWarnings_.addElement("Warning Line (" + paf.getLineNumber()
			+ ") : " + "No reference to " + value
			+ " in instrument file");
	    }
	else {
	    if (instRange.length() <= 0) {
		paramWarnings_.addElement("Warning Line (" + paf.getLineNumber()
			+ ") : " + "No value entered for " + value
			+ " in instrument file");
	    }
	}
	return instRange;
    }

    /**
     * Returns null when the base checks fail or the TYPE entry is empty; the errors stay in
     * paramErrors_ for the caller.
     */
    private ParamMetaData createParameter(String parameterName,
	    Hashtable<String, PafData> paramData) {
	ParamMetaData p = null;
	PafData paf = null;
	String id = "";
	String typeValue = "";
	// Fresh Vectors are needed for each parameter, because createParameters stores these
	// references in the status maps; reusing them would merge the messages of all parameters.
	paramWarnings_ = new Vector<String>();
	paramErrors_ = new Vector<String>();
	int lineNumber = paramData.get("TPL.PARAM").getLineNumber();

	if (isValidParam(parameterName, paramData)) {
	    id = parameterName + ".TYPE";
	    if (paramData.containsKey(id)) {
		paf = paramData.get(id);
		if (!paf.hasValue()) {
		    paramErrors_.addElement("Error Line (" + lineNumber
			    + "): " + "No value entered for parameter type");
		    return null;
		} else {
		    typeValue = paf.getValue();
		}
	    }

	    // If the parameter passed only through its .VALUE entry and has no TYPE key, typeValue is
	    // still "" and is checked against the allowed types like any other.
	    if (isValidParamType(typeValue)) {
		p = new ParamMetaData(parameterName);
		p.setType(typeValue);
		String paramValueId = parameterName + ".VALUE";

		// A VALUE entry fixes the parameter; the DEFAULT handling below then sets only the default
		// and leaves this value alone.
		if (paramData.containsKey(paramValueId)) {
		    paf = paramData.get(paramValueId);
		    String value = paf.getValue();
		    if (value.startsWith("ISF")
			    || value.startsWith("QUERY-INST")) {
			value = initValueFromInst(p, value, paf);
		    }
		    p.setFixed(true);
		    p.setValue(value);
		    p.setHiddenValueKeyword(true);
		}
		String hiddenId = parameterName + ".HIDE";
		if (paramData.containsKey(hiddenId)) {
		    paf = paramData.get(hiddenId);
		    if (paf.hasValue()) {
			p.setHiddenKeyword(true);
			String value = paf.getValue().toUpperCase();
			// The value is upper-cased first, so "ohs,p2" becomes "OHS,P2" and hides the
			// parameter. Other non-empty values only mark that a HIDE keyword exists.
			if (value.indexOf("OHS") != -1) {
			    stdlog_.debug("Setting hidden to true");
			    p.setHidden(true);
			}
		    }
		}
		String paramRangeId = parameterName + ".RANGE";
		String range = "";
		if (paramData.containsKey(paramRangeId)) {
		    paf = paramData.get(paramRangeId);
		    if (paf.hasValue()) {
			range = paf.getValue();
			if (range.startsWith("ISF")
				|| range.startsWith("QUERY-INST")) {
			    String instRange = initValueFromInst(p, range, paf);
			    range = instRange;
			}
		    }
		}
		// The range may be null if the instrument lookup found nothing.
		p.setRange(range);
		if (typeValue.equals("number") || typeValue.equals("numberlist")
			|| typeValue.equals("integer")
			|| typeValue.equals("intlist")) {
		    // A non-empty range always comes from the RANGE entry, so paf here is that entry and
		    // the error uses its line.
		    if (range != null && range.length() > 0) {
			int index = range.indexOf("...");
			if (index != -1) {
			    paramErrors_
				    .addElement("Error line (" + paf.getLineNumber()
					    + ") : "
					    + "Illegal substring ... in range : "
					    + range);
			}
		    }
		}

		String paramDefaultId = parameterName + ".DEFAULT";
		if (paramData.containsKey(paramDefaultId)) {
		    paf = paramData.get(paramDefaultId);
		    String defaultValue = "";
		    if (paf.hasValue()) {
			defaultValue = paf.getValue();
			if (defaultValue.startsWith("ISF")
				|| defaultValue.startsWith("QUERY-INST")) {
			    String instValue = initValueFromInst(p,
				    defaultValue, paf);
			    defaultValue = instValue;
			}
			if (!p.isFixed())
			    p.setValue(defaultValue);
			p.setDefault(defaultValue);
		    } else {
			// An empty DEFAULT falls back to "0" for coord parameters whose names contain
			// GS1.ALPHA or GS1.DELTA, to "" for other coords and hidden parameters, and to
			// "NODEFAULT" for the rest.
			if (typeValue.equals("coord")) {
			    if (parameterName.indexOf("GS1.ALPHA") != -1
				    || parameterName.indexOf("GS1.DELTA") != -1) {
				stdlog_
					.debug("Setting default for Guide star "
						+ parameterName);
				p.setDefault("0");
				if(!p.isFixed()) p.setValue("0");
			    } else {
				p.setDefault("");
				if(!p.isFixed()) p.setValue("");
			    }
			} else if (p.isHidden() == false) {
			    p.setDefault("NODEFAULT");
			    if(!p.isFixed()) p.setValue("NODEFAULT");
			} else {
			    p.setDefault("");
			    if(!p.isFixed()) p.setValue("");
			}
		    }
		}

		String paramMiniHelpId = parameterName + ".MINIHELP";
		if (paramData.containsKey(paramMiniHelpId)) {
		    paf = paramData.get(paramMiniHelpId);
		    if (paf.hasValue()) {
			p.setMiniHelp(paf.getValue());
		    } else if (p.isDisplay()) {
			paramWarnings_.addElement("Warning Line ("
				+ paf.getLineNumber() + ") : "
				+ "No mini help entered for "
				+ p.getParameterName());
		    }

		} else if (p.isDisplay()) {
		    paramWarnings_.addElement("Warning Line (" + lineNumber
			    + ") : " + "No mini help for parameter "
			    + p.getParameterName());
		}

		// The label falls back to the parameter name when LABEL is missing or empty. Only
		// displayed parameters get a warning for a missing label.
		String paramLabelId = parameterName + ".LABEL";
		if (paramData.containsKey(paramLabelId)) {
		    paf = paramData.get(paramLabelId);
		    if (paf.hasValue()) {
			p.setLabel(paf.getValue());
		    } else {
			p.setLabel(parameterName);
		    }
		} else {
		    if (p.isDisplay()) {
			paramWarnings_.addElement("Warning Line (" + lineNumber
				+ ") : " + "No label for parameter "
				+ p.getParameterName());
		    }
		    p.setLabel(parameterName);
		}
	    } else {
		paramErrors_.addElement("Error Line (" + lineNumber + ") : "
			+ "Invalid parameter tpye " + typeValue);
	    }
	}
	stdlog_.debug(p);
	return p;

    }

    /**
     * For example, "SEQ.NEXPO.TYPE" has prefix "SEQ" and parameter name "SEQ.NEXPO". If that
     * prefix is accepted but no TPL.PARAM declared "SEQ.NEXPO", the entry is recorded as unlinked.
     * This check applies whatever checkValidParam is.
     */
    private void initunLinkedParamData(
	    Hashtable<String, Hashtable<String, PafData>> paramNameList) {
	String paramName;
	String firstKeyword;
	String id;
	Vector<PafData> unLinkedParamData = new Vector<PafData>();

	for (int i = 0; i < identifierList_.length; i++) {
	    id = identifierList_[i].getIdentifier();
	    if (id.indexOf(".") != -1) {
		firstKeyword = id.substring(0, id.indexOf("."));
		if (Parameter.validParamKeyword(firstKeyword)) {
		    paramName = id.substring(0, id.lastIndexOf("."));
		    if (paramName != null) {
			if (!paramNameList.containsKey(paramName)) {
			    unLinkedParamData.addElement(identifierList_[i]);
			}
		    }
		}
	    }
	}
	unLinkedParamData_ = new PafData[unLinkedParamData.size()];
	unLinkedParamData.copyInto(unLinkedParamData_);
    }

    /**
     * The first pass registers the parameter names from the TPL.PARAM values. A value without a
     * dot, or with a rejected prefix while checking is on, is invalid, and any repeat of a name
     * counts as a duplicate. paramNameList keeps the declaration order, which Hashtable iteration
     * does not.
     */
    private void createParameters(boolean checkValidParam) {
	String paramName;
	String id;
	int size = identifierList_.length;
	Hashtable<String, Hashtable<String, PafData>> initialParamList = new Hashtable<String, Hashtable<String, PafData>>();
	Vector<String> paramNameList = new Vector<String>();
	Vector<String> duplicateNameList = new Vector<String>();
	Vector<PafData> invalidParamKeywords = new Vector<PafData>();
	String value;

	for (int i = 0; i < size; i++) {
	    id = identifierList_[i].getIdentifier();
	    if (id.equals("TPL.PARAM")) {
		value = identifierList_[i].getValue();
		if (value.indexOf('.') == -1) {
		    invalidParamKeywords.addElement(identifierList_[i]);
		} else {
		    if (checkValidParam
			    && !(ParamMetaData.validParamKeyword(value
				    .substring(0, value.indexOf('.'))))) {
			invalidParamKeywords.addElement(identifierList_[i]);
		    } else {
			if (!initialParamList.containsKey(value)) {
			    initialParamList.put(value,
				    new Hashtable<String, PafData>());
			    paramNameList.addElement(value);
			} else {
			    duplicateNameList
				    .addElement(identifierList_[i].getValue());
			}
		    }
		}
	    }
	}
	// Each parameter table must be filled before parameters are created, because createParameter
	// and isValidParam look up exact keys in it.
	setParamData(initialParamList);
	initunLinkedParamData(initialParamList);
	Vector<ParamMetaData> paramList = new Vector<ParamMetaData>();
	Hashtable<String, PafData> paramMeta;

	for (int i = 0; i < paramNameList.size(); i++) {
	    paramName = paramNameList.elementAt(i);
	    paramMeta = initialParamList.get(paramName);
	    ParamMetaData p = createParameter(paramName, paramMeta);
	    if (p != null) {
		paramList.addElement(p);
	    }

	    // These are the fresh Vectors that createParameter made for this parameter, so each map
	    // entry holds only its own messages.
	    if (paramErrors_.size() > 0) {
		paramErrorStatus_.put(paramName, paramErrors_);
	    }
	    if (paramWarnings_.size() > 0) {
		paramWarningStatus_.put(paramName, paramWarnings_);
	    }
	}
	paramList_ = new ParamMetaData[paramList.size()];
	paramList.copyInto(paramList_);
	duplicateNameList_ = new String[duplicateNameList.size()];
	duplicateNameList.copyInto(duplicateNameList_);
	invalidParamKeywords_ = new PafData[invalidParamKeywords.size()];
	invalidParamKeywords.copyInto(invalidParamKeywords_);
    }

    public String[] getDuplicateNameList() {
	return duplicateNameList_;
    }

    /**
     * Gives one line per stored warning for the parameter, or an empty string when it has none.
     */
    private String getWarningString(String paramName) {
	StringBuffer buffer = new StringBuffer();

	if (paramWarningStatus_.containsKey(paramName)) {
	    Vector<?> warningList = (Vector<?>) paramWarningStatus_
		    .get(paramName);
	    for (int l = 0; l < warningList.size(); l++) {
		buffer.append((String) warningList.elementAt(l) + "\n");
	    }
	}
	return buffer.toString();
    }

    /**
     * Gives one warning line per unlinked entry, with its line number and identifier.
     */
    private String getUnLinkedString() {
	PafData paf;
	StringBuffer buffer = new StringBuffer();

	for (int i = 0; i < unLinkedParamData_.length; i++) {
	    paf = unLinkedParamData_[i];
	    buffer.append("Warning Line (" + paf.getLineNumber() + ") : "
		    + paf.getIdentifier()
		    + " should have an associated TPL.PARAM\n");
	}
	return buffer.toString();
    }

    /**
     * For example, "/x/y/a.tsf" gives "a.tsf". With no separator, lastIndexOf returns -1 and the
     * whole name is kept.
     */
    public String toEngString() {
	String tsfFile;
	int slashPos;

	// system independent slash position and extraction of file name without path!
	slashPos = tsfName_.lastIndexOf(java.io.File.separator) + 1;
	tsfFile = tsfName_.substring(slashPos);

	StringBuffer buffer = new StringBuffer();

	buffer.append("Processing template signature file: " + tsfFile + "\n");

	if (!getCriticalStatus()) {
	    buffer.append("No critical errors found in this file\n");
	    if (getWarningStatus()) {
		buffer.append("Warning(s) have been found in this file\n");
	    } else {
		buffer.append("No warnings have been found in this file\n");
	    }

	    // Here paramErrorStatus_ is empty, because any entry would have made the status critical,
	    // so all stored warnings are printed.
	    if (paramWarningStatus_.size() > 0) {
		String paramName;
		Enumeration<String> keys = paramWarningStatus_.keys();
		while (keys.hasMoreElements()) {
		    paramName = keys.nextElement();
		    if (!paramErrorStatus_.containsKey(paramName)) {
			buffer.append(getWarningString(paramName));
		    }
		}
	    }
	    buffer.append(getUnLinkedString());
	    buffer.append("Finished processing template " + templateName_
		    + "\n");
	    return buffer.toString();
	} else {
	    // Unlike getCriticalStatus, this branch lists every cause found, not just the first.
	    buffer.append("A critical error has been found:\n");
	    if (compileErrorMsg_ != null) {
		buffer.append(compileErrorMsg_ + "\n");
	    }
	    if (duplicateNameList_ != null) {
		for (int i = 0; i < duplicateNameList_.length; i++) {
		    buffer.append("Duplicate Parameter found "
			    + duplicateNameList_[i] + "\n");
		}
	    }
	    if (pafLinesMissing_.length > 0) {
		for (int i = 0; i < pafLinesMissing_.length; i++) {
		    buffer.append("Mandatory Paf keyword missing "
			    + pafLinesMissing_[i] + "\n");
		}
	    }
	    if (invalidParamKeywords_.length > 0) {
		for (int i = 0; i < invalidParamKeywords_.length; i++) {
		    buffer.append("Incorrect parameter prefix at linenumber "
			    + invalidParamKeywords_[i].getLineNumber() + "\n");
		}
	    }
	    if (!isValidTemplateName()) {
		buffer
			.append("Set PAF.NAME to the name of the file\n");
	    }
	    if (mandatoryKeywordsMissing_.size() > 0) {
		for (int i = 0; i < mandatoryKeywordsMissing_.size(); i++) {
		    buffer
			    .append("Mandatory keyword missing "
				    + mandatoryKeywordsMissing_
					    .elementAt(i) + "\n");
		}
	    }

	    if (mandatoryValuesMissing_.size() > 0) {
		for (int i = 0; i < mandatoryValuesMissing_.size(); i++) {
		    buffer.append("Mandatory value missing for keyword "
			    + mandatoryValuesMissing_.elementAt(i)
			    + "\n");
		}
	    }
	    if (!isValidFileType()) {
		buffer
			.append("Set PAF.TYPE to Template\n");
	    }
	    String tt = getTemplateType();
	    if (!isValidTemplateType()) {
		if (tt == null || tt.length() <= 0) {
		    buffer.append("TPL.PARAM value not set\n");
		} else {
		    buffer.append("Invalid Template Type in TPL.TYPE " + tt
			    + "\n");
		}
	    }
	    if (tt != null && tt.equals("acquisition")
		    && execTime_ == -1) {
		buffer
			.append("Enter an integer value into the TPL.EXECTIME value in the acquisition .tsf file\n");
		buffer
			.append("Acquisition template cannot have computed value in TPL.EXECTIME\n");
	    }
	    if (!isValidInstrument()) {
		if (getInstrumentName() == null) {
		    buffer
			    .append("No instrument specified for this template in TPL.INSTRUM\n");
		} else {
		    buffer.append("Template refers to an invalid instrument "
			    + getInstrumentName() + " in TPL.INSTRUM" + "\n");
		}
	    }
	    // Hashtable key order is unspecified, so parameters may not appear in declaration order.
	    // Each parameter's warnings follow its errors.
	    if (paramErrorStatus_.size() > 0) {
		String paramName;
		Vector<String> errList;
		Enumeration<String> keys = paramErrorStatus_.keys();
		while (keys.hasMoreElements()) {
		    paramName = keys.nextElement();
		    errList = paramErrorStatus_.get(paramName);
		    for (int j = 0; j < errList.size(); j++) {
			buffer.append(errList.elementAt(j) + "\n");
		    }
		    buffer.append(getWarningString(paramName));
		}
	    }
	    return buffer.toString();
	}
    }

    /**
     * Adds the declaring TPL.PARAM entry, then every identifier containing the parameter name
     * anywhere. A name contained in another's name also pulls in that other parameter's entries,
     * but later lookups use exact keys.
     */
    private void setParamData(
	    Hashtable<String, Hashtable<String, PafData>> paramData) {
	Enumeration<String> keys = paramData.keys();
	String paramName;
	Hashtable<String, PafData> paramMetaData;
	String id;

	while (keys.hasMoreElements()) {
	    paramName = keys.nextElement();
	    paramMetaData = paramData
		    .get(paramName);
	    paramMetaData.put("TPL.PARAM", getPafDataForParamName(paramName));

	    for (int i = 0; i < identifierList_.length; i++) {
		id = identifierList_[i].getIdentifier();
		if (id.indexOf(paramName) != -1) {
		    paramMetaData.put(id, identifierList_[i]);
		}
	    }
	}
    }

    /**
     * Returns the first TPL.PARAM entry whose value equals the name, or null if there is none.
     */
    private PafData getPafDataForParamName(String paramName) {
	PafData value = null;

	for (int i = 0; i < identifierList_.length; i++) {
	    if (identifierList_[i].getIdentifier().equals("TPL.PARAM")) {
		if (paramName.equals(identifierList_[i].getValue())) {
		    value = identifierList_[i];
		    break;
		}
	    }
	}
	return value;
    }

    public PafData[] getIdentifierList() {
	return identifierList_;
    }

}
