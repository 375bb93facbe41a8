package org.renvivel.ohs.instruments;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.renvivel.ohs.core.utilities.PafData;
import org.renvivel.ohs.core.utilities.PafFile;

/**
 * Reads  static information from a template signature file and stores them
 * in a simple class structure.
 * <p>
 *
 * Meta Data
 * <ul>
 * <li>Template Signature Name</li>
 * <li>Last Modified - the date last modified.</li>
 * <li>Instrument - which instrument this object belongs to.</li>
 * <li>Type - the template type.</li>
 * <li>Mode - the template mode.</li>
 * <li>Execution time - for template_signature of type acquisition.</li>
 * </ul>
 */

public class TemplateSignatureMetaData implements java.io.Serializable {

  /**
   * Kept fixed so that serialized instances stay readable after compatible changes.
   */
  static final long serialVersionUID = -9032502422738435508L;

  /** The version id of the class */
  static final String id_TemplateSignatureMetaData =
      "$Id: TemplateSignatureMetaData.java,v 1.55 2005/03/21 13:29:42 devuser Exp $";

  private static org.apache.log4j.Logger stdlog_ = org.apache.log4j.Logger.
      getLogger(TemplateSignatureMetaData.class);

  /**
   * Transient fields are not serialized, and after deserialization they hold null or false. Only
   * the parsed template data, names and execution time are kept.
   */
  private transient String[] duplicateNameList_ = new String[0];

  /** the instrument it is associated with */
  private transient Instrument instrument_ = null;

  /** Template Signature Keywords used by the objects */
  private java.util.Hashtable tplKeywords_ = new java.util.Hashtable();

  /** The PAF.NAME defined in the template signature or the template */
  private String templateName_;

  private String templateDesc_;

  /** name of the template signature file associated with this object */
  private String tsfName_;

  /** the list of parameters */
  private ParamMetaData[] paramList_;

  /** Mandatory keywords missing */
  private transient java.util.Vector mandatoryKeywordsMissing_ = new
      java.util.Vector();

  /** Mandatory keywords for which values are missing */
  private transient java.util.Vector mandatoryValuesMissing_ = new
      java.util.Vector();

  /** The list of errors for each parameter name */
  private transient java.util.Hashtable paramErrorStatus_ = new java.util.
      Hashtable();

  /** The list of warnings for each parameter name */
  private transient java.util.Hashtable paramWarningStatus_ = new java.util.
      Hashtable();

  /** errors of the parameter currently being created */
  private transient java.util.Vector paramErrors_ = new java.util.Vector();

  /** warnings of the parameter currently being created */
  private transient java.util.Vector paramWarnings_ = new java.util.Vector();

  /** File type, must be "Template" or "Template Signature*/
  private transient String fileType_;

  /** The list of mandatory PAF information that is missing from this file */
  private transient String[] pafLinesMissing_ = new String[0];

  /** Parameter Data specified in template_signature file but not associated with any PARAM class */
  private transient PafData[] unLinkedParamData_ = new PafData[0];

  /** Invalid parameter prefixes not matched to TPL.PARAM1 ... etcetera */
  private transient PafData[] invalidParamKeywords_ = new PafData[0];

  /** time of last  modification to this file */
  private long lastModified_;

  /** The estimated execution time.
   * If the execution time is -1, the value entered is not an integer
   * or an acquisition template has a computed execution time.
   * A value of -1 will trigger a critical error
   */
  private int execTime_;

  /** String containg a list of errors from trying to compile the .tsf file */
  private transient String compileErrorMsg_;

  /** The instrument flag as specified in  file */
  private transient boolean isValidInstrument_ = true;

  /** The list of keywords and values */
  private PafData[] identifierList_ = new PafData[0];

  public final String SPACES = "      ";

  public TemplateSignatureMetaData(String tsfName, Instrument instrument) throws
      java.io.IOException {
    // Uses the mandatory template keywords and values from TemplateSignatureConstants, and checks
    // parameter prefixes.
    this(tsfName, instrument, TemplateSignatureConstants.
         mandatoryTemplateKeywords,
         TemplateSignatureConstants.mandatoryTemplateValues, true);
  }

