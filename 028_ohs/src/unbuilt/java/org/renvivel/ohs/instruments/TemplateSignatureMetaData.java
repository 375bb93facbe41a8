/*
 * Checks one template signature file and keeps the result. PafFile parses the file, and the
 * constructor stops early on a compile error or on missing PAF lines. Otherwise it stores the TPL
 * keywords, checks the mandatory keywords and values and the instrument name, and builds a
 * ParamMetaData for each TPL.PARAM entry when the instrument and template name are valid. Each
 * parameter's error and warning strings go into tables keyed by parameter name. getCriticalStatus
 * and getWarningStatus read all the recorded state, and toEngString turns it into a readable
 * report.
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

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.PafData;
import org.renvivel.ohs.core.utilities.PafFile;

/**
 * Only the non-transient fields survive serialization; a deserialized instance keeps the keywords,
 * parameters and times but none of the diagnostics.
 */
public class TemplateSignatureMetaData implements Serializable{
  
/////////////////////////////////////////////////////////////////////////////////////////////////////////
// S T A T I C ////////////////////////////////////////////////////////////////////////////////////

static final long serialVersionUID = -9032502422738435508L;
static final String id_TemplateSignatureMetaData = "$Id: TemplateSignatureMetaData.java,v 1.55 2005/03/21 13:29:42 jdoe Exp $"; 
private static Logger stdlog_ = Logger.getLogger(TemplateSignatureMetaData.class);
  
/////////////////////////////////////////////////////////////////////////////////////////////////////////
// M E M B E R /////////////////////////////////////////////////////////////////////////////////////
  
   private transient String[] duplicateNameList_                 = new String[0];
   /**
    * Used to compare TPL.INSTRUM with the instrument's own name and to resolve ISF and QUERY-INST
    * references in getValueFromInstrument.
    */
   private transient Instrument instrument_;
   
   /**
    * Holds every identifier except TPL.EXECTIME, mapped to its value, including the parameter
    * keywords; a repeated identifier keeps the last value read.
    */
   private Hashtable tplKeywords_                = new Hashtable();
   private String templateName_;
   private String templateDesc_;
   private String tsfName_;
   /**
    * Stays null unless createParameters ran, which needs a valid instrument and template name.
    */
   private ParamMetaData[] paramList_;
   /**
    * Transient, like the other diagnostic fields, so a deserialized instance holds null here: Java
    * does not rerun field initializers for a Serializable class.
    */
   private transient Vector mandatoryKeywordsMissing_  = new Vector();
   private transient Vector mandatoryValuesMissing_    = new Vector();
   /**
    * Maps a parameter name to the Vector of its error strings; any entry makes the template
    * critical.
    */
   private transient Hashtable paramErrorStatus_       = new Hashtable();
   private transient Hashtable paramWarningStatus_     = new Hashtable();
   /**
    * Replaced by a new Vector at the start of each createParameter call, so each Vector filed in
    * the status tables belongs to one parameter only.
    */
   private transient Vector paramErrors_               = new Vector();
   private transient Vector paramWarnings_             = new Vector();
   private transient String fileType_;
   /**
    * Filled only when PafFile reports the file is not a PAF file; any entry is critical.
    */
   private transient String[] pafLinesMissing_              = new String[0];
   /**
    * Identifiers that look like parameter keywords but belong to no declared TPL.PARAM name;
    * reported as warnings only.
    */
   private transient PafData[] unLinkedParamData_             = new PafData[0];
   private transient PafData[] invalidParamKeywords_            = new PafData[0];
   /**
    * Read even when parsing fails; File.lastModified gives 0 when the file does not exist.
    */
   private long lastModified_;
   /**
    * Stays 0 when TPL.EXECTIME is absent, empty or "computed"; -1 marks a non-integer value or a
    * computed time on an acquisition template, and -1 counts as critical.
    */
   private int execTime_;
   private transient String compileErrorMsg_; 
   /**
    * Starts true, so an early constructor return leaves the instrument counted as valid.
    */
   private transient boolean isValidInstrument_                   = true;



   /**
    * All parsed entries of the file in file order; each keyword check below scans this array.
    */
   private PafData[] identifierList_                   = new PafData[0];
        
   final public String SPACES = "      ";
      
/////////////////////////////////////////////////////////////////////////////////////////////////////////
// M E T H O D S ////////////////////////////////////////////////////////////////////////////////////
  
    
  //////////////////////////////////////////////////////////////////////////////////////////////////
  // C O N S T R U C T O R ////////////////////////////////////////////////////////////////////////////
 
