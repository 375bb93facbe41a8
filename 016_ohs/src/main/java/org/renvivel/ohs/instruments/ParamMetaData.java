package org.renvivel.ohs.instruments;

import java.io.Serializable;

import org.apache.log4j.Logger;

/*******************************************************************************
 * This is supposed to be abstraction layer that can hide the details of specific
 * instruments TSF file format. Thus with the help of this class we can read the contents
 * of the TSF file .
*/
public class ParamMetaData implements Serializable {
    private static  Logger LOG = Logger.getLogger(ParamMetaData.class);

    private static boolean displayExcludeParam=false;

  /*********************************************************************************
  * Serial version id used during deserialization
  ********************************************************************************/
 static final long serialVersionUID = -6384701931650553429L;

  private String parameterName_;
  private String type_;
  private String range_;
  private String defaultValue_;
  private String label_; // used to display on the front end
  private String miniHelp_;
  private boolean isFixed_; // a readonly parameter
  private boolean hide_=false; // should a parameter be hidden from the frontend viewer ?
  private boolean hasHiddenKeyword_=false; // should a parameter be hidden from the frontend viewer ? Based on the hid keyword
  private String value_ ;
  private boolean hiddenValueKeyword = false ;

  /**
  * Create meta data for the named parameter.
  *
  */


  public ParamMetaData (String parameterName){
    parameterName_  = parameterName  ;
    isFixed_    = false ;
  }

  /**
   * Determine if the parameter is a TSF parameter,
   * i.e begins with either PAF,DET,OPT etc.
   */
  public static boolean validParamKeyword        (String paramKeyword){
    // The first three characters must be a key in firstKeywords, and any remaining characters must
    // parse as an integer index. Only keys mapped to true are accepted. "DET2" passes when DET
    // maps to true.
    if (paramKeyword != null && paramKeyword.length () > 0)
    {
        if (paramKeyword.length () > 3)
        {
            String number =
                paramKeyword.substring (3, paramKeyword.length ()) ;
            try
            {
                // Integer also parses a sign, so "DET-1" passes this check.
                new Integer (number) ;
            }
            catch (NumberFormatException e)
            {
                return false ;
            }
            paramKeyword = paramKeyword.substring (0, 3) ;
            if (TemplateSignatureConstants.firstKeywords.containsKey (paramKeyword))
            {

                Boolean indexed =
                    (Boolean)
                    (TemplateSignatureConstants.firstKeywords.get (paramKeyword)) ;
                return indexed.booleanValue () ;
            }
            else
            {
                return false ;
            }
        }
        else
        {
            // no index
            if (TemplateSignatureConstants.firstKeywords.containsKey   (paramKeyword))
            {
                Boolean indexed =
                    (Boolean)
                    (TemplateSignatureConstants.firstKeywords.get (paramKeyword)) ;
                return indexed.booleanValue () ;
            }
            else {
                return false ;
            }
        }
    }
    else {
        return false ;
    }
  }


   public boolean isDisplay(){
    if( isHidden()  || isFixed()){
      LOG.debug("Parameter NOT displayed:"+getParameterName());
      return false;
    }
    // Check if parameter should be displayed in the treeview
    if (!displayExcludeParam)
    {
        for (int i = 0; i < ExclParameter.tgParam.length; i++)
        {
            if (getParameterName().equals (ExclParameter.tgParam[i]))
            {
                LOG.debug ("Parameter NOT displayed:" +
                              getParameterName ()) ;
                return false ;
            }
        }
    }
    return true ;
  }
  /**
   * Determine if this parameter has same prefix as a compare string
   * i.e INS2.MODE is indeed a TSF parameter keyword.
   * Moreover we also want INS2.MODE to belong to instrument which has
   * the prefix INS2.
   * So effectively this parameter contains a TSF keyword with a prefix of INS2.
   */
  public boolean samePrefix(String compareString){
    // Throws StringIndexOutOfBoundsException when the name has no dot.
    String firstKeyword = parameterName_.substring(0,parameterName_.indexOf("."));
    if(! Parameter.validParamKeyword(firstKeyword))
      return false;
    // The argument is used as a regex with "?", so its last character becomes optional and any
    // regex characters in it are live. "INS2" matches "INS2" and "INS".
    if(! parameterName_.matches(compareString+"?"))
      return false;
    else
      return true;

  }

  /**
   * set hide keyword for the param
   */
  public void setHiddenKeyword(boolean hasHiddenKeyword){
    hasHiddenKeyword_ = hasHiddenKeyword;
  }
  /**
   * return if keyword associated with this param should not be displayed or
   * sent to the Back end
   */
  public boolean hasHiddenKeyword(){
    return hasHiddenKeyword_;
  }
  public String getParameterName()
  { return parameterName_; }
  /**
   * return type of parameter like Float,Double etc.
   *
   */
  public String getType()
  {    return type_;  }

  /**
   * Range of this parameter
   */
  public String getRange()
  { return range_;  }

  /**
   * default value of this parameter
   */
  public String getDefaultValue()
   { return defaultValue_;   }

  /**
   *Label shown to the user.
   */
   public String getLabel()
   { return label_; }

   /**
    * Mini help string
    */
    public String getMiniHelp()
    { return miniHelp_;  }

    /**
     * whether parameter is fixed or not
     */
    public boolean isFixed()
    {    return isFixed_;  }

    public String getValue(){ return value_ ; }
    /**
    * Methods to set Attributes
    */
   public void setHidden(boolean hide){  hide_ = hide;
   }
   public boolean isHidden(){ return hide_;}
   public void setType(String type){  type_ = type;  }
   public void setRange(String range){ range_ = range; }
   public void setDefault(String defaultValue){ defaultValue_ = defaultValue;   }
   public void setValue(String value){
            value_ = value ;
   }
   public void setLabel(String label){ label_ = label;    }
   public void setMiniHelp(String miniHelp){ miniHelp_ = miniHelp;  }
   public void setFixed(boolean isFixed){  isFixed_ = isFixed;  }

  /**
   * return full content of an parameter.
   */
  public String toString(){
    StringBuffer sb = new StringBuffer();
    sb.append("Class Parameter\n");
    sb.append("Parameter Name="+getParameterName()+"\n");
    sb.append("Range  ="+getRange()+"\n");
    sb.append("Default Value="+getDefaultValue()+"\n");
    sb.append("Value="+value_+"\n");
    sb.append("Label ="+getLabel()+"\n");
    sb.append("Label ="+getType()+"\n");
    sb.append("Minihelp ="+getMiniHelp()+"\n");
    return sb.toString();
  }


    /**
     * Set hidden value for the parameter
     */
    public void setHiddenValueKeyword (boolean b) {
        hiddenValueKeyword = b ;
    }
    /**
     * return if keyword value will be  hidden based
     * on the CONF.ROL param
     */
    public boolean hasHiddenValueKeyword()
    {
        return hiddenValueKeyword ;
    }
    /**
     * Set the constant which controls the exclusion of the parametres
     * i.e Parameters hidden based on value of the CONF.ROL
     *
     */
    public static void displayExcludeParamters(boolean display){
      // This is global: it changes isDisplay for every parameter in the JVM.
      ParamMetaData.displayExcludeParam = display;
    }

}// end class
