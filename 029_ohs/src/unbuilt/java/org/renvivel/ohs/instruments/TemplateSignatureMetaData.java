/*
 * Loads a template signature file through PafFile, checks it against a set of rules, and builds
 * one ParamMetaData per accepted TPL.PARAM declaration. The constructor does all the work in one
 * fixed order: it reads the PAF lines, copies TPL keywords into a table, records missing mandatory
 * keywords and values, and checks the instrument. Only when the instrument and the template name
 * are both valid does it group each parameter's lines and validate them. That step collects error
 * and warning messages per parameter id. getCriticalStatus, getWarningStatus and toEngString later
 * read these result fields to decide, and to print, whether the file has critical errors or only
 * warnings.
 */
package org.renvivel.ohs.instruments;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.OHSApplication;
import org.renvivel.ohs.utilities.PafData;
import org.renvivel.ohs.utilities.PafFile;

/**
 * Template Signature Meta Object
 * 
 */

public class TemplateSignatureMetaData implements Serializable {
    
    static final long serialVersionUID = -9032502422738435508L;    
    static final String id_TemplateSignatureMetaData =
	"$Id: TemplateSignatureMetaData.java,v 1.51 2003/07/03 08:49:49 jsmith Exp $";

    /**
     * Logger shared by all instances; the static block below sets it from this class.
     */
    private static Category stdlog_;    

    /**
     * Values of TPL.PARAM lines that repeat an id already declared; only the first declaration is
     * turned into a parameter.
     */
    private transient String duplicateNameList_[];
    private transient Instrument instrument_;
    /**
     * Value of every identifier read from the file except TPL.EXECTIME, keyed by the full
     * identifier such as "TPL.MODE"; a later line with the same identifier overwrites an earlier
     * one.
     */
    private Hashtable tplKeywords_;
    private String templateName_;
    private String templateDesc_;
    private String tsfName_;
    /**
     * Parameters that passed validation, in the order their TPL.PARAM lines appear in the file.
     */
    private ParamMetaData paramList_[];
    private transient PafData invalidLines_[];
    private transient Vector mandatoryKeywordsMissing_;
    private transient Vector mandatoryValuesMissing_;
    /**
     * Maps a parameter id to the Vector of error messages produced while building that parameter;
     * any entry makes the file critical.
     */
    private transient Hashtable paramErrorStatus_;
    /**
     * Maps a parameter id to its Vector of warning messages; any entry makes getWarningStatus
     * true.
     */
    private transient Hashtable paramWarningStatus_;
    private transient Vector paramErrors_;
    private transient Vector paramWarnings_;
    private transient String fileType_;
    private transient String pafLinesMissing_[];
    /**
     * Lines whose identifier uses a parameter prefix but whose id was never declared by a
     * TPL.PARAM line.
     */
    private transient PafData unLinkedParamData_[];
    private transient PafData invalidParamKeywords_[];
    private transient File ipPath_;
    private long lastModified_;
    /**
     * Integer from TPL.EXECTIME; -1 marks a value that is not an integer, or "computed" in an
     * acquisition template, and counts as a critical error.
     */
    private int execTime_;
    private transient String compileErrorMsg_;
    private transient boolean isValidInstrument_;
    private PafData identifierList_[];
    public final String SPACES = "      ";


    static {
	/* Component type of the array class is this class */
	Class logClass = loadClass("[Lorg.renvivel.ohs.instruments.TemplateSignatureMetaData;", false);
	stdlog_ = Category.getInstance(logClass);
    }
    
    /**
     * Prints the throwable's stack trace into an in-memory writer and returns the text.
     */
    public static String getStack(Throwable t) {
	StringWriter writer = new StringWriter();
	PrintWriter printWriter = new PrintWriter(writer);
	t.printStackTrace(printWriter);
	printWriter.close();
	return writer.toString();
    }
    