  public TemplateSignatureMetaData(String tsfName, Instrument instrument)  throws IOException{
    // Uses the default mandatory lists and turns on the parameter prefix check.
    this(tsfName,
         instrument,
         TemplateSignatureConstants.mandatoryTemplateKeywords,
         TemplateSignatureConstants.mandatoryTemplateValues,
         true);
  }

 
  /**
   * createParams is passed on to createParameters, where it decides whether each TPL.PARAM prefix
   * must pass ParamMetaData.validParamKeyword.
   */
  public TemplateSignatureMetaData(String tsfName, 
                                   Instrument instrument, 
                                   String[] mandatoryKeywords, 
                                   String[] mandatoryValues, 
                                   boolean createParams) throws IOException{

    
 
      instrument_ = instrument;

      tsfName_ = tsfName;
      
      PafFile file = new PafFile(tsfName);
      
      lastModified_ = new File(tsfName).lastModified();
      
     
      // Returning here leaves templateName_ null and the keyword table empty; compileErrorMsg_
      // alone then decides the critical status.
      if(file.compileError()){
         compileErrorMsg_ = file.getCompileErrorMsg();
         return;
      }
      if(!file.isPafFile()){
         pafLinesMissing_ = file.getPafLinesMissing();
         return;
      }
      
      // The order matters from here on: the keyword table must be filled before getInstrumentName
      // and getTemplateType can return anything.
      identifierList_ = file.getIdentifierList();
      templateName_ = file.getPafName();
      templateDesc_ = file.getPafDescription();
      fileType_     = file.getPafType();
      setValuesFromIdentifierList();      
      setMandatoryKeywordsMissing(mandatoryKeywords);
      setMandatoryValuesMissing(mandatoryValues);
      // A missing TPL.INSTRUM and a name that differs from the instrument's both make the template
      // invalid.
      String instName  = getInstrumentName();
      if((instName==null)||(!instName.equals(instrument.getInstrumentName())))
          isValidInstrument_ = false;
         
         
      // When either check fails, paramList_ stays null and the parameter error, duplicate and
      // unlinked lists stay empty.
      if(isValidInstrument() && isValidTemplateName()){
         createParameters(createParams);
      } 
  }
    
    
    /**
     * Prints the throwable's stack trace into a StringWriter and returns the captured text.
     */
    public static String getStack(Throwable t){
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.close();
        return sw.toString();
    }

  /**
   * Runs the checks in a fixed order and returns true at the first one that fails, logging a
   * numbered debug tag from 01 to 12 that shows which check fired.
   */
  public boolean getCriticalStatus(){
      Throwable t = new Throwable();
      getStack(t);
      
    if(compileErrorMsg_!=null && compileErrorMsg_.length()>0){
      stdlog_.debug("CLASS TemplateSignatureMetaData - getCriticalStatus: 01");
      return true;
    }
    if(pafLinesMissing_.length>0){
      stdlog_.debug("CLASS TemplateSignatureMetaData - getCriticalStatus: 02");
      return true;
    }



    if(!isValidInstrument()){
      stdlog_.debug("CLASS TemplateSignatureMetaData - getCriticalStatus: 03");
      return true;
    }
    if(mandatoryKeywordsMissing_.size()>0){
      stdlog_.debug("CLASS TemplateSignatureMetaData - getCriticalStatus: 04");
      return true;
    }
    if((mandatoryValuesMissing_.size())>0){
      stdlog_.debug("CLASS TemplateSignatureMetaData - getCriticalStatus: 05");
      return true;
    }
    if(paramErrorStatus_.size()>0){
      stdlog_.debug("CLASS TemplateSignatureMetaData - getCriticalStatus: 06");
      return true;
    }
    if(invalidParamKeywords_.length>0){
      stdlog_.debug("CLASS TemplateSignatureMetaData - getCriticalStatus: 07");
      return true;
    }
    if(!isValidTemplateType()){
      stdlog_.debug("CLASS TemplateSignatureMetaData - getCriticalStatus: 08");
      return true;
    }
    if(!isValidFileType()){
      stdlog_.debug("CLASS TemplateSignatureMetaData - getCriticalStatus: 09");
      return true;
    }
    if(!isValidTemplateName()){
      stdlog_.debug("CLASS TemplateSignatureMetaData - getCriticalStatus: 10");
      return true;
    }
    // Only the -1 marker is critical; the default 0 for a missing TPL.EXECTIME passes.
    if(execTime_==-1){
      stdlog_.debug("CLASS TemplateSignatureMetaData - getCriticalStatus: 11");
      return true;
    }
    if(duplicateNameList_.length>0){
      stdlog_.debug("CLASS TemplateSignatureMetaData - getCriticalStatus: 12");
      return true;
    }
       

    return false;
    
  }
  
  
  /**
   * Reads only per-parameter warnings and unlinked keywords; it ignores the critical checks.
   */
  public boolean getWarningStatus(){
    if((paramWarningStatus_.size()>0)
      || (unLinkedParamData_.length >0)){
      return true;
    }

    return false;
  }
  
