package org.renvivel.ohs.instruments;

import java.io.Serializable;

import org.renvivel.ohs.core.utilities.AssocList;
import org.renvivel.ohs.core.utilities.TextUtils;

/**
 * Base for one instrument parameter: holds its own name, type and value, and takes everything else
 * from transient metadata. After deserialization that metadata is unset until setMetaData is
 * called, so getters that read it fail until then.
 */
public abstract class Parameter
        implements Serializable {


    static final long serialVersionUID = -4378250031958131854L;


    public static final String FILTER_NAME = "Filter", GRISM_NAME = "Grism";
    public static final int FILTER_VALUE = 1, GRISM_VALUE = 2;

    public static final AssocList<String, Integer> filters =
            new AssocList<String, Integer>().add(FILTER_NAME, FILTER_VALUE).
            add(GRISM_NAME, GRISM_VALUE);


    public final static int PARAM_DISPLAY_VALUE_MAXLEN = 300;

    private String value_;


    private String parameterName_;
    private String parameterType_;
    private ParamMetaData pMeta_;  // only present in old serialized files


    private transient ParamMetaData newPMeta_;


    /*
     * Generic Parameter derived from paramMetaData Parameter(paramMetaData)
     * takes name, type and initial value from the metadata.
     */

    public Parameter(ParamMetaData pMeta){
        this.newPMeta_ = pMeta;
        this.parameterName_ = newPMeta_.getParameterName();
        this.parameterType_ = newPMeta_.getType();
        this.value_ = newPMeta_.getValue();
    }



    private void readObject(java.io.ObjectInputStream s)
            throws java.io.IOException, ClassNotFoundException {

        s.defaultReadObject();

        // Serialized forms that carried pMeta_ are moved onto the plain fields here. A value
        // already stored wins over the metadata value, and pMeta_ is then dropped so it is never
        // written again.
        if(pMeta_ != null) {  // old files will have a pMeta

            parameterType_ = pMeta_.getType();
            parameterName_ = pMeta_.getParameterName();
            if(value_ == null)
                value_ = pMeta_.getValue();

            pMeta_ = null;  // Out with the old

        }

    }

    public static boolean validParamKeyword(String paramKeyword) {
        return ParamMetaData.validParamKeyword(paramKeyword);
    }


    /*
     * displayValueDifferent()
     * used by subclasses
     * to alter display value if different from
     * the actual value ...eg filter using Grism
     */
    public boolean displayValueDifferent() {
        return false;
    }

    /*
     * isDisplay()
     * return true if this parameter is to be included in the display
     */
    public boolean isDisplay() {
        return newPMeta_.isDisplay();
    }

    /*
     * isHidden()
     * return true if this parameter is hidden
     */
    public boolean isHidden() {
        return newPMeta_.isHidden();
    }


    /* getParameterName()
     * return parameter name
     */
    public String getParameterName() {
        return parameterName_;
    }

    public String getName() {
        return getParameterName();
    }

    public abstract char getDBTypeCode();


    /*
     * getType()
     * return type of this parameter
     */
    public String getType() {
        return parameterType_;
    }

    public String getRange() {
        return newPMeta_.getRange();
    }


    public String getDefaultValue() {
        return newPMeta_.getDefaultValue();
    }




    public String getValue() {
        return value_;

    }


    public void setMetaData(ParamMetaData pMeta) {

        newPMeta_ = pMeta;
        parameterType_ = newPMeta_.getType();
        parameterName_ = newPMeta_.getParameterName();

    }


    /*
     * getLabel()
     * displayed label
     */
    public String getLabel() {
        return newPMeta_.getLabel();
    }

    /*
     * getMiniHelp()
     * short help text
     */
    public String getMiniHelp() {
        return newPMeta_.getMiniHelp();
    }


    /*
     * isFixed()
     * returns true if parameter value cannot be edited
     */
    public boolean isFixed() {
        return newPMeta_.isFixed();
    }

    public boolean hasHiddenKeyword() {
        return newPMeta_.hasHiddenKeyword();
    }

    public boolean hasHiddenValueKeyword() {
        return newPMeta_.hasHiddenValueKeyword();
    }


    /**
     * A null value is replaced by the metadata default, so getValue only returns null if that
     * default is null too.
     */
    public void setValue(String value) {

        if(value == null)
            this.value_ = newPMeta_.getDefaultValue();
        else
            this.value_ = value;


    }


    public boolean samePrefix(String compareString) {
        return newPMeta_.samePrefix(compareString);
    }


    /*
     * abstract verifyValue(String value)
     * must be implemented by each Parameter type
     * return true if value as String is valid for this Parameter type
     * false otherwise
     */
    abstract public boolean verifyValue(String value);


    /*
     * public boolean verify()
     * verifies this Parameter using the current value
     * return true if value as String is valid for this Parameter type
     * false otherwise
     */
    public boolean verify() {
        return verifyValue(getValue());
    }

    /*
     * private String valueToOBD(value)
     * converts the parameter value to OBD format
     */
    private String valueToOBD(String value) {
        String parameterName = this.getParameterName();

        // Null is written as an empty value rather than failing.
        if(value == null)
            value = "";


        // Any name containing ".FILT" has its spaces turned into '#', e.g. "a b" becomes "a#b".
        if(parameterName.indexOf(".FILT") >= 0) {
            value = value.replace(' ', '#');
        } else if(parameterName.endsWith(".ALPHA") || parameterName.endsWith(".DELTA")) {
            StringBuffer buff = new StringBuffer();
            int len = value.length();
            char ch;
            for(int k = 0; k < len; k++) {
                ch = value.charAt(k);
                if(Character.isDigit(ch) || ch == '.' || ch == '-')
                    buff.append(ch);

            }


            return buff.toString();

        }
        return value;
    }


    /*
     * toOBDParameterString()
     * returns this Parameter as an OBD parameter String
     */
    public String toOBDParameterString() {
        return toOBDParameterString(getValue());

    }

    public String toOBDParameterString(String value) {
        StringBuffer sb = new StringBuffer();
        sb.append(parameterName_ +
                "\t\t\"" + TextUtils.escapedString(valueToOBD(value)) + "\"");
        sb.append("\n");
        return sb.toString();

    }


    /*
     * toDisplayOBDParameterString()
     * returns this Parameter as an OBD parameter String for display purposes
     */
    public String toDisplayOBDParameterString() {
        return toDisplayOBDParameterString(getValue());

    }


    public String toDisplayOBDParameterString(String value) {
        StringBuffer sb = new StringBuffer();

        // Over-long values are cut to 300 characters and marked with " ...."; the cut text skips
        // valueToOBD, so no filter or coordinate rewriting applies. A null value goes to valueToOBD.
        if(value != null && value.length() > PARAM_DISPLAY_VALUE_MAXLEN) {
            String s = value.substring(0, PARAM_DISPLAY_VALUE_MAXLEN);
            sb.append(parameterName_ +
                    "\t\t\"" + TextUtils.escapedString(s) + " ....\"");
        } else {
            sb.append(parameterName_ +
                    "\t\t\"" + TextUtils.escapedString(valueToOBD(value)) + "\"");
        }
        sb.append("\n");
        return sb.toString();
    }


    /*
     * getDisplayValue()
     * returns String representation of value
     */
    public String getDisplayValue() {
        // Falls back to the default and then to "NODEFAULT"; PixelParameter.verifyValue rejects
        // that marker.
        if(getValue() != null)
            return getValue();

        if(getDefaultValue() != null)
            return getDefaultValue();

        return "NODEFAULT";
    }


    public String getDisplayName() {
        return (newPMeta_.getLabel() == null) ? parameterName_ : newPMeta_.getLabel();
    }


    public String getToolTipText(){
        return "Enter Value";
    }


    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append(this.getClass());
        sb.append(", Name=");
        sb.append(getName());
        sb.append(", Type=");
        sb.append(getType());
        sb.append(", Range=");
        sb.append(getRange());
        sb.append(", Default=");
        sb.append(getDefaultValue());
        sb.append(", DispValue=");
        sb.append(getDisplayValue());
        sb.append(", Hidden=");
        sb.append(isHidden());
        sb.append(", Display=");
        sb.append(isDisplay());
        sb.append(", Fixed=");
        sb.append(isFixed());
        sb.append(", Label=");
        sb.append(getLabel());
        sb.append(", Minihelp=");
        sb.append(getMiniHelp());
        return sb.toString();

    }


    /**
     * This overloads equals rather than overriding equals(Object), so collections and hashCode do
     * not use it. Two null values count as equal.
     */
    public boolean equals(Parameter other)
    {
        if(parameterName_.compareTo(other.getParameterName()) == 0 &&
                (value_ == null ? other.getValue() == null
                        : (other.getValue() != null && value_.compareTo(other.getValue()) == 0)))
            return true;
        else
            return false;


    }


}