    /* Returns true if a critical error has been found */
    public boolean getCriticalStatus() {
	Throwable t = new Throwable();
	String str = getStack(t);
	// Checks run in a fixed order and stop at the first one that fails; the numbered debug line
	// shows which check it was. Every collection read here is non-null because initFields runs
	// first, even when the constructor returns early.
	if (compileErrorMsg_ != null && compileErrorMsg_.length() > 0) {
	    stdlog_.debug("CLASS TemplateSignatureMetaData - getCriticalStatus: 01");
	    return true;
	}
	if (pafLinesMissing_.length > 0) {
	    stdlog_.debug("CLASS TemplateSignatureMetaData - getCriticalStatus: 02");
	    return true;
       	}
	if (!isValidInstrument()) {
	    stdlog_.debug("CLASS TemplateSignatureMetaData - getCriticalStatus: 03");
	    return true;
       	}
	if (mandatoryKeywordsMissing_.size() > 0) {
	    stdlog_.debug("CLASS TemplateSignatureMetaData - getCriticalStatus: 04");
	    return true;
       	}
	if (mandatoryValuesMissing_.size() > 0) {
	    stdlog_.debug("CLASS TemplateSignatureMetaData - getCriticalStatus: 05");
	    return true;
       	}
	if (paramErrorStatus_.size() > 0) {
	    stdlog_.debug("CLASS TemplateSignatureMetaData - getCriticalStatus: 06");
	    return true;
       	}
	if (invalidParamKeywords_.length > 0) {
	    stdlog_.debug("CLASS TemplateSignatureMetaData - getCriticalStatus: 07");
	    return true;
       	}
	if (!isValidTemplateType()) {
	    stdlog_.debug("CLASS TemplateSignatureMetaData - getCriticalStatus: 08");
	    return true;
       	}
	if (!isValidFileType()) {
	    stdlog_.debug("CLASS TemplateSignatureMetaData - getCriticalStatus: 09");
	    return true;
       	}
	if (!isValidTemplateName()) {
	    stdlog_.debug("CLASS TemplateSignatureMetaData - getCriticalStatus: 10");
	    return true;
       	}
	// -1 is set by setValuesFromIdentifierList for an unparsable EXECTIME, or for "computed" in an
	// acquisition template.
	if (execTime_ == -1) {
	    stdlog_.debug("CLASS TemplateSignatureMetaData - getCriticalStatus: 11");
	    return true;
       	}
	if (duplicateNameList_.length > 0) {
	    stdlog_.debug("CLASS TemplateSignatureMetaData - getCriticalStatus: 12");
	    return true;
       	}
	return false;
    }

    /**
     * True when any parameter produced a warning or when some parameter-prefixed line has no
     * matching TPL.PARAM; these do not make the file critical.
     */
    public boolean getWarningStatus() {
	if (paramWarningStatus_.size() > 0 || unLinkedParamData_.length > 0)
	    return true;
	else
	    return false;
    }

    public boolean isValidTemplateName() {
	// Drops the extension, then requires the remaining path to end with the PAF name; for example
	// "/tpl/acq_basic.tsf" gives "/tpl/acq_basic", which matches the names "acq_basic" and also
	// "basic".
	int dotIndex = tsfName_.lastIndexOf(".");
	String fileName = tsfName_.substring(0, dotIndex);
	if (templateName_ != null && fileName.endsWith(templateName_)) {
	    return true;
	}
	return false;
    }

    public long getLastModified() {
       	return lastModified_;
    }

    public void setTplKeyword(String key, String value) {
	tplKeywords_.put(key, value);
    }
    
    public String getTplKeywordValue(String key) {
	return (String)tplKeywords_.get(key);
    }
    
    public void setExecTime(int execTime) {
       	execTime_ = execTime;
    }

    public int getExecTime() {
       	return execTime_;
    }
    
    /**
     * A keyword K counts as present only if some identifier equals "TPL." + K exactly; a null
     * array adds nothing.
     */
    private final void setMandatoryKeywordsMissing(String mandatoryKeywords[]) {
	for(int i = 0; mandatoryKeywords != null && i < mandatoryKeywords.length; i++) {
	    boolean exists = false;
	    for(int j = 0; j < identifierList_.length; j++) {
		if(identifierList_[j].getIdentifier().equals("TPL." + mandatoryKeywords[i])) {
		    exists = true;
		    break;
		}
	    }
	    if(!exists)
		mandatoryKeywordsMissing_.addElement(mandatoryKeywords[i]);
	}
    }

    private final void setMandatoryValuesMissing(String mandatoryValues[]) {
	// Adds the first identifier "TPL." + V that has no value. A keyword that is absent altogether
	// is not added here, because setMandatoryKeywordsMissing already reports it.
	for(int i = 0; mandatoryValues != null && i < mandatoryValues.length; i++) {
	    for(int j = 0; j < identifierList_.length; j++)
		if(identifierList_[j].getIdentifier().equals("TPL." + mandatoryValues[i]) && !identifierList_[j].hasValue()) {
		    mandatoryValuesMissing_.addElement(identifierList_[j]);
		    break;
		}

	}

    }

    private final boolean isValidInstrument() {
	return isValidInstrument_;
    }

    private final boolean isValidTemplateType() {
	boolean isValid = false;
	String type = getTemplateType();
	// A null or empty TPL.TYPE is never valid; otherwise the type must match one allowed type
	// exactly, case included.
	if(type == null || type.length() <= 0) 
	    return false;
	    
	for(int i = 0; i < TemplateSignatureConstants.allowedTemplateTypes.length; i++)
	    if(TemplateSignatureConstants.allowedTemplateTypes[i].compareTo(type) == 0) {
		isValid = true;
		break;
	    }

	return isValid;
    }