  /**
   *  Constructor for template class.
   *
   *  @param tsfName the name of the template file
   *         including directory path name
   *  @param instrument the instrument the template must belong to
   */
  public TemplateSignatureMetaData(String tsfName, Instrument instrument,
                                   String[] mandatoryKeys,
                                   String[] mandatoryVals,
                                   boolean checkParameterValidity) throws
      java.io.IOException {

    instrument_ = instrument;

    tsfName_ = tsfName;

    PafFile paf = new PafFile(tsfName);

    File file = new File(tsfName);
    lastModified_ = file.lastModified();

    // On a compile error or a non-PAF file the constructor stops here. identifierList_ stays
    // empty, templateName_ and paramList_ stay null, and getCriticalStatus reports the stored
    // message or the missing lines.
    if (paf.compileError()) {

      compileErrorMsg_ = paf.getCompileErrorMsg();

      return;
    }

    if (!paf.isPafFile()) {

      pafLinesMissing_ = paf.getPafLinesMissing();

      return;
    }

    /** the list of all identifiers */
    identifierList_ = paf.getIdentifierList();

    templateName_ = paf.getPafName();

    templateDesc_ = paf.getPafDescription();

    fileType_ = paf.getPafType();

    setValuesFromIdentifierList();

    // set the missing mandatory keywords

    setMandatoryKeywordsMissing(mandatoryKeys);

    // set the missing mandatory keywords for which values have not been entered

    setMandatoryValuesMissing( mandatoryVals);

    // set the instrument flag

    String instrumentName = getInstrumentName();

    // A missing TPL.INSTRUM counts as a wrong instrument. The comparison is exact and
    // case-sensitive.
    if (instrumentName == null || !(instrumentName.equals(instrument.
        getInstrumentName()))) {

      isValidInstrument_ = false;
    }

    // Parameters are built only when TPL.INSTRUM and PAF.NAME are correct. Otherwise paramList_
    // stays null and getParamList returns null.
    if ( !isValidInstrument() || !isValidTemplateName()) {
      // don't process any parameters until all the
      // mandatory elements are set or we are going to get a lot of
      // errors returned
      return;
    }

    // now start checking the parameters against the associated values

    createParameters(checkParameterValidity);

  }

  /**
   * Returns the text that printStackTrace would print for t.
   */
  public static String getStack(Throwable t) {
    java.io.StringWriter sw = new java.io.StringWriter();
    java.io.PrintWriter pw = new java.io.PrintWriter(sw);
    t.printStackTrace(pw);
    pw.close();
    return sw.toString();
  }

  /** This method detemines whether the template file has any errors.
   * Critical errors are as follows:
   *
   * -- the .tsf file could not be compiled
   * -- the .tsf file is not a paf file
   * -- one or more of the mandatory keywords or values is missing
   * -- the template has an incorrect instrument name in TPL.INSTRUM
   * -- Estimated execution time for the template is -1
   * -- Two or more template parameters have the same name
   *        aka duplicate parameters
   */
  public boolean getCriticalStatus() {
    Throwable t = new Throwable();
    getStack(t);

    // critical errors occur from not being able to compile the .tsf file
    if (compileErrorMsg_ != null && compileErrorMsg_.length() > 0) {
      // Each check returns at once. The logged number, 01 to 12 in this order, names the check
      // that fired.
      stdlog_.debug("CLASS TemplateSignatureMetaData - getCriticalStatus: 01");
      return true;
    }

    // if not a valid paf file
    if (pafLinesMissing_.length > 0) {
      stdlog_.debug("CLASS TemplateSignatureMetaData - getCriticalStatus: 02");
      return true;
    }

    // has an illegal instrument associated with the template signature
    if (!isValidInstrument()) {
      stdlog_.debug("CLASS TemplateSignatureMetaData - getCriticalStatus: 03");
      return true;
    }

    // have one or more of the mandatory template keywords not been defined
    if (mandatoryKeywordsMissing_.size() > 0) {
      stdlog_.debug("CLASS TemplateSignatureMetaData - getCriticalStatus: 04");
      return true;
    }

    // Are there values associated with the mandatory keywords
    if (mandatoryValuesMissing_.size() > 0) {
      stdlog_.debug("CLASS TemplateSignatureMetaData - getCriticalStatus: 05");
      return true;
    }

    if (paramErrorStatus_.size() > 0) {
      stdlog_.debug("CLASS TemplateSignatureMetaData - getCriticalStatus: 06");
      return true;
    }

    // if any invalid parameter prefix earmarks
    if (invalidParamKeywords_.length > 0) {
      stdlog_.debug("CLASS TemplateSignatureMetaData - getCriticalStatus: 07");
      return true;
    }

    // if the Template type is not valid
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

    // if the estimated execution time for the template is -1
    // ie the value entered is not an integer

    if (execTime_ == -1) {
      // -1 comes from a non-integer TPL.EXECTIME, or from an acquisition template with "computed".
      stdlog_.debug("CLASS TemplateSignatureMetaData - getCriticalStatus: 11");
      return true;
    }

    if (duplicateNameList_.length > 0) {
      stdlog_.debug("CLASS TemplateSignatureMetaData - getCriticalStatus: 12");
      return true;

    }

    // no errors
    return false;
  }

  /**
   *  Are there any WARNINGs associated with this file.
   */
  public boolean getWarningStatus() {

    // Unlinked parameter fields count as warnings even though they belong to no parameter.
    if (paramWarningStatus_.size() > 0 || unLinkedParamData_.length > 0) {
      return true;
    }
    else {
      return false;
    }
  }

