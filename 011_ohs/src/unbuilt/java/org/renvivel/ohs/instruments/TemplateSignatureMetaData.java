/*
 * Reads one template signature file, checks it against the rules for a template of a given
 * instrument, and turns each declared parameter into a ParamMetaData object. The constructor does
 * all of the work in a fixed order: it parses the file with PafFile, copies its identifier lines
 * into the TPL keyword table, records missing mandatory keywords and values, and builds parameters
 * only when the instrument and template name match. The build step groups lines under their
 * TPL.PARAM name (createParameters, setParamData), validates each group (isValidParam) and fills a
 * ParamMetaData (createParameter). Errors and warnings are gathered in per-parameter vectors and
 * arrays. getCriticalStatus, getWarningStatus and toEngString read them back, and toEngString also
 * appends critical errors to the shared TemplateSignatureFactory.errorList.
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
 * <BR>
 * <strong>Description: </strong> <BR>
 * The class describes an instrument template in terms of its descriptive
 * meta-data, read from a template signature file <br>
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class TemplateSignatureMetaData implements Serializable {

  static final long serialVersionUID = -9032502422738435508L;

  static final String id_TemplateSignatureMetaData = "$Id: TemplateSignatureMetaData.java,v 1.41 2002/06/07 14:51:45 jdoe Exp $";

  // log4j category used to trace which check in getCriticalStatus fired and which special defaults
  // were applied.
  private static Category stdlog_ = Category
      .getInstance(TemplateSignatureMetaData.class);

  // This field and the other transient fields are skipped by serialization, so a deserialized copy
  // holds null here, not the empty array. The status and report methods read them without null
  // checks and expect an object built by the constructor.
  private transient String[] duplicateNameList_ = new String[0];

  // Maps each full identifier, such as TPL.INSTRUM or TPL.TYPE, to its value for every line except
  // TPL.EXECTIME. The getters below read from it.
  private Hashtable tplKeywords_ = new Hashtable();

  private String templateName_;

  private String templateDesc_;

  private String tsfName_;

  // Stays null when the constructor returns early or when the instrument or template name check
  // fails, because createParameters is then never run.
  private ParamMetaData[] paramList_;

  private transient PafData[] invalidLines_;

  // Holds the names of the required keywords that were passed in without the TPL. prefix and were
  // not found among the identifier lines.
  private transient Vector mandatoryKeywordsMissing_ = new Vector();

  // Holds the PafData lines themselves, so the report can print each line's identifier.
  private transient Vector mandatoryValuesMissing_ = new Vector();

  // Maps a TPL.PARAM name to the Vector of error strings gathered while that parameter was built.
  // An entry exists only if at least one error was found.
  private transient Hashtable paramErrorStatus_ = new Hashtable();

  private transient Hashtable paramWarningStatus_ = new Hashtable();

  private transient Vector paramErrors_ = new Vector();

  private transient Vector paramWarnings_ = new Vector();

  private transient String fileType_;

  // Filled only when PafFile reports that the file is not a valid PAF file; the constructor then
  // stops.
  private transient String[] pafLinesMissing_ = new String[0];

  // Lines whose name, minus its last dotted part, has no matching TPL.PARAM. They are reported as
  // warnings, not errors.
  private transient PafData[] unLinkedParamData_ = new PafData[0];

  // TPL.PARAM lines whose value has no dot or, when prefixes are checked, a prefix that fails
  // ParamMetaData.validParamKeyword. Any entry makes the file critical.
  private transient PafData[] invalidParamKeywords_ = new PafData[0];

  private long lastModified_;

  // Holds 0 unless a TPL.EXECTIME line holds an integer. It is set to -1 for a non-integer value
  // or for a computed value on an acquisition template, and -1 counts as critical.
  private int execTime_;

  private transient String compileErrorMsg_;

  // Cleared when TPL.INSTRUM is missing or differs from the instrument name given to the
  // constructor.
  private transient boolean isValidInstrument_ = true;

  // Every identifier line of the file in file order, as PafFile returns it. All later checks scan
  // this array.
  private PafData[] identifierList_ = new PafData[0];

  public final String SPACES = "      ";


  /**
   * Constructs a new TemplateSignatureMetaData object. Checking for keywords -
   * so <FONT COLOR="red"><EM>checkKeywords = true</EM></FONT>
   * 
   * @param tsfName -
   *          name of the file that contains the template signature
   * @param instrumentName -
   *          name of parent instrument
   * @exception IOException -
   *              if the template signature file cannot be read
   */
  public TemplateSignatureMetaData(String tsfName, String instrumentName)
      throws IOException {
    // Checks the TPL.PARAM prefixes and uses the standard mandatory keyword and value lists from
    // TemplateSignatureConstants.
    this(tsfName, instrumentName, TemplateSignatureConstants.mandatoryTemplateKeywords,
        TemplateSignatureConstants.mandatoryTemplateValues, true);
  }

  /**
   * Constructs a new TemplateSignatureMetaData object
   * 
   * @param tsfName -
   *          name of the file that contains the template signature
   * @param instrumentName -
   *          name of parent instrument
   * @param keywords -
   *          TPL keywords that must be present in the template signature file
   * @param values -
   *          TPL keywords that must have a value in the template signature file
   * @param checkKeywords -
   *          whether the prefixes of the TPL.PARAM values are checked
   * @exception IOException -
   *              if the template signature file cannot be read
   */
  public TemplateSignatureMetaData(String tsfName, String instrumentName,
      String[] keywords, String[] values, boolean checkKeywords)
      throws IOException {

    // The name is stored before parsing so that isValidTemplateName and the report can use it even
    // when parsing fails.
    tsfName_ = tsfName;
    PafFile file = new PafFile(tsfName);

    // The modification time is taken before any early return, so it is set even for a file that
    // fails to compile.
    lastModified_ = new File(tsfName).lastModified();
    // On a compile error nothing else is read, and all status arrays keep their empty starting
    // values. getCriticalStatus then fires on its first check.
    if (file.compileError()) {
      compileErrorMsg_ = file.getCompileErrorMsg();
      return;
    }

    if (!file.isPafFile()) {
      pafLinesMissing_ = file.getPafLinesMissing();
      return;
    }

    // The identifier list must be loaded first, because the keyword table, the mandatory checks
    // and the parameter build all scan it.
    identifierList_ = file.getIdentifierList();

    templateName_ = file.getPafName();
    templateDesc_ = file.getPafDescription();
    fileType_ = file.getPafType();
    // This must run before getInstrumentName below, which reads TPL.INSTRUM from the keyword table
    // this call fills.
    setValuesFromIdentifierList();

    // Both mandatory checks only record what is missing. They do not stop construction.
    setMandatoryKeywordsMissing(keywords);
    setMandatoryValuesMissing(values);

    // Instrument must be identified.
    String instrumentName_ = getInstrumentName();
    // The check is an exact, case-sensitive match. A missing TPL.INSTRUM gives null and also marks
    // the instrument invalid.
    if (instrumentName_ == null || !instrumentName_.equals(instrumentName)) {
      isValidInstrument_ = false;
    }

    // Parameters are built only for the expected instrument and a file name that ends with the PAF
    // name. Otherwise paramList_ stays null and the parameter status maps stay empty.
    if (isValidInstrument()) {
      if (isValidTemplateName()) {
        createParameters(checkKeywords);
      }
    }
  }

  /**
   * Gets the stack and returns it as a String.
   * 
   * @param e
   *          Throwable to print
   * 
   * @return a String representation of the stack
   */
  public static String getStack(Throwable e) {

    // Prints the trace into an in-memory writer, so the caller gets the same text printStackTrace
    // would write, as one string.
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);

    e.printStackTrace(pw);
    pw.close();

    return sw.toString();
  }

  // see if the Critical flag must be set
  public boolean getCriticalStatus() {
    
    getStack(new Throwable());

    // compilation error
    if (compileErrorMsg_ != null && compileErrorMsg_.length() > 0) {
      // The checks run in a fixed order and the first one that fails returns true. The two-digit
      // code in each debug line tells which check fired, with 01 for a compile error and so on up
      // to 12 for duplicate parameter names.
      stdlog_.debug("CLASS TemplateSignatureMetaData - getCriticalStatus: 01");
      return true;
    }

    // essential keywords missing
    if (pafLinesMissing_.length > 0) {
      // A file that is not a valid PAF file is caught here before the name and type checks, which
      // rely on parsed values.
      stdlog_.debug("CLASS TemplateSignatureMetaData - getCriticalStatus: 02");
      return true;
    }

    if (!isValidInstrument()) {
      stdlog_.debug("CLASS TemplateSignatureMetaData - getCriticalStatus: 03");
      return true;
    }

    // Missing keywords, values or errors in params found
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

    // -1 is the marker that setValuesFromIdentifierList stores for an unusable TPL.EXECTIME.
    if (execTime_ == -1) {
      stdlog_.debug("CLASS TemplateSignatureMetaData - getCriticalStatus: 11");
      return true;
    }

    // Duplicate TPL.PARAM names count as critical. Only the first occurrence was turned into a
    // parameter.
    if (duplicateNameList_.length > 0) {
      stdlog_.debug("CLASS TemplateSignatureMetaData - getCriticalStatus: 12");
      return true;
    }

    return false;
  }

  /**
   * A warning has been found for a parameter
   */
  public boolean getWarningStatus() {

   // Warnings come from two sources: per-parameter warnings gathered in createParameter, and
   // identifier lines with no matching TPL.PARAM.
   if (paramWarningStatus_.size() > 0 || unLinkedParamData_.length > 0) {
      return true;
    } 
    
    return false;
  }

  /**
   * Returns true if the file name without its extension ends with the PAF
   * name.
   * 
   * @return true if the file name without its extension ends with the PAF name
   */
  public boolean isValidTemplateName() {

    // The file name must contain a dot, because the text before the last dot is used as the base
    // name. For example, for /tpl/MyTpl.tsf the base name is /tpl/MyTpl, which ends with a PAF
    // name of MyTpl and gives true. A null PAF name gives false.
    int dotIndex = tsfName_.lastIndexOf(".");
    String baseName = tsfName_.substring(0, dotIndex);
    if (templateName_ != null && baseName.endsWith(templateName_)) {

      return true;
    }

    return false;
  }

  /**
   * Returns the last modified date of this file.
   */
  public long getLastModified() {
    return lastModified_;
  }

  public void setTplKeyword(String key, String value) {
    // Hashtable throws NullPointerException for a null key or value, so both must be non-null
    // here.
    tplKeywords_.put(key, value);
  }

  public String getTplKeywordValue(String key) {
    return (String) tplKeywords_.get(key);
  }

  public void setExecTime(int execTime) {
    this.execTime_ = execTime;
  }

  public int getExecTime() {
    return execTime_;
  }

  private void setMandatoryKeywordsMissing(String[] keywords) {

    // A null array is treated as an empty one. Each name is matched against the identifiers with
    // TPL. put in front, so MODE is looked up as TPL.MODE.
    for (int i = 0; keywords != null && i < keywords.length; i++) {
      boolean found = false;
      for (int j = 0; j < identifierList_.length; j++) {
        // The search stops at the first matching line. A keyword is recorded only when no line
        // matches it.
        if (identifierList_[j].getIdentifier().equals("TPL." + keywords[i])) {
          found = true;
          break;
        }
      }

      if (!found) {
        mandatoryKeywordsMissing_.addElement(keywords[i]);
      }
    }
  }

  private void setMandatoryValuesMissing(String[] values) {

    for (int i = 0; values != null && i < values.length; i++) {
      // Only the first line with the matching identifier is looked at, and it is recorded only
      // when it has no value. A keyword that is absent altogether is not reported here; the
      // keyword check above covers that case.
      for (int j = 0; j < identifierList_.length; j++) {
        if (identifierList_[j].getIdentifier().equals("TPL." + values[i])
            && !identifierList_[j].hasValue()) {
          mandatoryValuesMissing_.addElement(identifierList_[j]);
          break;
        }
      }
    }
  }

  private boolean isValidInstrument() {
    return isValidInstrument_;
  }

  private boolean isValidTemplateType() {
    boolean valid = false;

    // A null or empty TPL.TYPE is invalid. Otherwise the type must exactly match one entry of
    // allowedTemplateTypes.
    String templateType = getTemplateType();

    if (templateType != null && templateType.length() > 0) {
      for (int i = 0; i < TemplateSignatureConstants.allowedTemplateTypes.length; i++) {
        if (TemplateSignatureConstants.allowedTemplateTypes[i].compareTo(templateType) == 0) {
          valid = true;
          break;
        }
      }
    } else {
      return false;
    }
    return valid;
  }

  private boolean isValidFileType() {
    // The PAF type must be exactly Template or Template Signature, with matching case.
    if (fileType_ != null && fileType_.length() > 0) {
      if (fileType_.equals("Template")
          || fileType_.equals("Template Signature")) {
        return true;
      }
    }
    return false;
  }

  private void setValuesFromIdentifierList() {

    Object OHSCheck = null;
    // The value of the TPL.EXECTIME variable is set here
    String execTimeValue = null;

    // Lines are handled in file order. If TPL.EXECTIME appears more than once, the last line sets
    // execTimeValue, and each line with an integer value sets execTime_ again.
    for (int i = 0; i < identifierList_.length; i++) {
      PafData data = identifierList_[i];

      // Here we check if the parameter is TPL.EXECTIME
      if ((data.getIdentifier()).equals("TPL.EXECTIME")) {
        // set the exec time and check for validity
        execTimeValue = data.getValue();
        // An empty or computed value leaves execTime_ unchanged. For example, 120 sets 120, and 2m
        // fails Integer parsing and sets -1.
        if (execTimeValue != null && execTimeValue.length() > 0
            && !execTimeValue.equals("computed")) {
          try {
            // A valid integer has been specified
            setExecTime(new Integer(execTimeValue).intValue());
          } catch (java.lang.NumberFormatException nfe) {
            // populate exectime with meaningless number to show error
            setExecTime(-1);
          }
        }
      } // end if exectime
      else {

        // Any other keyword is stored as a TPL keyword
        setTplKeyword((data.getIdentifier()), data.getValue());
      }

    } // end for loop

    // We are handling the situation of TPL.EXECTIME = computed

    if ((execTimeValue != null) && (execTimeValue.equals("computed"))) {
      // Acquisition templates cannot have a computed exectime
      String templateType = getTemplateType();
      // This check runs after the loop because TPL.TYPE can appear after TPL.EXECTIME and is only
      // in the keyword table once all lines are read.
      if (templateType != null && templateType.equals("acquisition")) {
        execTime_ = -1;
      }
    }
  }

  public ParamMetaData[] getParamList() {
    return paramList_;
  }

  public String getMode() {
    // This getter and the other TPL getters return null when the keyword line is absent.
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

  private void setInvalidLines() {
    int length = identifierList_.length;
    Vector vec = new Vector(0);
    for (int i = 0; i < length; i++) {
      boolean flag = TemplateSignatureConstants.firstKeywords.containsKey(identifierList_[i]
          .getIdentifier());
      if (flag == false) {
        vec.addElement(identifierList_[i]);
      }
    }

    invalidLines_ = new PafData[vec.size()];
    vec.copyInto(invalidLines_);
  }

  /*
   * Goes through the parameter entry to ensure that all mandatory parameters
   * are present so a param object can be created. Adds whichever param is
   * missing to the param error vector.
   */
  private boolean isValidParam(String key, Hashtable hashTab) {
    // Returns false when a required sub-keyword is missing, and adds one error per missing item to
    // paramErrors_. Each error carries the line number of the parameter's TPL.PARAM line.
    boolean ret = true;
    String typeParam = key + "."
        + TemplateSignatureConstants.manadatoryParamKeywords[0];
    String rangeParam = key + "."
        + TemplateSignatureConstants.manadatoryParamKeywords[1];
    String defaultParam = key + "."
        + TemplateSignatureConstants.manadatoryParamKeywords[2];
    String valueParam = key + ".VALUE";

    // The TPL.PARAM entry is put into each group by setParamData, which must have run before this
    // method.
    PafData pData = (PafData) hashTab.get("TPL.PARAM");
    int lineNumber = pData.getLineNumber();

    // A parameter with a .VALUE line is fixed, so its type, range and default are not required. An
    // empty value only adds a warning.
    if (hashTab.containsKey(valueParam)) {
      pData = (PafData) hashTab.get(valueParam);
      if (!pData.hasValue()) {
        paramWarnings_.addElement("Warning Line (" + pData.getLineNumber()
            + ") : " + "Please enter value into .VALUE parameter");
      }
      return true;
    } else {
      // Without .VALUE, a parameter needs the keywords made from the first three entries of
      // manadatoryParamKeywords, appended after the parameter name.
      if (!hashTab.containsKey(typeParam)) {
        paramErrors_.addElement("Error Line (" + lineNumber + ") : "
            + "Please define a type for parameter " + key);
        ret = false;
      }
      if (!hashTab.containsKey(defaultParam)) {
        paramErrors_.addElement("Error Line (" + lineNumber + ") : "
            + "Please define a default value for this parameter " + key);
        ret = false;
      }
      /*
       * checks for a range field except for file and boolean
       */
      PafData typeData = (PafData) hashTab.get(typeParam);
      // When the type line is missing, typeValue is null, so a range is still demanded. Only the
      // types boolean and file are exempt from the range check.
      String typeValue = (typeData == null) ? null : typeData.getValue();
      if ((typeParam != null)
          && (("boolean".equals(typeValue) || "file".equals(typeValue)) == false)) {

        if (!hashTab.containsKey(rangeParam)) {
          paramErrors_.addElement("Error Line (" + lineNumber + ") : "
              + "Please define a valid range for this parameter " + key);
          ret = false;
        }
      }
      return ret;
    }

  }

  /*
   * Returns true if the param type is valid.
   */
  private boolean isValidParamType(String paramType) {
    // The type must exactly match one entry of validParamTypes. An empty type matches only if the
    // list holds an empty string.
    boolean isValid = false;
    for (int i = 0; i < TemplateSignatureConstants.validParamTypes.length; i++) {
      if (TemplateSignatureConstants.validParamTypes[i].equals(paramType)) {
        isValid = true;
        break;
      }
    }

    return isValid;
  }

  /*
   * Queries the instrument file for the specified parameter value. Note that
   * the mode must already be set.
   */
  private String getValueFromInstrument(String value) {
    Instrument instrument = null;

    String ret = null;
    // Relies on InstrumentList returning an instrument for the TPL.INSTRUM name, which the
    // constructor has already matched to the expected instrument.
    instrument = InstrumentList.getInstrument(getInstrumentName());
    // Only the last whitespace-separated token is used as the lookup key. For example, ISF DET.DIT
    // looks up DET.DIT in the instrument's ranges for the current TPL.MODE.
    StringTokenizer tokens = new StringTokenizer(value);
    while (tokens.hasMoreElements()) {
      ret = tokens.nextToken();
    }
    ret = instrument.getInstrumentRange(ret, getMode());

    return ret;

  }

  /*
   * Can return null if invalid
   */
  private String initValueFromInst(ParamMetaData p, String line, PafData pData) {
    String key = line;
    // The parameter must already exist, because its display flag decides between an error and a
    // warning.
    String value = getValueFromInstrument(key);

    p.getType();

    // A missing reference is an error for displayed parameters and only a warning for others. An
    // empty instrument value is always a warning.
    if (value == null) {
      if (p.isDisplay()) {
        paramErrors_.addElement("Error Line (" + pData.getLineNumber()
            + ") : " + "No reference to " + key + " in instrument file");
      } else {
        paramWarnings_.addElement("Warning Line (" + pData.getLineNumber()
            + ") : " + "No reference to " + key + " in instrument file");
      }
    } else if (value.length() <= 0) {
      paramWarnings_.addElement("Warning Line (" + pData.getLineNumber()
          + ") : " + "No value entered for " + key + " in instrument file");
    }
    return value;
  }

  private String initDefaultFromInst(ParamMetaData p, String line, PafData pData) {
    String key = line;
    String ret = getValueFromInstrument(key);

    if (ret == null) {
      if (p.isDisplay()) {
        paramErrors_.addElement("Error Line (" + pData.getLineNumber()
            + ") : " + "No refence to " + key + " in instrument file");
      } else {
        paramWarnings_.addElement("Warning Line (" + pData.getLineNumber()
            + ") : " + "No refence to " + key + " in instrument file");
      }

    } else if (ret.length() <= 0) {
      paramWarnings_.addElement("Warning Line (" + pData.getLineNumber()
          + ") : " + "No value entered for " + key + " in instrument file");
    }

    return ret;

  }

  /*
   * Creates a parameter object from the parameter data
   */
  private ParamMetaData createParameter(String paramKey, Hashtable hashTab) {

    ParamMetaData param = null;
    String value = "";
    String type = "";
    PafData pData = null;

    // Fresh vectors for each parameter: createParameters stores these exact Vector objects per
    // parameter name, so reusing one would mix messages between parameters. They must be reset
    // before isValidParam adds to them.
    paramWarnings_ = new Vector();
    paramErrors_ = new Vector();

    pData = (PafData) hashTab.get("TPL.PARAM");
    int lineNumber = pData.getLineNumber();

    // Structural problems stop the build early, but their messages stay in paramErrors_ for
    // createParameters to collect.
    boolean isValid = isValidParam(paramKey, hashTab);

    if (!isValid) {
      return null;
    }

    // The type line is expected to exist here, because isValidParam demanded it unless a .VALUE
    // line was present. If it is absent, the type stays an empty string.
    String keyLine = paramKey + ".TYPE";
    if (hashTab.containsKey(keyLine)) {
      pData = (PafData) hashTab.get(keyLine);
      if (!pData.hasValue()) {
        paramErrors_.addElement("Error Line (" + lineNumber + "): "
            + "No value entered for parameter type");
        return null;
      }
      type = pData.getValue();
    }

    // param is created only for a known type. In the else branch it is still null, so this
    // parameter is dropped and its error is kept.
    if (isValidParamType(type)) {
      param = new ParamMetaData(paramKey);
      param.setType(type);
    } else {
      paramErrors_.addElement("Error Line (" + lineNumber + ") : "
          + "Invalid parameter tpye " + type);
      return param;
    }

    keyLine = paramKey + "." + "VALUE";
    if (hashTab.containsKey(keyLine)) {

      pData = (PafData) hashTab.get(keyLine);

      value = pData.getValue();

      // A value starting with ISF or QUERY-INST is replaced by the range the instrument gives for
      // its last token. That result can be null.
      if (value.startsWith("ISF") || value.startsWith("QUERY-INST")) {
        value = initValueFromInst(param, value, pData);
      }
      // Fixed marks the value as set by the file. The default handling below then leaves the value
      // alone.
      param.setFixed(true);
      param.setValue(value);
    }

    keyLine = paramKey + ".HIDE";
    if (hashTab.containsKey(keyLine)) {
      pData = (PafData) hashTab.get(keyLine);
      // Hidden parameters will be created if one of the fields
      // contains the OHS string or the short desc string
      String shortDesc = OHSApplication.getShortDesc();
      if (pData.hasValue()) {
        param.setHiddenKeyword(true);
        // The check is not case sensitive for the HIDE value. For example, ohs becomes OHS and
        // hides the parameter, as does any value that appears inside the application's short
        // description.
        String hideString = pData.getValue().toUpperCase();
        if (hideString.indexOf("OHS")!=-1 ||
            shortDesc.indexOf(hideString)!=-1) {
          stdlog_.debug("Setting hidden to true");
          param.setHidden(true);
        }
      }
    }

    keyLine = paramKey + ".RANGE";

    String range = "";
    if (hashTab.containsKey(keyLine)) {
      pData = (PafData) hashTab.get(keyLine);
      if (pData.hasValue()) {
        range = pData.getValue();
        // The range can also be resolved from the instrument. A RANGE line with no value leaves
        // the range as an empty string.
        if (range.startsWith("ISF") || range.startsWith("QUERY-INST")) {
          range = initValueFromInst(param, range, pData);
        }
      }
    }
    param.setRange(range);
    if (type.equals("number")
        || type.equals("numberlist")
        || type.equals("integer")
        || type.equals("intlist")) {
      if ((range != null) && (range.length() > 0)) {
        // For numeric types a range containing ... is flagged. pData here is the RANGE line,
        // because a non-empty range can only come from that line.
        if (range.indexOf("...") != -1) {
          paramErrors_.addElement("Error line (" + pData.getLineNumber()
              + ") : " + "Illegal substring ... in range : " + range);
        }
      }
    }

    keyLine = paramKey + ".DEFAULT";
    if (hashTab.containsKey(keyLine)) {
      pData = (PafData) hashTab.get(keyLine);
      // dont care about default value if param is a fixed param

      String defaultValue = "";
      // The default is resolved from the instrument the same way as the value. For a fixed
      // parameter it is read but not stored.
      if (pData.hasValue()) {
        value = pData.getValue();
        if (value.startsWith("ISF") || value.startsWith("QUERY-INST")) {
          value = initValueFromInst(param, value, pData);
        }
        if (!param.isFixed()) {
          param.setDefault(value);
          param.setValue(value);
        }
      } else {

        // We have a coordinate parameter with no default
        // For guide star coordinate params default = 0
        // We'll also init the stored value to 0
        if (type.equals("coord")) {
          // Guide star coordinates with no default get 0 as both default and value. The match is a
          // substring test on the parameter name, so any name containing GS1.ALPHA or GS1.DELTA
          // qualifies.
          if ((paramKey.indexOf("GS1.ALPHA") != -1)
              || (paramKey.indexOf("GS1.DELTA") != -1)) {
            stdlog_.debug("Setting default for Guide star " + paramKey);
            param.setDefault("0");
            if(!param.isFixed()) param.setValue("0");
          } else {
            param.setDefault("");
            if(!param.isFixed()) param.setValue("");
          }
        } else {

          // A non-coordinate parameter with an empty default gets NODEFAULT if it is visible, and
          // an empty string if it is hidden. A fixed value is kept in both cases.
          if (!param.isHidden()) {
            param.setDefault("NODEFAULT");
            if(!param.isFixed()) param.setValue("NODEFAULT");
          } else {
            param.setDefault("");
            if(!param.isFixed()) param.setValue("");
          }

        }
      }
    }

    // Help text and label are checked only for displayed parameters. A missing or empty label
    // falls back to the parameter name.
    if (param.isDisplay()) {
      keyLine = paramKey + ".MINIHELP";
      if (hashTab.containsKey(keyLine)) {
        pData = (PafData) hashTab.get(keyLine);
        if (pData.hasValue()) {
          param.setMiniHelp(pData.getValue());
        } else {
          paramWarnings_.addElement("Warning Line ("
              + pData.getLineNumber() + ") : "
              + "No mini help entered for " + param.getParameterName());
        }
      } else {
        paramWarnings_.addElement("Warning Line (" + lineNumber + ") : "
            + "No mini help for parameter " + param.getParameterName());
      }

      keyLine = paramKey + ".LABEL";
      if (hashTab.containsKey(keyLine)) {
        pData = (PafData) hashTab.get(keyLine);
        if (pData.hasValue()) {
          param.setLabel(pData.getValue());
        } else {
          param.setLabel(paramKey);
        }
      } else {
        paramWarnings_.addElement("Warning Line (" + lineNumber + ") : "
            + "No label for parameter " + param.getParameterName());
        param.setLabel(paramKey);
      }
    }
    return param;
  }

  // This method compiles a list of unlinked but valid parameters
  private void initunLinkedParamData(Hashtable hashTab) {
    // Scans every identifier line, not only lines under known parameters.
    Vector vec = new Vector();
    for (int i = 0; i < identifierList_.length; i++) {
      String id = identifierList_[i].getIdentifier();
      if (id.indexOf(".") != -1) { // -1 means the string was not found
        // The text before the first dot is the prefix checked by Parameter.validParamKeyword. The
        // text before the last dot is the owning parameter name. For example, DET.DIT.RANGE gives
        // DET and DET.DIT, and the line is unlinked when no TPL.PARAM DET.DIT exists.
        String key = id.substring(0, id.indexOf("."));
        if (Parameter.validParamKeyword(key)) {
          String checkKey = (String) id.substring(0, id.lastIndexOf("."));
          if (checkKey != null) {
            if (!hashTab.containsKey(checkKey)) {
              vec.addElement(identifierList_[i]);
            }
          }
        }
      }
    }
    // Replaced on each call, so it reflects only the last parameter table passed in.
    unLinkedParamData_ = (PafData[]) vec.toArray(new PafData[vec.size()]);
  }

  private void createParameters(boolean checkKeywords) {
    // Only TPL.PARAM lines are examined. Their values become the keys of hashTab, and each key
    // maps to a table of that parameter's lines.
    int length = identifierList_.length;
    Hashtable hashTab = new Hashtable();
    Vector hashKeys = new Vector();
    Vector dupList = new Vector();
    Vector invalidParams = new Vector();
    String keyword;
    for (int i = 0; i < length; i++) {
      if (identifierList_[i].getIdentifier().equals("TPL.PARAM")) {
        keyword = (String) identifierList_[i].getValue();
        // A value without a dot cannot carry a prefix and is always invalid, even when prefixes
        // are not checked.
        if (keyword.indexOf('.') == -1) {
          invalidParams.addElement(identifierList_[i]);
        } else { // keyword must contain a '.'
          if (checkKeywords == true) {
            String key = (String) keyword.substring(0, keyword.indexOf('.'));
            boolean flag = ParamMetaData.validParamKeyword(key);
            if (flag == false) {
              invalidParams.addElement(identifierList_[i]);
            } else { // The line is okay
              // The first TPL.PARAM with a given name wins. Later ones only add the name to the
              // duplicate list.
              if (hashTab.containsKey(keyword)) {
                dupList.addElement(identifierList_[i].getValue());
              } else {
                // hashKeys keeps the names in file order, because Hashtable enumeration order is
                // unrelated to insertion. Parameters are built and listed in that order.
                hashTab.put(keyword, new Hashtable());
                hashKeys.addElement(keyword);
              }
            }
          } else { // we're not checking keywords
            if (hashTab.containsKey(keyword)) {
              dupList.addElement(identifierList_[i].getValue());
            } else {
              hashTab.put(keyword, new Hashtable());
              hashKeys.addElement(keyword);
            }
          }
        }
      }
    }
    // Both steps need the finished key set. setParamData must come before the build loop, because
    // isValidParam reads each group's TPL.PARAM entry.
    setParamData(hashTab);
    initunLinkedParamData(hashTab);
    Vector parameters = new Vector();
    for (int i = 0; i < hashKeys.size(); i++) {
      keyword = (String) hashKeys.elementAt(i);
      // createParameter replaces paramErrors_ and paramWarnings_ on each call. The vectors stored
      // just below therefore belong only to this keyword.
      ParamMetaData param = createParameter(keyword, (Hashtable) hashTab.get(keyword));
      if (param != null) {
        parameters.addElement(param);
      }
      if (paramErrors_.size() > 0) {
        paramErrorStatus_.put(keyword, paramErrors_);
      }

      if (paramWarnings_.size() > 0) {
        paramWarningStatus_.put(keyword, paramWarnings_);
      }
    }
    paramList_ = new ParamMetaData[parameters.size()];
    parameters.copyInto(paramList_);
    duplicateNameList_ = new String[dupList.size()];
    dupList.copyInto(duplicateNameList_);
    invalidParamKeywords_ = new PafData[invalidParams.size()];
    invalidParams.copyInto(invalidParamKeywords_);
  }

  public String[] getDuplicateNameList() {
    return duplicateNameList_;
  }

  /*
   * Queries the paramWarnings vector for a list of warnings found for this
   * parameter. These warnings are set in the createParameter method.
   */
  private String getWarningString(String key) {
    // Joins the stored warnings for one parameter, one per line. It gives an empty string when the
    // parameter has none.
    StringBuffer sBuffer = new StringBuffer();
    Vector v = null;
    if (paramWarningStatus_.containsKey(key)) {
      v = (Vector) paramWarningStatus_.get(key);
      for (int i = 0; i < v.size(); i++) {
        sBuffer.append((String) v.elementAt(i) + "\n");
      }

    }
    return sBuffer.toString();
  }

  private String getUnLinkedString() {
    StringBuffer sBuffer = new StringBuffer();

    // Builds one warning per unlinked line, in file order, with its line number.
    for (int i = 0; i < unLinkedParamData_.length; i++) {
      PafData pafData = unLinkedParamData_[i];
      sBuffer.append("Warning Line (" + pafData.getLineNumber() + ") : "
          + pafData.getIdentifier()
          + " should have an associated TPL.PARAM\n");
    }

    return sBuffer.toString();
  }

  private boolean needsReport() {
    // Returns false only if the shared errorList already holds this file's exact header line. A
    // file's critical errors are therefore appended to the list once, even when the report is
    // built more than once.
    String errorString = "CRITICAL ERROR found in: " + tsfName_ + "\n";

    if (!TemplateSignatureFactory.errorList.isEmpty()) {
      for (int g = 0; g < TemplateSignatureFactory.errorList.size(); g++) {
        if (errorString.equals(TemplateSignatureFactory.errorList.elementAt(g))) {
          return false;
        }
      }
    } else {
      return true;
    }

    return true;
  }

  public String toEngString() {

    StringBuffer sBuffer = new StringBuffer();
    String templateType;

    sBuffer.append("Processing template signature " + tsfName_ + "\n");
    // getCriticalStatus decides which branch runs. The critical branch returns early with only
    // errors and the warnings of failing parameters.
    if (!getCriticalStatus()) {
      sBuffer.append("No critical errors found in this file\n");
    } else {

      // If this file was already reported, control skips the error list and falls through to the
      // warning summary below.
      if (needsReport()) {
        stdlog_.debug("TemplateSignatureMetaData.toEngString criticalstatus TRUE");
        sBuffer.append("A critical error has been found in the .tsf file\n");
        // Each message goes both to the returned text and, indented with six spaces, to the shared
        // errorList under a header for this file.
        TemplateSignatureFactory.errorList.addElement("\n");
        TemplateSignatureFactory.errorList
            .addElement("CRITICAL ERROR found in: " + tsfName_ + "\n");

        // A compile error leaves the other status fields at their starting values, so in practice
        // the sections below add little for such a file.
        if (compileErrorMsg_ != null) {
          sBuffer.append(compileErrorMsg_ + "\n");
          TemplateSignatureFactory.errorList.addElement("      "
              + compileErrorMsg_ + "\n");
        }

        if (duplicateNameList_ != null) {
          for (int i = 0; i < duplicateNameList_.length; i++) {
            sBuffer.append("Duplicate Parameter found "
                + duplicateNameList_[i] + "\n");
            TemplateSignatureFactory.errorList
                .addElement("      Duplicate Parameter found "
                    + duplicateNameList_[i] + "\n");

          }
        }

        if (pafLinesMissing_.length > 0) {
          for (int i = 0; i < pafLinesMissing_.length; i++) {
            sBuffer.append("Mandatory Paf keyword missing "
                + pafLinesMissing_[i] + "\n");
            TemplateSignatureFactory.errorList
                .addElement("      Mandatory Paf keyword missing "
                    + pafLinesMissing_[i] + "\n");
          }
        }

        if (invalidParamKeywords_.length > 0) {
          for (int i = 0; i < invalidParamKeywords_.length; i++) {
            sBuffer.append("Incorrect parameter prefix at linenumber "
                + invalidParamKeywords_[i].getLineNumber() + "\n");
            TemplateSignatureFactory.errorList
                .addElement("      Incorrect parameter prefix at linenumber "
                    + invalidParamKeywords_[i].getLineNumber() + "\n");
          }
        }

        if (!isValidTemplateName()) {
          sBuffer.append("Set PAF.NAME to the name of the file\n");
          TemplateSignatureFactory.errorList
              .addElement("      Set PAF.NAME to the name of the file\n");
        }

        if (mandatoryKeywordsMissing_.size() > 0) {
          for (int i = 0; i < mandatoryKeywordsMissing_.size(); i++) {
            sBuffer.append("Mandatory keyword missing "
                + (String) mandatoryKeywordsMissing_.elementAt(i) + "\n");
            TemplateSignatureFactory.errorList
                .addElement("      Mandatory keyword missing "
                    + (String) mandatoryKeywordsMissing_.elementAt(i)
                    + "\n");
          }
        }

        if (mandatoryValuesMissing_.size() > 0) {
          for (int i = 0; i < mandatoryValuesMissing_.size(); i++) {
            // the missing values are stored as PafData lines
            String missingKeyword = ((PafData) mandatoryValuesMissing_
                .elementAt(i)).getIdentifier();
            sBuffer.append("Mandatory value missing for keyword "
                + missingKeyword + "\n");
            TemplateSignatureFactory.errorList
                .addElement("      Mandatory value missing for keyword "
                    + missingKeyword
                    + "\n");
          }
        }

        if (!isValidFileType()) {
          sBuffer.append("Set PAF.TYPE to Template\n");
          TemplateSignatureFactory.errorList
              .addElement("      Set PAF.TYPE to Template\n");
        }

        templateType = getTemplateType();
        if (!isValidTemplateType()) {
          if (templateType != null && templateType.length() > 0) {
            sBuffer.append("Invalid Template Type in TPL.TYPE "
                + templateType + "\n");
            TemplateSignatureFactory.errorList
                .addElement("      Invalid Template Type in TPL.TYPE "
                    + templateType + "\n");
          } else {
            sBuffer.append("TPL.PARAM value not set\n");
            TemplateSignatureFactory.errorList
                .addElement("      TPL.PARAM value not set\n");
          }
        }

        if (templateType != null && templateType.equals("acquisition")) {
          if (execTime_ == -1) {
            sBuffer
                .append("Enter an integer value into the TPL.EXECTIME value in the acquisition .tsf file\n");
            TemplateSignatureFactory.errorList
                .addElement("      Enter an integer value into the TPL.EXECTIME"
                    + "value in the acquisition .tsf file\n");

            sBuffer.append("Acquisition template cannot have computed"
                + " value in TPL.EXECTIME\n");
            TemplateSignatureFactory.errorList
                .addElement("      Acquisition template cannot have computed"
                    + " value in TPL.EXECTIME\n");
          }
        }

        if (!isValidInstrument()) {
          if (getInstrumentName() == null) {
            sBuffer
                .append("No instrument specified for this template in TPL.INSTRUM \n");
            TemplateSignatureFactory.errorList
                .addElement("      No instrument specified for this template in TPL.INSTRUM \n");
          } else {
            sBuffer
                .append("Template refers to an invalid instrument "
                    + getInstrumentName() + " in TPL.INSTRUM" + "\n");
            TemplateSignatureFactory.errorList
                .addElement("      Template refers to an invalid instrument "
                    + getInstrumentName() + " in TPL.INSTRUM" + "\n");
          }
        }

        // Errors are grouped by parameter, in Hashtable order. The warnings of each failing
        // parameter follow its errors.
        if (paramErrorStatus_.size() > 0) {
          String key = null;
          Enumeration keys = paramErrorStatus_.keys();
          Vector v = null;
          while (keys.hasMoreElements()) {
            key = (String) keys.nextElement();
            v = (Vector) paramErrorStatus_.get(key);
            for (int i = 0; i < v.size(); i++) {
              sBuffer.append((String) v.elementAt(i) + "\n");
              TemplateSignatureFactory.errorList
                  .addElement((String) v.elementAt(i) + "\n");
            }
            sBuffer.append(getWarningString(key));
          }
        }

        return sBuffer.toString();
      } // end errors
    }
    // Reached when there are no critical errors, or when this file's errors were already in the
    // shared list.
    if (getWarningStatus()) {
      sBuffer.append("Warning(s) have been found in this file\n");
    } else {
      sBuffer.append("No warning(s) have been found in this file\n");
    }

    if (paramWarningStatus_.size() > 0) {
      String key = null;
      Enumeration keys = paramWarningStatus_.keys();
      while (keys.hasMoreElements()) {
        key = (String) keys.nextElement();
        // Parameters with errors are skipped, because their warnings are printed together with
        // their errors.
        if (!paramErrorStatus_.containsKey(key)) {
          sBuffer.append(getWarningString(key));
        }
      }

    }

    // make a call so it get displayed
    sBuffer.append(getUnLinkedString());
    // Unlinked-line warnings are always added on this path, then the closing line with the PAF
    // name.
    sBuffer.append("Finished processing template " + templateName_ + "\n");
    return sBuffer.toString();
  }

  // This function sets the value of the PafData objects.

  private void setParamData(Hashtable hashTab) {

    String keyword, paramName;

    // Fills each parameter's table with its TPL.PARAM line plus every identifier line that
    // contains the parameter name.
    for (Enumeration enm = hashTab.keys(); enm.hasMoreElements();) {

      paramName = (String) enm.nextElement();
      Hashtable h = (Hashtable) hashTab.get(paramName);

      // Store the TPL.PARAM line of this parameter
      h.put("TPL.PARAM", getPafDataForParamName(paramName));

      for (int i = 0; i < identifierList_.length; i++) {
        keyword = identifierList_[i].getIdentifier();

        // The match is by substring anywhere in the identifier, not by prefix. A name that occurs
        // inside another parameter's keywords therefore also collects those lines.
        if (keyword.indexOf(paramName) != -1) {
          h.put(keyword, identifierList_[i]);
        }
      }

    }
  }

  private PafData getPafDataForParamName(String param_name) {

    // Returns the first TPL.PARAM line whose value is exactly the name, or null if there is none.
    // createParameters adds a name only from such a line.
    for (int i = 0; i < identifierList_.length; i++) {
      if (identifierList_[i].getIdentifier().equals("TPL.PARAM")) {
        if (param_name.equals(identifierList_[i].getValue())) {
          return identifierList_[i];
        }
      }
    }
    return null;
  }

  public PafData[] getIdentifierList() {
    return identifierList_;
  }

}