    private final boolean isValidFileType() {
	// PAF.TYPE must be exactly "Template" or "Template Signature".
	if(fileType_ == null || fileType_.length() <= 0 || (!fileType_.equals("Template") && !fileType_.equals("Template Signature")))
	    return false;
	else
	    return true;
    }

    /**
     * TPL.EXECTIME is parsed into execTime_ and left out of tplKeywords_; every other identifier
     * is copied into the table. An empty EXECTIME value leaves execTime_ unchanged, and "abc" sets
     * it to -1 while "120" sets it to 120.
     */
    private final void setValuesFromIdentifierList() {
	String execTimeStr = null;
	for(int i = 0; i < identifierList_.length; i++) {
	    PafData paf = identifierList_[i];
	    if(paf.getIdentifier().equals("TPL.EXECTIME")) {
		execTimeStr = paf.getValue();
		if(execTimeStr != null && execTimeStr.length() > 0 && !execTimeStr.equals("computed")) {
		    try {
			setExecTime(new Integer(execTimeStr).intValue());
		    }
		    catch(NumberFormatException e) {
			setExecTime(-1);
		    }
		}
		continue;
	    }
	    
	    setTplKeyword(paf.getIdentifier(), paf.getValue());
	}	

	// "computed" is only rejected after the loop, because TPL.TYPE may appear after TPL.EXECTIME
	// in the file and must already be in the table.
	if(execTimeStr != null && execTimeStr.equals("computed")) {
	    String type = getTemplateType();
	    if(type != null && type.equals("acquisition"))
		execTime_ = -1;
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

    private final void setInvalidLines() {
	int nIdentifiers = identifierList_.length;
	Vector invalidLines = new Vector(0);
	for(int i = 0; i < nIdentifiers; i++) {
	    boolean isNormalKey = false;
	    if(TemplateSignatureConstants.firstKeywords.containsKey(identifierList_[i].getIdentifier()))
		isNormalKey = true;
	    if(!isNormalKey)
		invalidLines.addElement(identifierList_[i]);
	}

	invalidLines_ = new PafData[invalidLines.size()];
	invalidLines.copyInto(invalidLines_);
    }

    private final boolean isValidParam(String pName, Hashtable pData) {
	boolean isValid = true;
	// The first three mandatory parameter keywords are used as the type, range and default
	// suffixes; for example an id "DET.X" yields "DET.X." followed by each suffix.
	String typeWord = pName + '.' + TemplateSignatureConstants.manadatoryParamKeywords[0];
	String rangeWord = pName + '.' + TemplateSignatureConstants.manadatoryParamKeywords[1];
	String defaultWord = pName + '.' + TemplateSignatureConstants.manadatoryParamKeywords[2];
	String valueWord = pName + ".VALUE";
	// Entry placed under "TPL.PARAM" by setParamData; its line number is used for messages about
	// missing keywords.
	PafData paramLine = (PafData)pData.get("TPL.PARAM");

	int lineNo = paramLine.getLineNumber();

	// A parameter with a .VALUE line is accepted at once and its type, default and range are not
	// checked here; an empty value only adds a warning.
	if(pData.containsKey(valueWord)) {
	    PafData paf = (PafData)pData.get(valueWord);
	    if(!paf.hasValue())
		paramWarnings_.addElement("Warning Line (" + paf.getLineNumber() + ") : Please enter value into .VALUE parameter");
	    return true;
	}
	if(!pData.containsKey(typeWord)) {
	    paramErrors_.addElement("Error Line (" + lineNo + ") : Please define a type for parameter " + pName);
	    isValid = false;
	}
	if(!pData.containsKey(defaultWord)) {
	    paramErrors_.addElement("Error Line (" + lineNo + ") : Please define a default value for this parameter " + pName);
	    isValid = false;
	}

	PafData typeLine = (PafData)pData.get(typeWord);
	String typeValue = typeLine != null ? typeLine.getValue() : null;
	// Boolean and file parameters need no range; every other type needs a range keyword. The range
	// check runs only when a type line exists.
	if(typeValue != null && !typeValue.equals("boolean") && !typeValue.equals("file") && !pData.containsKey(rangeWord)) {
	    paramErrors_.addElement("Error Line (" + lineNo + ") : Please define a valid range for this parameter " + pName);
	    isValid = false;
	}
	
	return isValid;
    }	

    /**
     * Exact match against the list of allowed parameter types; the empty string matches only if
     * the list contains it.
     */
    private final boolean isValidParamType(String typeWord) {
	boolean isValid = false;
	for(int i = 0; i < TemplateSignatureConstants.validParamTypes.length; i++)
	    if(TemplateSignatureConstants.validParamTypes[i].equals(typeWord)) {
		isValid = true;
		break;
	    }

	return isValid;
    }

    /**
     * Uses the last whitespace-separated token of the reference, so "ISF DET.MODE" looks up
     * "DET.MODE", and asks the instrument for its range under the current TPL.MODE.
     */
    private final String getValueFromInstrument(String isfWord) {
	String type = null;
	StringTokenizer st = new StringTokenizer(isfWord);
	while(st.hasMoreElements()) 
	    type = st.nextToken();
	
	return instrument_.getInstrumentRange(type, getMode());
    }

    /**
     * Returns the instrument's value for an ISF or QUERY-INST reference. A missing reference is an
     * error for a displayed parameter and only a warning otherwise; an empty value is always a
     * warning.
     */
    private final String initValueFromInst(ParamMetaData param, String isfWord, PafData paramLine) {
	String value = getValueFromInstrument(isfWord);
	String type = param.getType();
	if(value == null) {
	    if(param.isDisplay())
		paramErrors_.addElement("Error Line (" + paramLine.getLineNumber() + ") : No reference to " + isfWord + " in instrument file");
	    else
		paramWarnings_.addElement("Warning Line (" + paramLine.getLineNumber() + ") : No reference to " + isfWord + " in instrument file");
	}
	else 
	    if(value.length() <= 0)
		paramWarnings_.addElement("Warning Line (" + paramLine.getLineNumber() + ") : No value entered for " + isfWord + " in instrument file");

	return value;
    }

    private final String initDefaultFromInst(ParamMetaData param, String isfWord, PafData paramLine) {
	String value = getValueFromInstrument(isfWord);
	if(value == null) {
	    if(param.isDisplay())
		paramErrors_.addElement("Error Line (" + paramLine.getLineNumber() + ") : No refence to " + isfWord + " in instrument file");
	    else
		paramWarnings_.addElement("Warning Line (" + paramLine.getLineNumber() + ") : No refence to " + isfWord + " in instrument file");
	}
	else 
	    if(value.length() <= 0)
		paramWarnings_.addElement("Warning Line (" + paramLine.getLineNumber() + ") : No value entered for " + isfWord + " in instrument file");

	return value;
    }
    
    /**
     * Builds one parameter from its grouped lines, or returns null when the mandatory keywords are
     * missing or the type is empty or not allowed.
     */
    private final ParamMetaData createParameter(String paramId, Hashtable paramData) {
	ParamMetaData  newParam = null;
	PafData paf = null;
	String paramType = "";
	// Fresh Vectors are made for each parameter, so the Vectors createParameters stores per id in
	// the status tables stay separate.
	paramWarnings_ = new Vector();
	paramErrors_ = new Vector();

	PafData paramLine = (PafData)paramData.get("TPL.PARAM");
	int lineNo = paramLine.getLineNumber();
	if(!isValidParam(paramId, paramData))
	    return newParam;
	String typeWord = paramId + ".TYPE";
	if(paramData.containsKey(typeWord)) {
	    paf = (PafData)paramData.get(typeWord);
	    if(!paf.hasValue()) {
		paramErrors_.addElement("Error Line (" + lineNo + "): No value entered for parameter type");
		return newParam;
	    }
	    paramType = paf.getValue();
	}
	
	if(!isValidParamType(paramType)) {
	    paramErrors_.addElement("Error Line (" + lineNo + ") : Invalid parameter tpye " + paramType);
	}
	else {
	    newParam = new ParamMetaData(paramId);
	    newParam.setType(paramType);
	    String valueWord = paramId + ".VALUE";
	    // A .VALUE line fixes the parameter, so a later default no longer overwrites its value;
	    // ISF and QUERY-INST references are first replaced by the instrument's value.
	    if(paramData.containsKey(valueWord)) {
		paf = (PafData)paramData.get(valueWord);
		String value = paf.getValue();
		if(value.startsWith("ISF") || value.startsWith("QUERY-INST"))
		    value = (String)initValueFromInst(newParam, value, paf);
		newParam.setFixed(true);
		newParam.setValue(value);
	    }
    	    String hiddenWord = paramId + ".HIDE";
	    if(paramData.containsKey(hiddenWord)) {      // check if hidden parameter
		paf = (PafData)paramData.get(hiddenWord);
		String releaseName = OHSApplication.getShortDesc();
		// Any non-empty .HIDE value marks the keyword as hidden. The parameter itself is hidden
		// only if the upper-cased value contains "OHS" or occurs in the application's short
		// description; for example "ohs" becomes "OHS" and hides it.
		if(paf.hasValue()) {
		    newParam.setHiddenKeyword(true);
		    String tmpStr = paf.getValue().toUpperCase();
		    if(tmpStr.indexOf("OHS") != -1 || releaseName.indexOf(tmpStr) != -1) {
			stdlog_.debug("Setting hidden to true");
			newParam.setHidden(true);
		    }
		}
	    }

	    String rangeWord = paramId + ".RANGE";
	    String range = "";
	    if(paramData.containsKey(rangeWord)) {
		paf = (PafData)paramData.get(rangeWord);
		if(paf.hasValue()) {
		    range = paf.getValue();
		    if(range.startsWith("ISF") || range.startsWith("QUERY-INST"))
			range = (String)initValueFromInst(newParam, range, paf);
		}
	    }
	    newParam.setRange(range);
	    // For number, numberlist, integer and intlist types a range such as "1...10" is an error;
	    // the line number is that of the last line read into paf.
	    if((paramType.equals("number") || paramType.equals("numberlist") || paramType.equals("integer") || paramType.equals("intlist")) && range != null && range.length() > 0 && range.indexOf("...") != -1)	    
		paramErrors_.addElement("Error line (" + paf.getLineNumber() + ") : Illegal substring ... in range : " + range);
	    String defaultWord = paramId + ".DEFAULT";
	    if(paramData.containsKey(defaultWord)) {
		paf = (PafData)paramData.get(defaultWord);
		String defValue = "";
		if(paf.hasValue()) {
		    defValue = paf.getValue();
		    if(defValue.startsWith("ISF") || defValue.startsWith("QUERY-INST"))
			defValue = (String)initValueFromInst(newParam, defValue, paf);
		    // The default replaces the value only when no .VALUE line fixed it, but the default
		    // itself is always stored.
		    if(!newParam.isFixed())
			newParam.setValue(defValue);
		    newParam.setDefault(defValue);
		}
		else {
		    // With an empty default, coord parameters get "" unless the id names the first guide
		    // star's ALPHA or DELTA, which get "0". Other types get "NODEFAULT" when shown and ""
		    // when hidden.
		    if(paramType.equals("coord")) {
			/* Special corrections for the guide stars*/
			if(paramId.indexOf("GS1.ALPHA") != -1 || paramId.indexOf("GS1.DELTA") != -1) {
			    stdlog_.debug("Setting default for Guide star " + paramId);
			    newParam.setDefault("0");
			    if(!newParam.isFixed()) newParam.setValue("0");
			}
			else {
			    newParam.setDefault("");
			    if(!newParam.isFixed()) newParam.setValue("");
			}
		    }
		    else 
			if(!newParam.isHidden()) {
			    newParam.setDefault("NODEFAULT");
			    if(!newParam.isFixed()) newParam.setValue("NODEFAULT");
			}
			else {
			    newParam.setDefault("");
			    if(!newParam.isFixed()) newParam.setValue("");
			}
		}
	    }
	    String miniHelpWord = paramId + ".MINIHELP";
	    // A missing or empty mini help only warns, and only for displayed parameters; an empty
	    // help text is not stored.
	    if(paramData.containsKey(miniHelpWord)) {
		paf = (PafData)paramData.get(miniHelpWord);
		if(paf.hasValue())
		    newParam.setMiniHelp(paf.getValue());
		else 
		   if(newParam.isDisplay())
		       paramWarnings_.addElement("Warning Line (" + paf.getLineNumber() + ") : No mini help entered for " + newParam.getParameterName());
	    }
	    else
		if(newParam.isDisplay())
		    paramWarnings_.addElement("Warning Line (" + lineNo + ") : No mini help for parameter " + newParam.getParameterName());
	    String labelWord = paramId + ".LABEL";
	    // Without a usable .LABEL the parameter id becomes the label. A missing label line also
	    // warns for displayed parameters, but an empty label line does not.
	    if(paramData.containsKey(labelWord)) {
		paf = (PafData)paramData.get(labelWord);
		if(paf.hasValue())
		    newParam.setLabel(paf.getValue());
		else
		    newParam.setLabel(paramId);
	    }
	    else {
		if(newParam.isDisplay())	
		    paramWarnings_.addElement("Warning Line (" + lineNo + ") : No label for parameter " + newParam.getParameterName());
		newParam.setLabel(paramId);
	    }
	}
		
	return newParam;
    }

    /**
     * For each identifier whose first segment is a valid parameter prefix, the last segment is
     * removed and the rest must be a declared id. For example "DET.WIN.TYPE" needs "DET.WIN", or
     * it is listed as unlinked.
     */
    private final void initunLinkedParamData(Hashtable pData) {
	Vector unLinkedParams = new Vector();
	for(int i = 0; i < identifierList_.length; i++) {
	    String keyWord = identifierList_[i].getIdentifier();
	    int indexOfDot = keyWord.indexOf(".");

	    if(indexOfDot == -1 || !Parameter.validParamKeyword(keyWord.substring(0, indexOfDot)))
		continue;
	    int lastIndexOfDot = keyWord.lastIndexOf(".");
	    String newWord = keyWord.substring(0, lastIndexOfDot);
	    if(newWord == null || pData.containsKey(newWord))
		continue;
	    unLinkedParams.addElement(identifierList_[i]);
	}
	unLinkedParamData_ = new PafData[unLinkedParams.size()];
	unLinkedParams.copyInto(unLinkedParamData_);
    }

    /**
     * First pass collects the declared ids from TPL.PARAM lines in file order, since Hashtable
     * keys have no order. Second pass builds each parameter and files its errors and warnings
     * under its id.
     */
    private final void createParameters(boolean isUpperCase) {
	int length = identifierList_.length;	
	Hashtable paramData = new Hashtable();
	Vector paramIdList = new Vector();
	Vector duplicateIdList = new Vector();
	Vector invalidParamKeywords = new Vector();
	for(int i = 0; i < length; i++) {
	    if(identifierList_[i].getIdentifier().equals("TPL.PARAM")) {
		String paramValue = identifierList_[i].getValue();
		// A value with no dot cannot have a prefix and is always invalid; the prefix itself is
		// checked only when isUpperCase is set.
		if(paramValue.indexOf('.') == -1) {
		    invalidParamKeywords.addElement(identifierList_[i]);
		    continue;
		}
		else 
		    if(isUpperCase) 
			if(!ParamMetaData.validParamKeyword(paramValue.substring(0, paramValue.indexOf('.')))){
			    invalidParamKeywords.addElement(identifierList_[i]);
			    continue;
			}
		// The first declaration of an id creates its table; each repeat is only recorded as a
		// duplicate.
		if(!paramData.containsKey(paramValue)) {
		    paramData.put(paramValue, new Hashtable());
		    paramIdList.addElement(paramValue);
		}
		else
		    duplicateIdList.addElement(identifierList_[i].getValue());
	    }
	}
	// setParamData must run before the loop below, because createParameter reads the "TPL.PARAM"
	// entry it places in each table.
	setParamData(paramData);
	initunLinkedParamData(paramData);
	Vector paramList = new Vector();
	for(int i = 0; i < paramIdList.size(); i++) {
	    String pId = (String)paramIdList.elementAt(i);
	    Hashtable pData = (Hashtable)paramData.get(pId);
	    ParamMetaData s = createParameter(pId, pData);
	    if(s != null)
		paramList.addElement(s);
	    // Only non-empty message lists are stored, so an entry in either table always means at
	    // least one message.
	    if(paramErrors_.size() > 0) 
		paramErrorStatus_.put(pId, paramErrors_);
	    if(paramWarnings_.size() > 0)
		paramWarningStatus_.put(pId, paramWarnings_);
	}
	paramList_ = new ParamMetaData[paramList.size()];
	paramList.copyInto(paramList_);
	duplicateNameList_ = new String[duplicateIdList.size()];
	duplicateIdList.copyInto(duplicateNameList_);
	invalidParamKeywords_ = new PafData[invalidParamKeywords.size()];
	invalidParamKeywords.copyInto(invalidParamKeywords_);
    }	
    
    public String[] getDuplicateNameList() {
	return duplicateNameList_;
    }
    
    /**
     * Returns the parameter's warnings, one per line, or "" when it has none.
     */
    private final String getWarningString(String paramId) {
	StringBuffer wStr = new StringBuffer();
	if(paramWarningStatus_.containsKey(paramId)) {
	    Vector wArray = (Vector)paramWarningStatus_.get(paramId);
	    for(int i = 0; i < wArray.size(); i++)
		wStr.append((String)wArray.elementAt(i) + '\n');
	}
	    
	return wStr.toString();
    }

    /**
     * Builds one warning line for each unlinked identifier, or "" when there are none.
     */
    private final String getUnLinkedString() {
	StringBuffer uStr = new StringBuffer();
	for(int i = 0; i < unLinkedParamData_.length; i++) {
	    PafData paf = unLinkedParamData_[i];
	    uStr.append("Warning Line (" + paf.getLineNumber() + ") : " + paf.getIdentifier() + " should have an associated TPL.PARAM\n");
	}
	return uStr.toString();
    }
    
    /**
     * Report text headed by the file name without directories. A file without critical errors gets
     * its warnings; otherwise every critical cause found is listed.
     */
    public String toEngString() {
	StringBuffer strBuf;
	int fsIndex = tsfName_.lastIndexOf(File.separator) + 1;
	String tsName = tsfName_.substring(fsIndex);
	strBuf = new StringBuffer();
	strBuf.append("Processing template signature file: " + tsName + '\n');
	if(!getCriticalStatus()) {
	    strBuf.append("No critical errors found in this file\n");
	    if(getWarningStatus())
		strBuf.append("Warning(s) have been found in this file\n");
	    else
		strBuf.append("No warnings have been found in this file\n");
	    // In this branch paramErrorStatus_ is empty, because getCriticalStatus would have been
	    // true otherwise, so every parameter's warnings are printed.
	    if(paramWarningStatus_.size() > 0) {
	        Enumeration keys = paramWarningStatus_.keys();
		while(keys.hasMoreElements()) {
		    String paramId = (String)keys.nextElement();
		    if(!paramErrorStatus_.containsKey(paramId))
			strBuf.append(getWarningString(paramId));
		}
	    }
	    strBuf.append(getUnLinkedString());
	    strBuf.append("Finished processing template " + templateName_ + '\n');
	    return strBuf.toString();
	}

	strBuf.append("A critical error has been found:\n");
	if(compileErrorMsg_ != null)
	    strBuf.append(compileErrorMsg_ + '\n');
	if(duplicateNameList_ != null) 
	    for(int i = 0; i < duplicateNameList_.length; i++)
		strBuf.append("Duplicate Parameter found " + duplicateNameList_[i] + '\n');
	if(pafLinesMissing_.length > 0)
	    for(int i = 0; i < pafLinesMissing_.length; i++)
		strBuf.append("Mandatory Paf keyword missing " + pafLinesMissing_[i] + '\n');
	if(invalidParamKeywords_.length > 0)
	    for(int i = 0; i < invalidParamKeywords_.length; i++)
		strBuf.append("Incorrect parameter prefix at linenumber " + invalidParamKeywords_[i].getLineNumber() + '\n');
	if(!isValidTemplateName())
	    strBuf.append("Set PAF.NAME to the name of the file\n");
	if(mandatoryKeywordsMissing_.size() > 0)
	    for(int i = 0; i < mandatoryKeywordsMissing_.size(); i++)
		strBuf.append("Mandatory keyword missing " + (String)mandatoryKeywordsMissing_.elementAt(i) + '\n');
	if(mandatoryValuesMissing_.size() > 0)
	    for(int i = 0; i < mandatoryValuesMissing_.size(); i++)
		strBuf.append("Mandatory value missing for keyword " + ((PafData)mandatoryValuesMissing_.elementAt(i)).getIdentifier() + '\n');
	if(!isValidFileType())
	    strBuf.append("Set PAF.TYPE to Template\n");
	String templateType = getTemplateType();
	if(!isValidTemplateType())
	    if(templateType != null && templateType.length() > 0)
		strBuf.append("Invalid Template Type in TPL.TYPE " + templateType +'\n');
	    else
		strBuf.append("TPL.PARAM value not set\n");
	// This condition also holds for a non-integer EXECTIME in an acquisition template, since both
	// cases store -1.
	if(templateType != null && templateType.equals("acquisition") && execTime_ == -1) {
	    strBuf.append("Enter an integer value into the TPL.EXECTIME value in the acquisition .tsf file\n");
	    strBuf.append("Acquisition template cannot have computed value in TPL.EXECTIME\n");
	}
	if(!isValidInstrument()) {
	    if(getInstrumentName() == null) 
		strBuf.append("No instrument specified for this template in TPL.INSTRUM\n");
	    else
		strBuf.append("Template refers to an invalid instrument " + getInstrumentName() + " in TPL.INSTRUM\n");
	}
	// Each parameter's errors are followed by its warnings; Hashtable enumeration order is
	// unspecified, so parameters may not appear in file order.
	if(paramErrorStatus_.size() > 0) {
	    Enumeration keys = paramErrorStatus_.keys();
	    while(keys.hasMoreElements()) {
		String paramId = (String)keys.nextElement();
		Vector eArray = (Vector)paramErrorStatus_.get(paramId);
		for(int i = 0; i < eArray.size(); i++)
		    strBuf.append((String)eArray.elementAt(i) + '\n');
		strBuf.append(getWarningString(paramId));
	    }
	}

	return strBuf.toString();
    }
    
    /* For each parameter keyword create a Hashtable which contains the paf data for the paremeter attributes*/
    private final void setParamData(Hashtable paramData) {
	PafData paf = null; 
	for(Enumeration keys = paramData.keys(); keys.hasMoreElements();) {
	    String paramId = (String)keys.nextElement();
	    Hashtable paramDataTable = (Hashtable)paramData.get(paramId);
	    paramDataTable.put("TPL.PARAM", getPafDataForParamName(paramId));
	    for(int i = 0; i < identifierList_.length; i++) {
		String identifier = identifierList_[i].getIdentifier();
		if(identifier.indexOf(paramId) == -1)
		    continue;
		paramDataTable.put(identifier, identifierList_[i]);
	    }
	}
    }
    
    /* Get the paf data for the parameter keyword*/
    private final PafData getPafDataForParamName(String paramName) {
	// Returns the first TPL.PARAM line whose value equals the name, so a repeated id maps to its
	// first declaration; null when none matches.
	for(int i = 0; i < identifierList_.length; i++)
	    if(identifierList_[i].getIdentifier().equals("TPL.PARAM")) {
		if(paramName.equals(identifierList_[i].getValue()))
		    return identifierList_[i];
	    }
	return null;
    }
    
    public PafData[] getIdentifierList() {
	return identifierList_;
    }

    /**
     * With flag false, returns the component type of the named array class; a lookup failure
     * becomes a NoClassDefFoundError carrying the same message.
     */
    static Class loadClass(String name, boolean flag) {
	try {
	    Class myClass = Class.forName(name);
	    if(!flag)
		myClass = myClass.getComponentType();
		
	    return myClass;
	}
	catch(ClassNotFoundException classnotfoundexception) {
	    String s = classnotfoundexception.getMessage();
	    throw new NoClassDefFoundError(s);
	}
    }

    /**
     * Empty, non-null defaults let the status and report methods read sizes and lengths even when
     * the constructor stops early. The instrument is treated as valid until proven otherwise.
     */
    private final void initFields() {
	duplicateNameList_ = new String[0];
	tplKeywords_ = new Hashtable();
	mandatoryKeywordsMissing_ = new Vector();
	mandatoryValuesMissing_ = new Vector();
	paramErrorStatus_ = new Hashtable();
	paramWarningStatus_ = new Hashtable();
	paramErrors_ = new Vector();
	paramWarnings_ = new Vector();
	pafLinesMissing_ = new String[0];
	unLinkedParamData_ = new PafData[0];
	invalidParamKeywords_ = new PafData[0];
	isValidInstrument_ = true;
	identifierList_ = new PafData[0];
    }
	

    /**
     * Uses the standard mandatory template keyword and value lists and checks parameter prefixes.
     */
    public TemplateSignatureMetaData(String tsfName, Instrument instrument) throws IOException {
	  this(tsfName, instrument, TemplateSignatureConstants.mandatoryTemplateKeywords,
	      TemplateSignatureConstants.mandatoryTemplateValues, true);
    }
    
    public TemplateSignatureMetaData(String tsfName, Instrument instrument, String
      mandatoryKeywords[], String mandatoryValues[], boolean isUpperCase) throws
          IOException {
	// initFields must run first so that an early return after a compile error, or after missing
	// PAF lines, still leaves every collection readable.
	initFields();
	instrument_ = instrument;
	tsfName_ = tsfName;
	PafFile paf = new PafFile(tsfName);
	File f = new File(tsfName);
	// A plain file name has no parent, so the directory is taken from the absolute path.
	ipPath_ = f.getAbsoluteFile().getParentFile();
	lastModified_ = f.lastModified();
	// A compile error or missing PAF header lines stop construction here; the stored message or
	// list then makes getCriticalStatus true.
	if(paf.compileError()) {
	    compileErrorMsg_ = paf.getCompileErrorMsg();
	    return;
	}
	/*First check if the file is a valid PafFile*/
	if(!paf.isPafFile()) {
	    pafLinesMissing_ = paf.getPafLinesMissing();
	    return;
	}
	
	identifierList_ = paf.getIdentifierList();
	templateName_ = paf.getPafName();
	templateDesc_ = paf.getPafDescription();
	fileType_ = paf.getPafType();
	// Fills tplKeywords_ before anything reads TPL.INSTRUM, TPL.TYPE or TPL.MODE through the
	// getters.
	setValuesFromIdentifierList();
	setMandatoryKeywordsMissing(mandatoryKeywords);
	setMandatoryValuesMissing(mandatoryValues);
	String instName = getInstrumentName();
	// The template's TPL.INSTRUM must equal the name of the instrument passed in; a null
	// instrument name also marks it invalid.
	if(instName == null || !(instName.equals(instrument.getInstrumentName()))) 
	    isValidInstrument_ = false;
	// Parameters are only built when the instrument and template name are valid, because
	// instrument lookups use TPL.MODE and a mismatched file is already critical.
	if(isValidInstrument() && isValidTemplateName())
	    createParameters(isUpperCase);
    }
}