  /**
   * tsfName_ must contain a '.', since a -1 index makes substring throw. Example:
   * "/a/b/MY_acq.tsf" is cut to "/a/b/MY_acq", and PAF name "MY_acq" matches because the test is
   * endsWith.
   */
  public boolean isValidTemplateName(){
      //Get name of file without the extension
     int seperator = tsfName_.lastIndexOf(".");
     String tsfWithoutExtension = tsfName_.substring(0,seperator);

      if(templateName_ == null) return false;
      if(tsfWithoutExtension. endsWith(templateName_))
              return true;
      return false;
  }
  
  public long getLastModified(){
      return lastModified_;
  }
  
  public void setTplKeyword(String key, String value ){
    tplKeywords_.put(key,value);
  }
  
     
  /**
   * Returns null for a key that was never stored.
   */
  public String getTplKeywordValue(String key){
    return (String)tplKeywords_.get(key);
  }

  public void setExecTime(int execTime){
    execTime_ = execTime;
  }
  
  public int getExecTime(){
    return execTime_;
  }
  
  
  
  
  /**
   * Records the bare keyword, without the "TPL." prefix, for each mandatory keyword that has no
   * "TPL."+keyword identifier; a null array records nothing.
   */
  private void setMandatoryKeywordsMissing(String[] mandatoryKeywords){
      for(int i=0;
          (mandatoryKeywords!=null)&&(i<mandatoryKeywords.length);
          i++){
          boolean match = false;
          for(int j=0;j<identifierList_.length;j++){
              if(identifierList_[j].getIdentifier().equals("TPL."+mandatoryKeywords[i])){
                  match =true;
                  break;
              }
          }
          if(!match){
              mandatoryKeywordsMissing_.addElement(mandatoryKeywords[i]);
          }
      }
  }
  
  /**
   * Records the full identifier, such as "TPL.X", once for each keyword that has an entry without
   * a value; keywords that are absent entirely are left to setMandatoryKeywordsMissing.
   */
  private void setMandatoryValuesMissing(String[] keywords){
      for(int i=0;(keywords!=null)&&(i<keywords.length);i++){
          for(int j=0;j<identifierList_.length;j++){
             if(identifierList_[j].getIdentifier().equals("TPL."+keywords[i]) && !identifierList_[j].hasValue()){
                 mandatoryValuesMissing_.addElement(identifierList_[j].getIdentifier());
                 break;
             }
          }
      }
  }
  
  
 
 private boolean isValidInstrument(){
    return isValidInstrument_;
 }
   
  
  /**
   * Needs an exact, case-sensitive match of TPL.TYPE against allowedTemplateTypes; null or empty
   * is invalid.
   */
  private boolean isValidTemplateType(){
    boolean isValid = false;
    String templateType = getTemplateType();
    
    
    if((templateType==null)||(templateType.length()<=0)) return isValid;
    
    for(int i=0;i<TemplateSignatureConstants.allowedTemplateTypes.length;i++){
      if(TemplateSignatureConstants.allowedTemplateTypes[i].compareTo(templateType)==0){
        isValid = true;
        break;
      }
    }
    
    return isValid;
  }

  /**
   * The PAF type must equal "Template" or "Template Signature" exactly.
   */
  private boolean isValidFileType(){
     boolean valid = false;
     if((fileType_==null) || (fileType_.length()<=0))
         return valid;

     if(fileType_.equals("Template") || fileType_.equals("Template Signature"))
        valid=true;

     return valid;
  }

  
  /**
   * Splits the identifiers into the keyword table and the exec time. Examples: "120" gives 120;
   * "abc" gives -1; "computed" leaves the field alone unless the template type is acquisition.
   */
  private void setValuesFromIdentifierList(){
    String key;
    String execTime = null;
    
    PafData data;
       
    for(int i=0;i<identifierList_.length;i++){

      data = identifierList_[i];
      key = data.getIdentifier();
      
    
     
      if(key.equals("TPL.EXECTIME")) {
         execTime = data.getValue();
         if((execTime!=null)&&(execTime.length()>0)
                     &&(!execTime.equals("computed"))) {   // allowed but cannot be put in simple int field
           try{                        //if execTime is other than "computed"
             // new Integer throws NumberFormatException for text such as "12.5", and that maps to
             // the -1 marker.
             setExecTime(new Integer(execTime).intValue());
           }
           catch(NumberFormatException e){
              setExecTime(-1);
           }
         
         }
      } 
      
        
      else
         setTplKeyword(key,data.getValue());
    }
    
    // Runs after the loop so that TPL.TYPE is in the table wherever it appears in the file;
    // execTime here holds the last TPL.EXECTIME value seen.
    if((execTime!=null) && (execTime.equals("computed"))){
        String type = getTemplateType();
        if(type!=null && type.equals("acquisition"))
           execTime_ = -1;                      // error - acquisition templates cannot have a computed exec time


    }
    
  }
  
