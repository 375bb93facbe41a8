package org.renvivel.ohs.instruments;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import org.renvivel.ohs.utilities.AssocList;
import org.renvivel.ohs.utilities.TextUtils;

/**
 * Parameter values.  The parameter file contains various parameter files
 * which describe the data for the i/f to the cur template.
 *
 */
public abstract class Parameter implements Serializable {
    /**
     * This is a version-control tag string and has no role at run time.
     */
    private final String rcsid = "$Id: Parameter.java,v 1.26 2002/11/13 15:02:34 jdoe Exp $";
    /**
     * Changing this breaks reading of objects that were serialized before.
     */
    static final long serialVersionUID = -4378250031958131854L;
    /**
     * filter param
     */
    public final static String FILTER_NAME = "Filter";
    public final static int FILTER_VALUE = 1;

    /**
     * grism param
     */
    public final static String GRISM_NAME = "Grism";
    public final static int GRISM_VALUE = 2;

    public final static AssocList filters = new AssocList()
        .add("Filter", new Integer(FILTER_VALUE))
        .add("Grism", new Integer(GRISM_VALUE));

    public static final int PARAM_DISPLAY_VALUE_MAXLEN = 300;

    /**
     * the value for the parameterMetaData.
     */
    private String value_;
    /**
     * the name of the parameter
     */
    private String parameterName_;
    /**
     * the type of the parameter
     */
    private String parameterType_;
    /**
     * This field is transient, so it is null after deserialization until setMetaData is called.
     * Every method that delegates to it throws NullPointerException until then.
     */
    private transient ParamMetaData newPMeta_;
    /**
     * This field only exists to read old serialized forms. readObject copies its contents out and
     * then clears it.
     */
    private ParamMetaData pMeta_; //just here for serialize compatibility

    /**
     * Restores name, type and value from the old pMeta_ field of
     * earlier serialized forms.
     */
    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException {
        // This must run first, since it fills pMeta_ and value_ from the stream before they are
        // examined.
        in.defaultReadObject();
        if (pMeta_ != null) {
            parameterType_ = pMeta_.getType();
            parameterName_ = pMeta_.getParameterName();
            // A value stored directly in the stream takes precedence over the value held in the
            // old metadata.
            if ( value_ == null ) {
                value_ = pMeta_.getValue();
            }
            // Cleared so that the old metadata is not written out again on the next serialization.
            pMeta_ = null;
        }
    }

    /**
     * check if the paramKey is valid.
     */
    public static boolean validParamKeyword(
        String paramKey) {
        return ParamMetaData.validParamKeyword(paramKey);
    }

    /**
     * Returns true is the display value is different to the actual value
     */
    public boolean displayValueDifferent(){
      // The base class treats the display value as the actual value, and subclasses may override
      // this.
      return false;
    }

    /**
     * ctor
     *
     * @param metaData the metadata of the parameter
     */
    public Parameter(ParamMetaData metaData) {
        // the metaData is kept in a transient field; only the
        // relevant bits used for the external view of the parameter are serialized.
        newPMeta_ = metaData;

        // Name, type and value are copied out of the metadata so they survive serialization. A
        // null metaData throws here.
        parameterName_ = newPMeta_.getParameterName();
        parameterType_ = newPMeta_.getType();
        value_ = newPMeta_.getValue();
    }


    /**
     * Get the display paramKey.
     *
     * @return boolean visible dialog
     */
    public boolean isDisplay() {
        return newPMeta_.isDisplay();
    }

    /**
     * Get the hidden paramKey.
     *
     * @return boolean visible dialog
     */
    public boolean isHidden() {
        return newPMeta_.isHidden();
    }

    /**
     * Get the parameterName
     *
     * @return String PARAMETERNAME
     */
    public String getParameterName() {
        return parameterName_;
    }


    /**
     * alias for <code>getParameterName</code>
     */
    public String getName() {
        return getParameterName();
    }

    public abstract char getDBTypeCode();

    /**
     * Get the type paramKey.
     *
     * @return String TYPE
     */
    public String getType() {
        return parameterType_;
    }

    /**
     * Get the range paramKey.
     *
     * @return String RANGE
     */
    public String getRange() {
        return newPMeta_.getRange();
    }

    /**
     * Get the default paramKey.
     *
     * @return String DEFAULT
     */
    public String getDefaultValue() {
        return newPMeta_.getDefaultValue();
    }

    /**
     * Get the value for the parameterMetaData.
     *
     * @return String value
     */
    public String getValue() {
        return value_;
    }

    /**
     * used to set metaData
     */
    public void setMetaData(ParamMetaData metaData) {
        newPMeta_ = metaData;
        // value_ is left untouched, so the current value survives a change of metadata.
        parameterType_ = newPMeta_.getType();
        parameterName_ = newPMeta_.getParameterName();
    }

    /**
     * Get the label paramKey.
     *
     * @return String LABEL
     */
    public String getLabel() {
        return newPMeta_.getLabel();
    }

    /**
     * Get the minihelp paramKey.
     *
     * @return String MINIHELP
     */
    public String getMiniHelp() {
        return newPMeta_.getMiniHelp();
    }