  /** Template name should be the name of the file*/
  public boolean isValidTemplateName() {
    // Strips the extension and requires PAF.NAME to be a suffix of what remains. "/tpl/X_acq.tsf"
    // therefore passes with PAF.NAME "X_acq", and also with "acq"; the directory part plays no
    // role.
    int index = tsfName_.lastIndexOf(".");
    String tmpName = tsfName_.substring(0, index);

    if ( (templateName_ != null) &&
        tmpName.endsWith(templateName_)) {
      return true;
    }
    return false;

  }

  public long getLastModified() {
    return lastModified_;
  }

  public void setTplKeyword(String name, String val) {
    tplKeywords_.put(name, val);
  }

  /**
   *  Return the keyword value associated with the keyword specified.
   */
  public String getTplKeywordValue(String name) {
    return (String) tplKeywords_.get(name);
  }

  public void setExecTime(int execTime) {
    execTime_ = execTime;
  }

  public int getExecTime() {
    return execTime_;
  }

  /**
   * Keywords are given without the "TPL." prefix and recorded that way. A null array means nothing
   * is required.
   */
  private void setMandatoryKeywordsMissing(String[] keywords) {
    for (int i = 0; keywords != null && i < keywords.length; i++) {

      // look at all the identifiers to build the missing keyword information
      // checking whether mandatory keyword present in the list
      // of identifiers
      boolean found = false;

      for (int j = 0; j < identifierList_.length; j++) {

        if (identifierList_[j].getIdentifier().equals( "TPL." + keywords[i])) {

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
   * Only keywords that are present without a value are recorded, under their full "TPL."
   * identifier; absent ones appear in mandatoryKeywordsMissing_ instead. At most one entry is
   * recorded per keyword.
   */
  private void setMandatoryValuesMissing(String[] values) {

    for (int i = 0; values != null && i < values.length; i++) {

      for (int j = 0; j < identifierList_.length; j++) {

        if (identifierList_[j].getIdentifier().equals( "TPL." + values[i]) &&
            !identifierList_[j].hasValue()) {

          mandatoryValuesMissing_.addElement(identifierList_[j].getIdentifier());

          break;

        }

      }

    }
  }

  /**
   * Whether the instrument supported by this template
   * is the same as the instrument for which this object
   * was instantiated.
   */
  private boolean isValidInstrument() {
    return isValidInstrument_;
  }

  private boolean isValidTemplateType() {

    boolean found = false;

    String tt = getTemplateType();

    if (tt != null && tt.length() > 0) {

      for (int i = 0;
           i < TemplateSignatureConstants.allowedTemplateTypes.length; i++) {

        // match up what has been entered with the allowable template types

        if ( (TemplateSignatureConstants.allowedTemplateTypes[i]).
            compareTo(tt) == 0) {

          found = true;
          break;
        }
      }

      return found;

    }
    else {
      return false;
    }
  }

  /**
   *  Valid types for PAF.TYPE:  "Template Signature" or "Template"
   */
  private boolean isValidFileType() {

    if (fileType_ != null && fileType_.length() > 0 &&
        (fileType_.equals("Template") || fileType_.equals("Template Signature"))) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Stores the keywords and values of the list of identifiers
   * and sets the execution time from TPL.EXECTIME.
   */
  private void setValuesFromIdentifierList() {

    String key = null;
    PafData paf = null;
    String value = null;
    String execTimeStr = null;

    for (int i = 0; i < this.identifierList_.length; i++) {
      paf = identifierList_[i];
      value = paf.getValue();
      key = paf.getIdentifier();
      // TPL.EXECTIME is kept only in execTime_, never in tplKeywords_, so
      // getTplKeywordValue("TPL.EXECTIME") returns null. An empty value or "computed" leaves
      // execTime_ unchanged (0 in a newly built object). A non-integer such as "12s" gives -1,
      // which getCriticalStatus treats as critical.
      if (key.equals("TPL.EXECTIME")) {
        execTimeStr = value;
        if (execTimeStr != null && execTimeStr.length() > 0 &&
            !execTimeStr.equals("computed")) {
          try {
            setExecTime(new Integer(execTimeStr).intValue());
          }
          catch (NumberFormatException e) {
            setExecTime( -1);
          }
        }
      }
      else {
        setTplKeyword(key, value);
      }
    }

    // acquisition templates may not have a computed execution time

    if (execTimeStr != null && execTimeStr.equals("computed")) {
      String tt = getTemplateType();

      if (tt != null && tt.equals("acquisition")) {

        execTime_ = -1;
      }
    }
  }

  public ParamMetaData[] getParamList() {
    return this.paramList_;
  }

  /**
   *  Returns the value of TPL.MODE
   */
  public String getMode() {
    return getTplKeywordValue("TPL.MODE");
  }

  /**
   *  Returns the value of TPL.INSTRUM
   */
  public String getInstrumentName() {
    return getTplKeywordValue("TPL.INSTRUM");
  }

  /**
   *  Returns the value of TPL.TYPE
   */
  public String getTemplateType() {
    return getTplKeywordValue("TPL.TYPE");
  }

  /**
   *  Returns the value of TPL.RESOURCES
   */
  public String getResources() {
    return getTplKeywordValue("TPL.RESOURCES");
  }

  /**
   *  Returns the value of PAF.NAME
   */
  public String getTemplateName() {
    return templateName_;
  }

  /**
   *  Returns the value of PAF.DESC
   */
  public String getTemplateDesc() {
    return templateDesc_;
  }

  /**
   *  Returns the value of TPL.VERSION
   */
  public String getVersion() {
    return getTplKeywordValue("TPL.VERSION");
  }

  /**
   * Validate that the parameter has all the correct fields set:
   * TPL.PARAMn.TYPE
   * TPL.PARAMn.RANGE, if a type exists, but is not file or boolean
   * TPL.PARAMn.DEFAULT
   * A parameter with a TPL.PARAMn.VALUE field needs none of the above.
   *
   * Return true if there are no critcal errors, and false otherwise
   */
  private boolean isValidParam(String paramaterName, Hashtable paramMetaData) {

    // inError stays true only while no error has been recorded, and true means the parameter can
    // be built. All three checks run before returning, so every missing field is reported at once.
    boolean inError = true;

    String type = paramaterName + "." + TemplateSignatureConstants.
        manadatoryParamKeywords[0];

    String range = paramaterName + "." + TemplateSignatureConstants.
        manadatoryParamKeywords[1];

    String defaultValue = paramaterName + "." + TemplateSignatureConstants.
        manadatoryParamKeywords[2];

    String value = paramaterName + "." + "VALUE";

    PafData personalityParamFile = (PafData) paramMetaData.get("TPL.PARAM");

    int lineNumber = personalityParamFile.getLineNumber();

    // A VALUE field fixes the parameter, so TYPE, RANGE and DEFAULT are not required. An empty
    // VALUE produces only a warning.
    if (paramMetaData.containsKey(value)) {

      PafData paf = (PafData) paramMetaData.get(value);

      if (!paf.hasValue()) {

        paramWarnings_.addElement("Warning Line (" + paf.getLineNumber() +
                                  ") : " +
                                  "Please enter value into .VALUE parameter");
      }

      // nothing more really to do here
      return true;
    }

    if (!paramMetaData.containsKey(type)) {

      paramErrors_.addElement("Error Line (" + lineNumber + ") : " +
                              "Please define a type for parameter " +
                              paramaterName);
      inError = false;
    }

    if (!paramMetaData.containsKey(defaultValue)) {

      paramErrors_.addElement("Error Line (" + lineNumber + ") : " +
                              "Please define a default value for this parameter " +
                              paramaterName);
      inError = false;
    }

    PafData typePaf = (PafData) paramMetaData.get(type);
    String typeName = typePaf == null ? null : typePaf.getValue();

    // RANGE is required only when a TYPE is present and is neither "boolean" nor "file". A missing
    // TYPE has already been reported above, so no range error is added in that case.
    if (typeName != null && (!typeName.equals("boolean") && !typeName.equals("file"))) {

      if (!paramMetaData.containsKey(range)) {

        paramErrors_.addElement("Error Line (" + lineNumber + ") : " +
                                "Please define a valid range for this parameter " +
                                paramaterName);
        inError = false;
      }
    }

    return inError;

  }

  /**
   *  Check that the paramter type is valid
   */
  private boolean isValidParamType(String parameterType) {

    boolean found = false;
    for (int i = 0; i < TemplateSignatureConstants.validParamTypes.length;
         i++) {

      if (TemplateSignatureConstants.validParamTypes[i].equals(parameterType)) {

        found = true;
        break;
      }
    }

    return found;

  }

  private String getValueFromInstrument(String value) {

    String rangeValue = null;

    // first find the instrument simple parameter, which will be the last token

    StringTokenizer tokenString = new StringTokenizer(value);

    // Only the last whitespace-separated token is looked up, e.g. "ISF A.B" asks the instrument
    // for "A.B" in the current TPL.MODE. A string with no tokens passes null.
    while (tokenString.hasMoreElements()) {
      rangeValue = (String) tokenString.nextToken();
    }

    rangeValue = instrument_.getInstrumentRange(rangeValue, getMode());

    return rangeValue;

  }

  private String initValueFromInst(ParamMetaData p, String value,
                                   PafData paf) {

    String instRange = getValueFromInstrument(value);

    p.getType();

    // An unresolved reference is an error only for displayed parameters and a warning for the
    // others. The null or empty result is still returned and stored by the caller.
    if (instRange == null) {

      if (p.isDisplay()) {

        paramErrors_.addElement("Error Line (" + paf.getLineNumber() + ") : " +
                                "No reference to " + value + " in instrument file");

      }
      else {

        paramWarnings_.addElement("Warning Line (" + paf.getLineNumber() +
                                  ") : " +
                                  "No reference to " + value + " in instrument file");

      }
    }
    else if (instRange.length() <= 0) {

      paramWarnings_.addElement("Warning Line (" + paf.getLineNumber() + ") : " +
                                "No value entered for " + value + " in instrument file");

    }

    return instRange;

  }

  /**
   *  Returns an instance of Parameter class matching the type.
   *  Returns null, if there is no type associated with the parameter
   *  or the type is invalid.
   */
  private ParamMetaData createParameter(String parameterName,
                                        Hashtable paramData) {

    ParamMetaData p = null;

    PafData paf = null;

    String typeValue = "";

    // A new Vector is created for each parameter instead of clearing the old one. createParameters
    // files these same Vector objects in paramErrorStatus_ and paramWarningStatus_, so clearing
    // them would empty the lists already stored under earlier parameter names.
    paramWarnings_ = new java.util.Vector();
    paramErrors_ = new java.util.Vector();

    PafData personalityParamFile = (PafData) paramData.get("TPL.PARAM");

    int lineNumber = personalityParamFile.getLineNumber();

    // validate that all parameter components are there
    // returns true if no critical errors

    if (!isValidParam(parameterName, paramData)) {
      // The errors from isValidParam stay in paramErrors_ and are filed under the parameter name
      // by createParameters, even though no parameter is built.
      return null;
    }

    // keywords and identifier used to construct the parameter

    String typeId = parameterName + "." + "TYPE";

    if (paramData.containsKey(typeId)) {

      paf = (PafData) paramData.get(typeId);

      if (!paf.hasValue()) {
        paramErrors_.addElement("Error Line (" + lineNumber + "): " +
                                "No value entered for parameter type");

        return null;
      }
      typeValue = paf.getValue();
    }

    // create the parameter if it's a valid parameter type
    if (isValidParamType(typeValue)) {

      // no checking here to make sure not null because this checking
      // was carried out in the isValidParam method ...
      p = new ParamMetaData(parameterName);

      p.setType(typeValue);

      // a VALUE field makes the parameter fixed

      String paramValueId = parameterName + "." + "VALUE";

      if (paramData.containsKey(paramValueId)) {

        paf = (PafData) paramData.get(paramValueId);

        String value = paf.getValue();

        // A value starting with "ISF" or "QUERY-INST" is replaced by the instrument's entry before
        // it is stored. RANGE and DEFAULT below follow the same rule.
        if (value.startsWith("ISF") ||
            value.startsWith("QUERY-INST")) {

          value = initValueFromInst(p, value, paf);

        }

        // A non-empty DEFAULT below sets only the default of a fixed parameter and does not
        // replace this value.
        p.setFixed(true);
        p.setValue(value);

      }

      // Set the hidden attribute if necessary

      String hiddenId = parameterName + "." + "HIDE";

      // HIDE is read before DEFAULT because the handling of an empty default depends on
      // isHidden(). Any value marks the keyword as present. The parameter is hidden only if the
      // value contains "OHS" in any case, e.g. "ohs".
      if (paramData.containsKey(hiddenId)) {

        paf = (PafData) paramData.get(hiddenId);

        if (paf.hasValue()) {

          p.setHiddenKeyword(true);

          String value = paf.getValue().toUpperCase();

          if (value.indexOf("OHS") != -1) {

            stdlog_.debug("Setting hidden to true");
            p.setHidden(true);

          }

        }

      }

      // all parameters should have a range field except for boolean and file

      String paramRangeId = parameterName + "." + "RANGE";

      String range = "";

      if (paramData.containsKey(paramRangeId)) {

        paf = (PafData) paramData.get(paramRangeId);

        if (paf.hasValue()) {

          range = paf.getValue();

          if (range.startsWith("ISF") ||
              range.startsWith("QUERY-INST")) {

            String instRange = initValueFromInst(p, range, paf);

            range = instRange;
          }

        }

      }

      p.setRange(range);

      // check for parameters whih need type number or integer ( or list of )
      // to have a range field that does not have the ...dotdotdot substring
      // in it ! rather the range should consist of one
      // or more white spaced separated integers

      if ( (typeValue.equals("number") ||
            typeValue.equals("numberlist") ||
            typeValue.equals("integer") ||
            typeValue.equals("intlist")) &&
          range != null && range.length() > 0) {

        // range is non-empty only when it came from the RANGE entry, so paf here is that entry and
        // the line number points to it. "1 2 3" passes and "1...10" is an error, but the parameter
        // is still returned.
        int index = range.indexOf("...");

        if (index != -1) {
          paramErrors_.addElement("Error line (" + paf.getLineNumber() + ") : " +
                                  "Illegal substring ... in range : " + range);
        }

      }

      // the default for a parameter should be defined
      // but can be empty

      String paramDefaultId = parameterName + "." + "DEFAULT";

      if (paramData.containsKey(paramDefaultId)) {

        paf = (PafData) paramData.get(paramDefaultId);

        String defaultValue = "";

        if (paf.hasValue()) {

          defaultValue = paf.getValue();

          if (defaultValue.startsWith("ISF") ||
              defaultValue.startsWith("QUERY-INST")) {

            String instValue = initValueFromInst(p, defaultValue, paf);

            defaultValue = instValue;

          }

          if (!p.isFixed()) {

            p.setValue(defaultValue);
          }

          p.setDefault(defaultValue);

        }
        else {

          // Make sure the default for the GS1.ALPHA and GS1.DELTA
          // coordinates is 0
          if (typeValue.equals("coord")) {

            if (parameterName.indexOf("GS1.ALPHA") == -1 &&
                parameterName.indexOf("GS1.DELTA") == -1) {

              p.setDefault("");
              if (!p.isFixed()) p.setValue("");

            }
            else {

              stdlog_.debug("Setting default for Guide star " + parameterName);

              p.setDefault("0");
              if (!p.isFixed()) p.setValue("0");

            }

          }
          else if (!p.isHidden()) {
            p.setDefault("NODEFAULT");
            if (!p.isFixed()) p.setValue("NODEFAULT");
          }
          else {
            p.setDefault("");
            if (!p.isFixed()) p.setValue("");
          }
        }

      }

      // A missing or empty MINIHELP produces a warning only for displayed parameters, and the mini
      // help stays unset.
      String paramMiniHelpId = parameterName + "." + "MINIHELP";

      if (paramData.containsKey(paramMiniHelpId)) {

        paf = (PafData) paramData.get(paramMiniHelpId);

        if (paf.hasValue()) {

          p.setMiniHelp(paf.getValue());

        }
        else if (p.isDisplay()) {

          paramWarnings_.addElement("Warning Line (" + paf.getLineNumber() +
                                    ") : " +
                                    "No mini help entered for " +
                                    p.getParameterName());
        }

      }
      else {

        if (p.isDisplay()) {

          paramWarnings_.addElement("Warning Line (" + lineNumber + ") : " +
                                    "No mini help for parameter " +
                                    p.getParameterName());
        }

      }

      // set the parameter label

      String paramLabelId = parameterName + "." + "LABEL";

      // An empty or missing LABEL falls back to the parameter name. Only a missing one is warned
      // about, and only for displayed parameters.
      if (paramData.containsKey(paramLabelId)) {
        paf = (PafData) paramData.get(paramLabelId);
        if (paf.hasValue()) {
          p.setLabel(paf.getValue());
        }
        else
        {
          p.setLabel(parameterName);
        }
      }
      else {

        if (p.isDisplay()) {

          paramWarnings_.addElement("Warning Line (" + lineNumber + ") : " +
                                    "No label for parameter " +
                                    p.getParameterName());

        }

        // for instance if labels have not been set
        // simply use the parameterName

        p.setLabel(parameterName);

      }

    }
    else {
      // With an unknown type the method returns null, because p is never created.
      paramErrors_.addElement("Error Line (" + lineNumber + ") : " +
                              "Invalid parameter tpye " + typeValue);

    }

    return p;

  }

  private void initunLinkedParamData(Hashtable paramNameList) {

    java.util.Vector unLinkedParamData = new java.util.Vector();

    for (int i = 0; i < identifierList_.length; i++) {

      String id = identifierList_[i].getIdentifier();

      if (id.indexOf(".") != -1) {
        String firstKeyword = id.substring(0, id.indexOf("."));

        // only process if the first keyword is a valid parameter keyword
        if (Parameter.validParamKeyword(firstKeyword)) {
          // The parameter name is everything before the last dot, e.g. "A.B.TYPE" belongs to
          // "A.B". Names rejected in createParameters are not keys of paramNameList, so any of
          // their fields that pass the prefix test are reported here as well.
          String paramName = id.substring(0, id.lastIndexOf("."));
          if (paramName != null &&
              !paramNameList.containsKey(paramName)) {

            unLinkedParamData.addElement(identifierList_[i]);

          }

        }
      }
    }

    // Replaces any earlier list, so repeated calls do not accumulate entries.
    unLinkedParamData_ = new PafData[unLinkedParamData.size()];

    unLinkedParamData.copyInto(unLinkedParamData_);

  }

  /**
   * Constructs the list of parameters from the TPL.PARAM entries in the
   * list of identifiers. Parameter names without a valid prefix are
   * recorded as invalid, repeated names as duplicates.
   */
  private void createParameters(boolean checkValidParam) {

    String id = null;

    String value = null;

    int size = identifierList_.length;

    // the identifiers belonging to each parameter name

    Hashtable initialParamList = new Hashtable();

    Vector paramNameList = new Vector();

    Vector duplicateNameList = new Vector();

    java.util.Vector invalidParamKeywords = new java.util.Vector();

    for (int i = 0; i < size; i++) {

      id = identifierList_[i].getIdentifier();

      // check whether this is a personality parameter setter
      // and get the value

      if (id.equals("TPL.PARAM")) {
        value = identifierList_[i].getValue();

        // A parameter name needs at least one dot. For a value "A.B" the part checked against
        // ParamMetaData.validParamKeyword is "A".
        if (value.indexOf('.') == -1) {
          invalidParamKeywords.addElement(identifierList_[i]);
        }
        else if (checkValidParam &&
                 !ParamMetaData.validParamKeyword(value.substring(0,
                     value.indexOf('.')))) {

          invalidParamKeywords.addElement(identifierList_[i]);
        }
        // check if occurred before, otherwise initialise the entry
        else if (!initialParamList.containsKey(value)) {
          initialParamList.put(value, new Hashtable());
          paramNameList.addElement(value);
        }
        else {
          // Only the first TPL.PARAM with a given name gets a parameter table. Later ones are
          // listed as duplicates, which getCriticalStatus treats as critical.
          duplicateNameList.addElement(identifierList_[i].getValue());
        }
      }
    }

    setParamData(initialParamList);

    // now find personality parameters that are not associated
    // with the hashtable entries

    initunLinkedParamData(initialParamList);

    // now cycle through the entries in the above hashtables
    // to build the individual parameters

    // so the order is preserved ..
    java.util.Vector paramList = new java.util.Vector();

    // Walks paramNameList rather than the Hashtable, so parameters keep the order of their
    // TPL.PARAM lines; Hashtable enumeration order is unspecified.
    for (int i = 0; i < paramNameList.size(); i++) {

      String paramName = (String) paramNameList.elementAt(i);

      // get all the associated personality information
      Hashtable paramMeta = (Hashtable) initialParamList.get(paramName);

      ParamMetaData p = createParameter(paramName, paramMeta);

      if (p != null) {
        paramList.addElement(p);
      }

      // bring out the errors and the warnings into a common hash table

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

  // helper methods for printint out the structure

  private String getWarningString(String paramName) {
    java.util.Vector warningList = null;
    StringBuffer buffer = new StringBuffer();

    if (paramWarningStatus_.containsKey(paramName)) {
      warningList = (Vector) paramWarningStatus_.get(paramName);
      for (int l = 0; l < warningList.size(); l++) {

        buffer.append( ( (String) warningList.elementAt(l)) + "\n");

      }

    }

    return buffer.toString();

  }

  private String getUnLinkedString() {

    StringBuffer buffer = new StringBuffer();

    for (int i = 0; i < unLinkedParamData_.length; i++) {

      PafData paf = (PafData) unLinkedParamData_[i];

      buffer.append("Warning Line (" + paf.getLineNumber() + ") : " +
                    paf.getIdentifier() +
                    " should have an associated TPL.PARAM\n");

    }

    return buffer.toString();

  }

  /**
   * Method generating english information on the errors found in this file.
   * In the event of the template getting a critical error return a string
   * specifying where the error went wrong
   */
  public String toEngString() {

    // Shows only the file name. lastIndexOf returns -1 when there is no separator, so the +1 keeps
    // the whole name.
    int slashPos = tsfName_.lastIndexOf(File.separator) + 1;
    String tsfFile = tsfName_.substring(slashPos);

    StringBuffer buffer = new StringBuffer();

    buffer.append(
        "Processing template signature file: " + tsfFile + "\n");

    // The critical branch lists every problem found, not only the first one at which
    // getCriticalStatus stopped.
    if (!getCriticalStatus()) {

      buffer.append("No critical errors found in this file\n");

      if (getWarningStatus()) {

        buffer.append("Warning(s) have been found in this file\n");

      }
      else {

        buffer.append("No warnings have been found in this file\n");

      }

      // print out all the warnings but ensure that no warnings
      // for particular parameters are printed out and it has an error

      if (this.paramWarningStatus_.size() > 0) {

        Enumeration keys = paramWarningStatus_.keys();

        while (keys.hasMoreElements()) {

          String paramName = (String) keys.nextElement();

          if (!paramErrorStatus_.containsKey(paramName)) {
            buffer.append(getWarningString(paramName));
          }

        }

      }

      buffer.append(getUnLinkedString());
      buffer.append("Finished processing template " + this.templateName_ +
                    "\n");

      return buffer.toString();

    }

    // otherwise a critical error

    buffer.append("A critical error has been found:\n");

    if (compileErrorMsg_ != null) {
      buffer.append(compileErrorMsg_ + "\n");
    }

    // check for duplicate parameter names
    if (duplicateNameList_ != null) {
      for (int i = 0; i < duplicateNameList_.length; i++) {
        buffer.
            append("Duplicate Parameter found " + duplicateNameList_[i] + "\n");
      }
    }

    if (this.pafLinesMissing_.length > 0) {

      for (int i = 0; i < pafLinesMissing_.length; i++) {

        buffer.append("Mandatory Paf keyword missing " + pafLinesMissing_[i] +
                      "\n");

      }

    }

    if (invalidParamKeywords_.length > 0) {
      for (int i = 0; i < invalidParamKeywords_.length; i++) {

        buffer.append("Incorrect parameter prefix at linenumber " +
                      invalidParamKeywords_[i].getLineNumber() + "\n");
      }

    }

    if (!isValidTemplateName()) {

      buffer.append("Set PAF.NAME to the name of the file\n");
    }

    if (mandatoryKeywordsMissing_.size() > 0) {

      for (int i = 0; i < mandatoryKeywordsMissing_.size(); i++) {

        buffer.append("Mandatory keyword missing " +
                      (String) (mandatoryKeywordsMissing_.elementAt(i)) + "\n");
      }

    }

    if (mandatoryValuesMissing_.size() > 0) {

      for (int i = 0; i < mandatoryValuesMissing_.size(); i++) {

        buffer.append("Mandatory value missing for keyword " +
                      (String) (mandatoryValuesMissing_.elementAt(i)) + "\n");

      }

    }

    if (!isValidFileType()) {

      buffer.append("Set PAF.TYPE to Template\n");
    }

    String tt = getTemplateType();
    if (!isValidTemplateType()) {

      if (tt != null && tt.length() > 0) {

        buffer.append("Invalid Template Type in TPL.TYPE " + tt + "\n");
      }
      else {
        buffer.append("TPL.PARAM value not set\n");
      }
    }

    if (tt != null && tt.equals("acquisition") && this.execTime_ == -1) {

      buffer.append(
          "Enter an integer value into the TPL.EXECTIME value in the acquisition .tsf file\n");
      buffer.append(
          "Acquisition template cannot have computed value in TPL.EXECTIME\n");

    }

    if (!isValidInstrument()) {

      if (getInstrumentName() == null) {

        buffer.append("No instrument specified for this template in TPL.INSTRUM\n");

      }
      else {

        buffer.append("Template refers to an invalid instrument " +
                      getInstrumentName() + " in TPL.INSTRUM" + "\n");
      }

    }

    if (paramErrorStatus_.size() > 0) {

      // Hashtable enumeration order is unspecified, so parameter errors are not printed in file
      // order. Each parameter's warnings follow its errors.
      Enumeration keys = paramErrorStatus_.keys();

      while (keys.hasMoreElements()) {

        String paramName = (String) keys.nextElement();

        Vector errList = (Vector) paramErrorStatus_.get(paramName);

        for (int j = 0; j < errList.size(); j++) {

          buffer.append( ( (String) errList.elementAt(j)) + "\n");

        }

        buffer.append(getWarningString(paramName));

      }

    }

    return buffer.toString();
  }

  private void setParamData(Hashtable paramData) {

    PafData[] tmplPafList = null;

    // for each entry in the parameteer data

    Enumeration keys = paramData.keys();

    while (keys.hasMoreElements()) {
      String paramName = (String) keys.nextElement();

      Hashtable paramMetaData = (Hashtable) paramData.get(paramName);

      // Stored first so that isValidParam and createParameter can take the line number from
      // "TPL.PARAM". It is never null here, since every key came from the value of a TPL.PARAM
      // entry. For a repeated name it is the first occurrence.
      paramMetaData.put("TPL.PARAM", this.getPafDataForParamName(paramName));

      for (int i = 0; i < identifierList_.length; i++) {
        String id = identifierList_[i].getIdentifier();
        // Matching is by substring, so the table for "A.B1" also collects "A.B10.TYPE". The extra
        // entries do no harm, because isValidParam and createParameter read only exact keys such
        // as name + ".TYPE".
        if (id.indexOf(paramName) != -1) {
          paramMetaData.put(id, identifierList_[i]);
        }
      }
    }

  } // end of setParamData

  /**
   * Returns the first TPL.PARAM entry whose value equals this name, or null if there is none.
   */
  private PafData getPafDataForParamName(String paramName) {

    for (int i = 0; i < identifierList_.length; i++) {
      if (identifierList_[i].getIdentifier().equals("TPL.PARAM") &&
          paramName.equals(identifierList_[i].getValue())) {
        return identifierList_[i];
      }
    }

    return null;

  }

  public PafData[] getIdentifierList() {
    return identifierList_;
  }

  /**
   * Loads a class by name, turning ClassNotFoundException into the unchecked NoClassDefFoundError.
   */
  static Class class$(String className) {
      try{ return Class.forName(className) ; }
      catch( ClassNotFoundException e ) { throw new NoClassDefFoundError(e.getMessage()); }
    }

} // end of class