  /**
   * Returns null when parameters were not built.
   */
  public ParamMetaData[] getParamList(){
    return paramList_;
  }
  
  
  /**
   * getValueFromInstrument passes this mode to the instrument's range lookup.
   */
  public String getMode(){
    return getTplKeywordValue("TPL.MODE");
  }
  
  public String getInstrumentName(){
    return getTplKeywordValue("TPL.INSTRUM");
  }
  
  public String getTemplateType(){
    return getTplKeywordValue("TPL.TYPE");
  }
  public String getResources(){
    return getTplKeywordValue("TPL.RESOURCES");
  }
  
  public String getTemplateName(){
    return templateName_;
  }
  
  public String getTemplateDesc(){
    return templateDesc_;
  }
  
  public String getVersion(){
    return getTplKeywordValue("TPL.VERSION");
  }
  
  /**
   * A parameter with a .VALUE entry is accepted at once, with only a warning when the value is
   * empty. Otherwise the three keywords built from manadatoryParamKeywords are checked, and each
   * missing one adds an error to paramErrors_.
   */
  private boolean isValidParam(String paramName, Hashtable paramData){
  
    boolean isValid     = true;
    String type         = paramName+"."+TemplateSignatureConstants.manadatoryParamKeywords[0];
    String range        = paramName+"."+TemplateSignatureConstants.manadatoryParamKeywords[1];
    String _default     = paramName+"."+TemplateSignatureConstants.manadatoryParamKeywords[2];
    String value        = paramName+"."+"VALUE";
    PafData data;
    
    
    // Never null here: setParamData stores the declaring TPL.PARAM entry for every name, and every
    // name comes from a TPL.PARAM value.
    int lineNumber = ((PafData)paramData.get("TPL.PARAM")).getLineNumber();
    
    if(paramData.containsKey(value)){       // if value keyword
       data = (PafData)paramData.get(value);
       if(!data.hasValue()){
         paramWarnings_.addElement
            ("Warning Line ("+data.getLineNumber()+") : "
                            +"Please enter value into .VALUE parameter");
       }
     return true;
    }
     
    if(!paramData.containsKey(type)){
      paramErrors_.addElement("Error Line ("+lineNumber+") : "+
                  "Please define a type for parameter "+paramName);
      isValid = false;
    }
    if(!paramData.containsKey(_default)){
      paramErrors_.addElement("Error Line ("+lineNumber+") : "+
                  "Please define a default value for this parameter "+paramName); 
      isValid = false;
    }
    // boolean and file parameters need no range
    PafData typeData = (PafData)paramData.get(type);
    String typeValue = (typeData!=null) ? typeData.getValue() : null;
    // The range is needed unless the type value is "boolean" or "file"; a missing or valueless
    // type still needs a range.
    if( ((typeValue==null) || ((! typeValue.equals("boolean")) && ( !typeValue.equals("file")))) && !paramData.containsKey(range)){
      paramErrors_.addElement("Error Line ("+lineNumber+") : "+
                  "Please define a valid range for this parameter "+paramName);
      isValid = false;
    }
    
    return isValid;
  }
  
  /**
   * Exact string match against validParamTypes; an empty type matches only if that list contains
   * "".
   */
  private boolean isValidParamType(String datatype){
    boolean isValid = false;
    for(int i=0;i<TemplateSignatureConstants.validParamTypes.length; i++)
      if(TemplateSignatureConstants.validParamTypes[i].equals(datatype)){
        isValid = true;
        break;
      }
    return isValid;
  }
   
