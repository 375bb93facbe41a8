package org.renvivel.ohs.instruments;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import org.renvivel.ohs.core.utilities.AssocList;
import org.renvivel.ohs.core.utilities.TextUtils;

/**
 * Base for one instrument parameter. Subclasses supply the database type code and the value check.
 * Most getters delegate to newPMeta_, which is transient, so after deserialization setMetaData
 * must be called before those getters are used.
 */
public abstract class Parameter implements  Serializable {
    
     final static long serialVersionUID = -4378250031958131854L;
  
     private  final String rcsid = "$Id: Parameter.java,v 1.31 2005/02/07 09:06:36 devuser Exp $";
    
     public static final String FILTER_NAME = "Filter";
     public static final int FILTER_VALUE = 1;
     public static final String GRISM_NAME = "Grism";
     public static final int GRISM_VALUE = 2;
     /**
      * Maps the filter and grism names to their integer codes 1 and 2.
      */
     public static final AssocList filters = new AssocList().add(FILTER_NAME, new Integer(FILTER_VALUE)).add(GRISM_NAME, new Integer(GRISM_VALUE));


     /**
    * Maximum number of characters in parameter long value to be displayed on
    * the text fields.
    **/
     public static final int PARAM_DISPLAY_VALUE_MAXLEN = 300;

     private String value_;
     private String parameterName_;
     private String parameterType_;
     /**
      * Only a deserialized stream can fill this field; readObject copies what it needs and then
      * clears it.
      */
     private ParamMetaData pMeta_;
     /**
      * Transient, so it is not written out; after reading an object back it is null until
      * setMetaData is called.
      */
     private transient ParamMetaData newPMeta_;


     public Parameter(ParamMetaData pMeta){
   
       newPMeta_ = pMeta;
       parameterName_ = newPMeta_.getParameterName();
       parameterType_ = newPMeta_.getType();
       value_ = newPMeta_.getValue();
     }

