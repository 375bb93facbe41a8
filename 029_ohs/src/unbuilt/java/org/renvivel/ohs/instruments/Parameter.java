package org.renvivel.ohs.instruments;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import org.renvivel.ohs.utilities.AssocList;
import org.renvivel.ohs.utilities.TextUtils;

/** The base parameter class to be subclassed from */

public abstract class Parameter implements Serializable
{
    static final long serialVersionUID = -4378250031958131854L;
    private String rcsid;
    
    public static final String FILTER_NAME  = "Filter";
    public static final int    FILTER_VALUE = 1;
    
    public static final String GRISM_NAME   = "Grism";
    public static final int    GRISM_VALUE  = 2;
    
    /** Filter and grism names with their codes.
     */
     
    public static final AssocList filters =
        new AssocList().add(FILTER_NAME,new Integer(FILTER_VALUE))
                       .add(GRISM_NAME, new Integer(GRISM_VALUE));
              
    /**
     * The maximum number of characters of a parameter value
     * shown in a display string; longer values are truncated
     * and ' ....' is appended at the end.
     */
     
    public static final int PARAM_DISPLAY_VALUE_MAXLEN = 300;
    
     
    private String value_;
    
    private String parameterName_;
    private String parameterType_;
 
    private ParamMetaData pMeta_;
    /**
     * Transient, so it is null after deserialization until setMetaData is called. Every method
     * delegating to it, including setValue(null) and toString, throws NullPointerException until
     * then.
     */
    private transient ParamMetaData newPMeta_;
    
    /**
     * When a stream carries pMeta_, name and type are taken from it; a value already present in
     * the stream takes precedence. pMeta_ is then dropped so only newPMeta_ holds metadata.
     */
    private final void readObject(ObjectInputStream paramObjectInputStream)
    throws IOException, ClassNotFoundException
    {
        paramObjectInputStream.defaultReadObject();
        if (pMeta_ != null)
        {
            parameterType_ = pMeta_.getType();
            parameterName_ = pMeta_.getParameterName();
            if (value_ == null)
                value_ = pMeta_.getValue();
            pMeta_ = null;
        }
    }
    
    public static boolean validParamKeyword(String keyword)
    {
        return ParamMetaData.validParamKeyword(keyword);
    }

    /** Determines if the displayed value of the parameter differs from
      * its stored value. If this flag is true the display value is
      * obtained via method getDisplayValue().
      * Default on this class is false.
      */
      
    public boolean displayValueDifferent() { return false; }

    /** Determines if the parameter should be displayed or not.
     *  This requires knowledge of a few parameter names.
     */

    public boolean isDisplay() { return newPMeta_.isDisplay(); }
    public boolean isHidden() { return newPMeta_.isHidden(); }
  
    public String getParameterName() { return parameterName_; }
    public String getName() { return getParameterName(); }
    
    public abstract char getDBTypeCode();
    public String getType() { return parameterType_; }
    public String getRange() { return newPMeta_.getRange(); }
    public String getDefaultValue() { return newPMeta_.getDefaultValue(); }
    public String getValue() {return value_; }
    
    /**
     * Required after deserialization. It refreshes name and type from the new metadata but leaves
     * the current value untouched.
     */
    public void setMetaData(ParamMetaData ncmd)
    {
        newPMeta_ = ncmd;
        parameterType_ = newPMeta_.getType();
        parameterName_ = newPMeta_.getParameterName();
    }
    
    /** Returns a Label that describes the parameter
      */
      
    public String getLabel() { return newPMeta_.getLabel(); }
    
    /** Returns a mini help message (didactic) to help
      * select the right value for the parameter.
      */
      
    public String getMiniHelp() { return newPMeta_.getMiniHelp(); }
    public boolean isFixed()
    {
        return newPMeta_.isFixed(); 
    }
    
    public boolean hasHiddenKeyword()
    {
        return newPMeta_.hasHiddenKeyword(); 
    }
    
    /** Sets the value of the parameter to the given String.
      * When implementing a setValue override for a complex parameter,
      * always call super.setValue and let Parameter.setValue() cope 
      * with the null value.
      * @param value The new value of the parameter.
      */
      
    public void setValue(String value)
    {
        // Null falls back to the default value, which may itself be null.
        if (value == null)
            this.value_ = newPMeta_.getDefaultValue();
        else
            this.value_ = value;
    }      
        