  /**
   * The last whitespace-separated token is the keyword. For example, "ISF SOME.KEY" looks up
   * "SOME.KEY" for the current TPL.MODE.
   */
  private String getValueFromInstrument(String isfString){
      StringTokenizer tokenizer     = new StringTokenizer(isfString);
      String keyword                = null;
      while(tokenizer.hasMoreElements()){
          keyword = tokenizer.nextToken();
      }
      String value = instrument_.getInstrumentRange(keyword,getMode());
      return value;
  }
  
  /**
   * A null lookup result is an error when the parameter is displayed and a warning otherwise; an
   * empty result is a warning. The raw result, possibly null, is returned for storing.
   */
  private String initValueFromInst(ParamMetaData pmd,String isfString, PafData data){
      String isfValue =  getValueFromInstrument(isfString);
      pmd.getType();

      
      if(isfValue==null)  {
          if(pmd.isDisplay())
              paramErrors_.addElement("Error Line ("+data.getLineNumber()+") : "
                                +"No reference to "+isfString+" in instrument file");
          else
              paramWarnings_.addElement("Warning Line ("+data.getLineNumber()+") : "
                                +"No reference to "+isfString+" in instrument file");

      }
      else if (isfValue.length()<=0){
              paramWarnings_.addElement("Warning Line ("+data.getLineNumber()+") : "
                                +"No value entered for "+isfString+" in instrument file");

      }
      return isfValue;
  }
  