    /**
     * Returns if the parameter is fixed or changeable.
     *
     * @return boolean FIXED
     */
    public boolean isFixed() {
        return newPMeta_.isFixed();
    }

    /**
     * Returns true if the metadata has the hidden keyword.
     *
     */
    public boolean hasHiddenKeyword() {
        return newPMeta_.hasHiddenKeyword();
    }

    /** set the property value; null sets the default value
     *
     */
    public void setValue(String newValue) {
        // Null falls back to the metadata default, which may itself be null.
        if (newValue == null)
            value_ = newPMeta_.getDefaultValue();
        else
            value_ = newValue;
    }


    /**
     * return true if this parameter matches the provided prefix
     *
     */
    public boolean samePrefix(String prefix){
        return newPMeta_.samePrefix(prefix);
    }


    /**
     * Checks whether the given value is valid for this parameter.
     *
     */
    public  abstract boolean verifyValue(String value);

    /* apply verifyValue to the current value */
    public boolean verify() {
        return verifyValue(getValue());
    }


    /**
     * Translates the given string into the value to be put in the OBD file.
     */
    private String valueToOBD(String value) {
        String pname = getParameterName();

        // Null is written as an empty quoted value rather than failing.
        if (value == null)
            value = "";

        // The name only has to contain ".FILT", not end with it. Spaces become '#', e.g. "R band"
        // gives "R#band".
        if (pname.indexOf(".FILT") >= 0) {
            value = value.replace(' ', '#');
        } else if (pname.endsWith(".ALPHA") || pname.endsWith(".DELTA")) {
            // For a coordinate, keep only digits, '.' and '-'.
            StringBuffer sb = new StringBuffer();
            int l = value.length();

            // For example, "-12:30:05.5" becomes "-123005.5", because ':' and any other characters
            // are dropped.
            for (int i = 0; i < l; i++) {
                char c = value.charAt(i);

                if (Character.isDigit(c) || c == '.' || c == '-')
                    sb.append(c);
            }

            value = sb.toString();
        }

        return value;
    }

    /**
     * Get the output OBD text for this parameter. If the
     * parameter has no contents then a blank parameter is sent.
     *
     * @return String outText
     */
    public String toOBDParameterString() {
        return toOBDParameterString(getValue());
    }

    public String toOBDParameterString(String value) {
        StringBuffer outStr = new StringBuffer();
        // The line has the form: name, two tabs, the escaped value in double quotes, then a
        // newline.
        outStr.append(parameterName_
                      + "\t\t\"" + TextUtils.escapedString(valueToOBD(value)) + "\"");
        outStr.append("\n");
        return outStr.toString();
    }


    /**
     * Get the output OBD text for this parameter to be send to the display - this is
     * different to toOBDParameterString<br>
     * If the value is too large (e.g. an image), the value is truncated before display.
     *
     * @return String outText
     */
    public String toDisplayOBDParameterString() {
        return toDisplayOBDParameterString(getValue());
    }

    public String toDisplayOBDParameterString(String value) {
        StringBuffer outStr = new StringBuffer();
        // Values over 300 characters keep their first 300 characters followed by " ....". This
        // branch writes the raw text without the valueToOBD translation.
        if (value != null && value.length() > PARAM_DISPLAY_VALUE_MAXLEN) {
            String largeValText = value.substring(0, PARAM_DISPLAY_VALUE_MAXLEN);
            outStr.append(parameterName_
                          + "\t\t\"" + TextUtils.escapedString(largeValText)+" ...."
                          + "\"");
        } else {
            outStr.append(parameterName_
                          + "\t\t\"" + TextUtils.escapedString(valueToOBD(value))
                          + "\"");
        }
        outStr.append("\n");
        return outStr.toString();
    }

    /**
     * used to return the value that can be displayed in the GUI.
     *
     */
    public String getDisplayValue() {
        // The fallback order is value, then default, then the literal "NODEFAULT", which
        // PixelParameter.verifyValue rejects.
        if (getValue() != null)
            return getValue();
        else if (getDefaultValue() != null)
            return getDefaultValue();
        else
            return "NODEFAULT";
    }



    /* get the tool tip text */
    public String getToolTipText() {
        return "Enter Value";
    }

    /**
     * returns a String representaion of this object.
     */
    public String toString() {
        // Most fields here come from the transient metadata, so this needs setMetaData after
        // deserialization.
        StringBuffer returnValue = new StringBuffer();

        returnValue.append(getClass());
        returnValue.append(", Name=");
        returnValue.append(getName());
        returnValue.append(", Type=");
        returnValue.append(getType());
        returnValue.append(", Range=");
        returnValue.append(getRange());
        returnValue.append(", Default=");
        returnValue.append(getDefaultValue());
        returnValue.append(", DispValue=");
        returnValue.append(getDisplayValue());
        returnValue.append(", Hidden=");
        returnValue.append(isHidden());
        returnValue.append(", Display=");
        returnValue.append(isDisplay());
        returnValue.append(", Fixed=");
        returnValue.append(isFixed());
        returnValue.append(", Label=");
        returnValue.append(getLabel());
        returnValue.append(", Minihelp=");
        returnValue.append(getMiniHelp());
        return returnValue.toString();
    }
}