    /* custom deserialization */
    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Name and type come from the stored metadata. The value is taken from it only if none was
        // stored, so a value the user set wins.
        if (pMeta_ != null){
            parameterType_ = pMeta_.getType();
            parameterName_ = pMeta_.getParameterName();
            if (value_ == null)
                value_ = pMeta_.getValue();
            // Clearing the field means only newPMeta_ is used from here on.
            pMeta_ = null;
        }
    }
  

     public static boolean validParamKeyword(String paramKeyword){
       return ParamMetaData.validParamKeyword(paramKeyword);
     }
     

     public boolean displayValueDifferent(){
      return false;
    }


     public boolean isDisplay(){
      return newPMeta_.isDisplay();
     }


     public boolean isHidden(){
     return newPMeta_.isHidden();
     }

    /**
       Get parameter name (eg <AIR>.<BEAMNO>.FILT) 
    */
     public String getParameterName(){
        return parameterName_;
    }
     
   /**
       Synonym for getParameterName 
    */
     public String getName(){
        return getParameterName();
    }
   
   /**
       Parameter database type code, a single character
       (eg 'P' for pixel coordinate).
    */
     public  abstract char getDBTypeCode();


     /**
       Parameter type
    */
     public String getType(){
        return parameterType_;
    }

   /**
       Parameter range of possible values 
       (to be used in tooltip text)
    */
     public String getRange(){
        return newPMeta_.getRange();
    }

    
    /**
       Default parameter value
    */
     public String getDefaultValue(){
        return newPMeta_.getDefaultValue();
    }

    
    /**
       Get current parameter value
    */
     public String getValue(){
        return  value_;
    }


    /**
      Set parameter meta-data
    */
     public void setMetaData(ParamMetaData pMeta){
     
        // Unlike the constructor, this leaves value_ unchanged.
        newPMeta_ = pMeta;
        parameterType_ = newPMeta_.getType();
        parameterName_ = newPMeta_.getParameterName();
    }


   /**
      Get longer parameter prompt
   */
    public  String getLabel(){
       return newPMeta_.getLabel();
    }
   
   
   /**
      Get parameter minihelp
   */
    public  String getMiniHelp(){
        return newPMeta_.getMiniHelp();
    }


   /**
      Check if the parameter value is allowed to change.
      Returns true if parameter is protected (fixed).
   */
    public boolean isFixed(){
        return newPMeta_.isFixed();
    }
    
    
   /**
    Does this parameter belong to a hidden keyword?
  */
   public boolean hasHiddenKeyword(){
        return newPMeta_.hasHiddenKeyword();
    }
   
   /**
      Set current parameter value. If the specified value is null
      than the parameter value is set to the default. The value type is not checked 
      by this method.
   */
     public void setValue(String value){
        // A null argument falls back to the default, and the default itself may be null.
        if (value == null)
            value_ = newPMeta_.getDefaultValue();
        else
            value_ = value;
    }
    
   /**
      Check if parameter belongs to the a particular 
      parameter keyword (eg INS) 
   */
    public boolean samePrefix(String compareString){
     return newPMeta_.samePrefix(compareString);
    }
     
   /**
     Check that a value is acceptable for this parameter's type
   */
    public abstract boolean verifyValue(String value);
     
    
   /**
     Check that the current parameter value is acceptable for this parameter's type
   */
    public boolean verify(){
    return verifyValue(getValue());
    } 
   

   /**
      Convert the parameter value to the string
      representation to be sent to the OBD
   */    
    private String valueToOBD(String value){
    String parameterName = getParameterName();
     // A null value is sent as an empty quoted string.
     if (value == null) value ="";
     // This matches ".FILT" anywhere in the name and is tested before ALPHA/DELTA. Spaces become
     // '#', so "R SPECIAL" is sent as "R#SPECIAL".
     if (parameterName.indexOf(".FILT") >= 0)
            value = value.replace(' ','#');
      else if (parameterName.endsWith(".ALPHA") ||
               parameterName.endsWith(".DELTA")){
                   
                // Keeps only digits, '.' and '-'. For example, "12:30:45.5" becomes "123045.5" and
                // "-05:10:20" becomes "-051020".
                StringBuffer buff = new StringBuffer();
                int len = value.length();
                for (int k = 0; k < len; k++){
                      char ch = value.charAt(k);
                      if (Character.isDigit(ch) || ch == '.' || ch == '-')
                      buff.append
                            (ch);
                }
                value = buff.toString();
                
            }
            
            return value;
    }
   
     
   /**
      Return a string representation of this parameter in the format
      RA.HMS		"12:00:00.0"   
  */
     public String toOBDParameterString(){
        return toOBDParameterString(getValue());
    }

   /**
    * Return a string representation of this parameter in OBD format but with
    * the specified value instead of the current parameter value
    * @param value Parameter value to be used instead of the current value
    * @return The string representation of this parameter in the OBD format
  */
     public String toOBDParameterString(String value){
        StringBuffer sb = new StringBuffer();
        // The output is the name, two tabs, then the converted and escaped value in quotes, ending
        // with a newline.
        sb.append(parameterName_ + "\t\t" + "\"" + TextUtils.escapedString(valueToOBD(value)) + "\"");
        sb.append("\n");
        return sb.toString();
    }


   /**
      Return a string representation of this parameter in the format
      RA.HMS		"12:00:00.0"
      but limit the length of the string value to be displayed to 
      a maximum of PARAM_DISPLAY_VALUE_MAXLEN
    * @return The string representation in OBD format 
  */
     public String toDisplayOBDParameterString(){
        return toDisplayOBDParameterString(getValue());
    }
     
   /**
      Return a string representation of this parameter in the format
      RA.HMS		"12:00:00.0"
      but limit the length of the string value to be displayed to 
      a maximum of PARAM_DISPLAY_VALUE_MAXLEN
    * @param value The string representation to convert to OBD
    * @return The string representation in OBD format 
  */
     public String toDisplayOBDParameterString(String value){
        StringBuffer sb = new StringBuffer();
        // A null value goes to valueToOBD. A value over 300 characters is cut to its first 300 and
        // ends with " ....". That branch skips valueToOBD, so no '#' or digit filtering is applied
        // to it.
        if (value != null && value.length() > PARAM_DISPLAY_VALUE_MAXLEN){
            String s = value.substring(0,PARAM_DISPLAY_VALUE_MAXLEN);
            sb.append(parameterName_ + "\t\t" + "\"" + TextUtils.escapedString(s) + " ...." + "\"");
        }
        else
            sb.append(parameterName_ + "\t\t" + "\"" + TextUtils.escapedString(valueToOBD(value)) + "\"");
        sb.append("\n");
        return sb.toString();
    }

   
    /**
          Returns a string representation of the value 
          suitable to be displayed in the GUI: the current
          value, else the default value, else "NODEFAULT".
    **/
     public String getDisplayValue(){
        // Falls back from the current value to the default, then to the text "NODEFAULT", which
        // PixelParameter.verifyValue rejects.
        if (getValue() != null) return getValue();
        else if (getDefaultValue() != null) return getDefaultValue();
        else return "NODEFAULT";
    }
  
  
   /**
    Returns text to be displayed as tool-tip when one hovers
    the mouse over the parameter value text field.
  */
    public String getToolTipText(){
      return "Enter Value";
    }
    

    public String toString(){
    StringBuffer sb = new StringBuffer();
    sb.append(getClass());
    sb.append(", Name="); sb.append(getName());
    sb.append(", Type="); sb.append(getType());
    sb.append(", Range="); sb.append(getRange());
    sb.append(", Default="); sb.append(getDefaultValue());
    sb.append(", DispValue="); sb.append(getDisplayValue());
    sb.append(", Hidden="); sb.append(isHidden());
    sb.append(", Display="); sb.append(isDisplay());
    sb.append(", Fixed="); sb.append(isFixed());
    sb.append(", Label="); sb.append(getLabel());
    sb.append(", Minihelp="); sb.append(getMiniHelp());
    return sb.toString();    
    }

     /**
      * This takes a Parameter, not an Object, so collections calling equals(Object) do not use it.
      * Two null values count as equal.
      */
     public boolean equals(Parameter other){
        if (parameterName_.compareTo(other.getParameterName()) == 0 &&
            (value_ == null ? other.getValue() == null
                            : (other.getValue() != null && value_.compareTo(other.getValue()) == 0)))
        return true;
        else
        return false;
    }

}