  /**
   * Builds one parameter from its keyword table. .VALUE fixes the value, and .DEFAULT then sets
   * the value only when it is not fixed. Returns null when validation fails, when the type is
   * empty or unknown, or when TYPE has no value; the errors for each case stay in paramErrors_.
   */
  private ParamMetaData createParameter(String paramName, Hashtable paramData){
  
    ParamMetaData param             = null;

    PafData data                    = null;
    String key, value, type         ="";
    
    // createParameters reads these two vectors right after this call returns.
    paramWarnings_                  = new Vector();
    paramErrors_                    = new Vector();
    
    int lineNumber = ((PafData)paramData.get("TPL.PARAM")).getLineNumber();
    if(isValidParam(paramName, paramData)){
      key = paramName+".TYPE";
      if(paramData.containsKey(key)){
        data = (PafData)paramData.get(key);
       
        if(!data.hasValue()){
           paramErrors_.addElement("Error Line ("+lineNumber+"): "+
                                   "No value entered for parameter type");
           return null;
        }
        // With no TYPE keyword, which isValidParam allows only for .VALUE parameters, type stays
        // "".
        type = data.getValue();
      } 
      if(isValidParamType(type)){
          param = new ParamMetaData(paramName);
          param.setType(type);
          
          // process value

          value = paramName+".VALUE";
          if (paramData.containsKey(value)){
          data = (PafData)paramData.get(value);
          value = data.getValue();
          // Values with an instrument prefix are swapped for the instrument's value, which may be
          // null.
          if(value.startsWith("ISF") || value.startsWith("QUERY-INST"))
              value = initValueFromInst(param, value,data);

           // Marking the parameter fixed stops the DEFAULT step below from overwriting this value.
           param.setFixed(true);
           param.setValue(value);
        }
      // STARTING PROCESSING HIDE KEYWORD; This should be done before any processing of range/default parameters
      // Any value in HIDE sets the hidden keyword flag;
      // if the value contains OHS, the parameter is also hidden

         key = paramName+".HIDE";
         if(paramData.containsKey(key)){
            data = (PafData)paramData.get(key);
            if(data.hasValue()){
               param.setHiddenKeyword(true);
               // The match ignores case, so "ohs" also hides the parameter; any other non-empty
               // text only sets the hidden-keyword flag.
               String reference = (data.getValue()).toUpperCase();
               if(reference.indexOf("OHS")!=-1){
                   stdlog_.debug("Setting hidden to true");
                   param.setHidden(true);
               }
           }
        }
           
      // END PROCESSING HIDE KEYWORD

         
        String range = paramName+".RANGE";

        // Stays "" when RANGE is absent or empty; an instrument lookup can turn it into null.
        String rangeString = "";
        if(paramData.containsKey(range)){   // if range keyword

           data = (PafData)paramData.get(range);

           if(data.hasValue()){
              rangeString = data.getValue();
              if(rangeString.startsWith("ISF") || rangeString.startsWith("QUERY-INST"))
                   rangeString = initValueFromInst(param, rangeString,data);
                       
           }
                                        
        }
        param.setRange(rangeString);
        if(    (type.equals("number")||type.equals("numberlist")||type.equals("integer")||type.equals("intlist")) 
            && (rangeString!=null)
            && (rangeString.length()>0)
            && (rangeString.indexOf("...")!=-1)  ) {
              // Here data is always the RANGE entry, since rangeString can be non-empty only after
              // it was read; the parameter is still returned despite this error.
              paramErrors_.addElement("Error line (" + data.getLineNumber() + ") : " 
                                       + "Illegal substring ... in range : " + rangeString);

        }
         
        key = paramName+".DEFAULT";

        if (paramData.containsKey(key)){    // if default keyword

           data = (PafData)paramData.get(key);
           String dValue = "";
           if(data.hasValue()){
             dValue = data.getValue();
             if(dValue.startsWith("ISF") || dValue.startsWith("QUERY-INST"))
                 dValue = initValueFromInst(param, dValue,data);
             
             if(!param.isFixed())
                param.setValue(dValue);
             param.setDefault(dValue);
           }
           else {
             if (type.equals("coord")) {
              if (paramName.indexOf("GS1.ALPHA") != -1 || paramName.indexOf("GS1.DELTA") !=-1) {
               stdlog_.debug("Setting default for Guide star " +paramName);
               param.setDefault("0");
               if(!param.isFixed()) param.setValue("0");
              }
              else {
               param.setDefault("");
               if(!param.isFixed()) param.setValue("");
              }
             } else if (! param.isHidden()) {
                   param.setDefault("NODEFAULT");
                   if(!param.isFixed()) param.setValue("NODEFAULT");
             } else {
               param.setDefault("");
               if(!param.isFixed()) param.setValue("");
             }
           }
        }
        


         
        key = paramName+".MINIHELP";
        if(paramData.containsKey(key)){    // if minihelp keyword
           data = (PafData)paramData.get(key);
           if(data.hasValue()){
             param.setMiniHelp(data.getValue());
           }
           else {
             // A missing or empty mini help warns only for displayed parameters; hidden ones pass
             // silently.
             if (param.isDisplay())
               paramWarnings_.addElement("Warning Line ("+data.getLineNumber()+") : " 
                                    + "No mini help entered for "+param.getParameterName());
           }
                                           
        }
        else {
            if (param.isDisplay())
              paramWarnings_.addElement("Warning Line ("+lineNumber+") : "
                                   +"No mini help for parameter " +param.getParameterName());
        
            
        }

         key = paramName+".LABEL";

         if(paramData.containsKey(key)){    // if label keyword

            data = (PafData)paramData.get(key);

            if(data.hasValue()){
              param.setLabel(data.getValue());
            }
            else {
              // An empty label falls back to the parameter name without a warning; a missing label
              // also falls back but warns for displayed parameters.
              param.setLabel(paramName);
            }
         }
         else {
             if (param.isDisplay())
              paramWarnings_.addElement("Warning Line ("+lineNumber+") : " 
                                   +"No label for parameter " +param.getParameterName());

              param.setLabel(paramName);      // use param name as label
         }

      }
      else {
          paramErrors_.addElement("Error Line ("+lineNumber+") : "
                                       +"Invalid parameter tpye "+type);
      }
    }
    
      
    return param;
  }
  
  
  /**
   * An identifier is unlinked when its text before the first dot passes
   * Parameter.validParamKeyword and its text before the last dot is no declared name. For example,
   * "DET.WIN.X" has name "DET.WIN" and is unlinked unless TPL.PARAM "DET.WIN" exists.
   */
  private void initunLinkedParamData(Hashtable paramList){
     Vector unLinkedParam = new Vector();
     
     for(int i=0;i<identifierList_.length;i++){

       String keyword = identifierList_[i].getIdentifier();
       if((keyword.indexOf(".")!=-1) && (Parameter.validParamKeyword(keyword.substring(0,keyword.indexOf("."))))){
        String theParamName = keyword.substring(0,keyword.lastIndexOf("."));
        if((theParamName!=null) && !paramList.containsKey(theParamName))
           unLinkedParam.addElement(identifierList_[i]);
       }
     }
     unLinkedParamData_ = new PafData[unLinkedParam.size()];
     unLinkedParam.copyInto(unLinkedParamData_);
  }
  