    public boolean samePrefix(String s)
    {
        return newPMeta_.samePrefix(s);
    }
    
   /** Returns true if the given new value is a legal value for the
     * parameter.
     * @return true if value is legal, false if not legal.
     *  @param value - new (not adjusted) value returned from Parameter Setup form.
     */

    public abstract boolean verifyValue(String value);

     /** Verifies the current value of the parameter.
     * @return true if value is legal, false if not legal.
     */

    public boolean verify()
    {
        return verifyValue(getValue());
    }

    /**
     * Null becomes "". The ".FILT" rule is checked first, so it wins over the ALPHA/DELTA rule.
     * E.g. "B V" becomes "B#V", and "12:30:45.5" becomes "123045.5".
     */
    private final String valueToOBD(String value)
    {
        String parameterName = getParameterName();
        if(value == null)
            value = "";
        
        if(parameterName.indexOf(".FILT") >= 0)
            value = value.replace(' ', '#');
        else
        if(parameterName.endsWith(".ALPHA") || parameterName.endsWith(".DELTA"))
        {
            StringBuffer valuebuf = new StringBuffer();
            for(int i = 0; i < value.length(); i++)
            {
                char c = value.charAt(i);
                if(Character.isDigit(c) || c == '.' || c == '-')
                    valuebuf.append(c);
            }

            value = valuebuf.toString();
        }
        return value;
    }

    /** Returns an OBD string for the parameter.
      */

    public String toOBDParameterString() { return toOBDParameterString(getValue()); }
    
    public String toOBDParameterString(String value)
    {
        StringBuffer obdString = new StringBuffer();

        // Output form is the name, two tabs, the escaped value in double quotes, then a newline.
        obdString.append(parameterName_ + "\t\t\"" +
        TextUtils.escapedString(valueToOBD(value)) + '"');
        obdString.append("\n");
        return obdString.toString();
    }
    
    public String toDisplayOBDParameterString() 
    {
        return toDisplayOBDParameterString(getValue());
    }
    
    /**
     * value must be non-null here. A 301-character value is cut to its first 300 characters plus "
     * ...." and skips valueToOBD; exactly 300 characters is not truncated.
     */
    public String toDisplayOBDParameterString(String value)
    {
        StringBuffer obdString = new StringBuffer();
        if(value != null && value.length() > PARAM_DISPLAY_VALUE_MAXLEN)
        {
            String truncatedValue = value.substring(0, PARAM_DISPLAY_VALUE_MAXLEN); 
            obdString.append(parameterName_ + "\t\t\"" + 
            TextUtils.escapedString(truncatedValue) + " ...." + '"');
        }
        else
        {
            obdString.append(parameterName_ + "\t\t\"" + 
            TextUtils.escapedString(valueToOBD(value)) + '"');
        }
        obdString.append("\n");
        return obdString.toString();
    }

    /**
     * Falls back from the current value to the default, then to the literal NODEFAULT.
     */
    public String getDisplayValue()
    {
        if(getValue() != null)
            return getValue();
        if(getDefaultValue() != null)
            return getDefaultValue();
        return "NODEFAULT";
    }

    public String getToolTipText() { return "Enter Value"; }
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append(getClass());
        buf.append(", Name=");
        buf.append(getName());
        buf.append(", Type=");
        buf.append(getType());
        buf.append(", Range=");
        buf.append(getRange());
        buf.append(", Default=");
        buf.append(getDefaultValue());
        buf.append(", DispValue=");
        buf.append(getDisplayValue());
        buf.append(", Hidden=");
        buf.append(isHidden());
        buf.append(", Display=");
        buf.append(isDisplay());
        buf.append(", Fixed=");
        buf.append(isFixed());
        buf.append(", Label=");
        buf.append(getLabel());
        buf.append(", Minihelp=");
        buf.append(getMiniHelp());
        return buf.toString();
    }

    private final void initFields()
    {
        rcsid = "$Id: Parameter.java,v 1.28 2003/07/03 08:49:49 jdoe Exp $";
    }

    /**
     * pMeta must be non-null. The initial value is the metadata's value, not its default.
     */
    public Parameter(ParamMetaData pMeta)
    {
        initFields();
        newPMeta_ = pMeta;
        parameterName_ = newPMeta_.getParameterName();
        parameterType_ = newPMeta_.getType();
        value_ = newPMeta_.getValue();
    }
}