  /**
   * First pass: each TPL.PARAM value without a dot, or with a rejected prefix when the check is
   * on, is marked invalid. A repeated name is recorded once per repeat and built only once. Then
   * keyword data is attached, unlinked keywords are found, and the parameters are built in
   * declaration order.
   */
  private void createParameters(boolean checkParamKeyword){
  
    int size                                    = identifierList_.length;
    ParamMetaData param;
    Hashtable paramList                         = new Hashtable();
    Vector paramNames                           = new Vector();
    PafData data;
    String pName;  
    Vector duplicateName                        = new Vector();  
    Vector invalidKeywords                      = new Vector();
    
    
    for(int i=0;i<size ;i++){
      
      data = identifierList_[i];
      
      String identifer = data.getIdentifier();
      if(identifer.equals("TPL.PARAM")){
        String value = data.getValue();
        if(value.indexOf('.')==-1){      // if no prefix
           invalidKeywords.addElement(identifierList_[i]);
           continue;
        }
        if(checkParamKeyword){
               if(!ParamMetaData.validParamKeyword(value.substring(0,value.indexOf('.')))){
                   invalidKeywords.addElement(identifierList_[i]);
                   continue;
               }
        }
          
        if(!paramList.containsKey(value)){
           paramList.put(value,new Hashtable());
           paramNames.addElement(value);
        }
        else {
           duplicateName.addElement(identifierList_[i].getValue());
        }
      }
    }
  
  
   setParamData(paramList);        // attach data (PafData) to each list
   initunLinkedParamData(paramList);
    
    
  
    Vector paramVector = new Vector();
    for(int i=0;i<paramNames.size();i++){
      pName = (String)(paramNames.elementAt(i));
      param = createParameter(pName,(Hashtable)(paramList.get(pName)));
      if(param!=null) paramVector.addElement(param);
      // The Vector object itself is stored, so the next call's reassignment of paramErrors_ does
      // not change it; empty vectors are not stored.
      if(paramErrors_.size()> 0 )
        paramErrorStatus_.put(pName, paramErrors_);

      if(paramWarnings_.size()>0)
        paramWarningStatus_.put(pName,paramWarnings_);
    }
    paramList_ = new ParamMetaData[paramVector.size()];
    paramVector.copyInto(paramList_);
    
    duplicateNameList_ = new String[duplicateName.size()];
    duplicateName.copyInto(duplicateNameList_);
    
    invalidParamKeywords_ = new PafData[invalidKeywords.size()];
    invalidKeywords.copyInto(invalidParamKeywords_);
    
  }
  
  
  public String[] getDuplicateNameList(){
     return duplicateNameList_;
  }
  
  private String getWarningString(String paramName){
    StringBuffer sb = new StringBuffer();
    if(paramWarningStatus_.containsKey(paramName)){
      Vector warnings = (Vector)paramWarningStatus_.get(paramName);
      for(int j=0;j<warnings.size();j++)
        sb.append
           (((String)(warnings.elementAt(j)))+"\n");
    }
    return sb.toString();
  }
   
  private String getUnLinkedString(){
    StringBuffer sb = new StringBuffer();

    for(int i=0;i<unLinkedParamData_.length;i++){
      PafData data = unLinkedParamData_[i];
      sb.append
      ("Warning Line ("+data.getLineNumber()+") : "
              +data.getIdentifier()+" should have an associated TPL.PARAM\n");
    }
    return sb.toString();
  }
  
  /**
   * The file name is the text after the last File.separator, or the whole path when there is none.
   * A critical report lists every failing cause and then returns, so unlinked warnings and the
   * closing line appear only in a clean report.
   */
  public  String toEngString(){
    
    
      
    
    int tsfFileIndex        = tsfName_.lastIndexOf(File.separator)+1;
    String tsfFileName          = tsfName_.substring(tsfFileIndex);   
    StringBuffer sb             = new StringBuffer();
    sb.append("Processing template signature file: "+ tsfFileName+"\n");
    
    if(getCriticalStatus()){
       sb.append("A critical error has been found:\n");
       
       if(compileErrorMsg_!=null)
         sb.append(compileErrorMsg_+"\n");
        if(duplicateNameList_!=null){
           for(int i=0;i<duplicateNameList_.length ;i++)
            sb.append
                    (    "Duplicate Parameter found "+duplicateNameList_[i]+"\n");
        }
        
        if(pafLinesMissing_.length>0){
          for(int i=0;i<pafLinesMissing_.length;i++) 
            sb.append
               ("Mandatory Paf keyword missing "+pafLinesMissing_[i]+"\n");
        }
        if(invalidParamKeywords_.length>0){
          for(int i=0;i<invalidParamKeywords_.length;i++)
            sb.append
                ("Incorrect parameter prefix at linenumber "
                  +invalidParamKeywords_[i].getLineNumber()+"\n");
        }
        if(!isValidTemplateName()){
          sb.append("Set PAF.NAME to the name of the file\n");
        }
        if(mandatoryKeywordsMissing_.size()>0){
          for(int i=0;i<mandatoryKeywordsMissing_.size();i++)
             sb.append
                  ("Mandatory keyword missing "+(String)mandatoryKeywordsMissing_.elementAt(i)+"\n");
        }
        if((mandatoryValuesMissing_.size())>0){
          for (int i=0; i<mandatoryValuesMissing_.size(); i++)
              sb.append
                  ("Mandatory value missing for keyword "+(String)mandatoryValuesMissing_.elementAt(i)+"\n");

        } 
        if(!isValidFileType()){
          sb.append("Set PAF.TYPE to Template\n");
        }

        String templateType = getTemplateType();
        if(!isValidTemplateType()){

          
          
          // Tells a TPL.TYPE that is present but not allowed apart from one that is absent or
          // empty.
          if((templateType!=null)&&(templateType.length()>0)){
              sb.append
                ("Invalid Template Type in TPL.TYPE "+templateType+"\n");
          }
          else {
              sb.append("TPL.PARAM value not set\n");
          }
             
          
          
        }
        
        // The exec time messages appear only for acquisition templates with the -1 marker.
        if((templateType!=null) && (templateType.equals("acquisition"))
                && (execTime_==-1)){
           sb.append("Enter an integer value into the TPL.EXECTIME value in the acquisition .tsf file\n");
           sb.append("Acquisition template cannot have computed value in TPL.EXECTIME\n");            
        }

        if(!isValidInstrument()){
           if(getInstrumentName()==null){
               sb.append("No instrument specified for this template in TPL.INSTRUM\n");
           }
           else sb.append
                    ("Template refers to an invalid instrument "+getInstrumentName()+" in TPL.INSTRUM"+"\n");
        }
        if(paramErrorStatus_.size()>0){
          // Hashtable enumeration order is not insertion order, so parameters may not appear in
          // declaration order.
          for(Enumeration e = paramErrorStatus_.keys(); e.hasMoreElements();){
            String name = (String)e.nextElement();
            Vector errors = (Vector)paramErrorStatus_.get(name);
            for(int j=0;j<errors.size();j++)
              sb.append
                 ((String)(errors.elementAt(j))+"\n");
            // Warnings of a parameter with errors are printed next to its errors.
            sb.append(getWarningString(name));

          }
        }
        return sb.toString();
        
      }
      else {
        sb.append("No critical errors found in this file\n");
       
         // warnings
        if(getWarningStatus()){
          sb.append("Warning(s) have been found in this file\n");
        }
        else sb.append("No warnings have been found in this file\n");
      
        if(paramWarningStatus_.size()> 0 ){
          for(Enumeration e = paramWarningStatus_.keys(); e.hasMoreElements();){
            String name = (String)e.nextElement();
            // Parameters with errors had their warnings printed in the critical branch.
            if(paramErrorStatus_.containsKey(name))
              continue;
            sb.append(getWarningString(name));
           }
         }
        
        sb.append(getUnLinkedString());
        sb.append("Finished processing template "+templateName_+"\n");
        
        return sb.toString();
      }
    
   }

  /**
   * Each parameter's table gets "TPL.PARAM" mapped to its declaring entry, plus every identifier
   * that contains the name anywhere as a substring. For example, name "DET.WIN" also collects
   * "DET.WINDOW.X".
   */
  private void setParamData(Hashtable paramList){
    Object key              = null;
    for(Enumeration e = paramList.keys();e.hasMoreElements();){
      String paramName      = (String)e.nextElement();
      Hashtable thisParam   = (Hashtable)paramList.get(paramName);
            // set the param data
      thisParam.put("TPL.PARAM",getPafDataForParamName(paramName));

            // set the param keywords data

      for(int i=0;i<identifierList_.length;i++){
        String keyword = identifierList_[i].getIdentifier();
        if(keyword.indexOf(paramName)!=-1){
         thisParam.put(keyword,identifierList_[i]);
        }
      }
    }
  }
  
  /**
   * Returns the first TPL.PARAM entry with this value, so a duplicated name reports the line
   * number of its first declaration; returns null if there is none.
   */
  private PafData getPafDataForParamName(String paramName){
    for(int j=0;j<identifierList_.length;j++){
      if(identifierList_[j].getIdentifier().equals("TPL.PARAM")){ 
        if(paramName.equals(identifierList_[j].getValue()))
           return identifierList_[j];
      }
    }
    return null;
  }
  
  
  
  /**
   * Returns the array held by this object itself, so changes to its elements are seen here too.
   */
  public PafData[] getIdentifierList(){
    return identifierList_;
  }

} //   E N D    C L A S S  ////////////////////////////////////////////////////////////////////////////////////////////
