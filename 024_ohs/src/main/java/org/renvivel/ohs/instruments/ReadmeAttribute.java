package org.renvivel.ohs.instruments;

import java.io.Serializable;

/**
 * 
 * Base class for providing neccessary featurues enabling the population of a
 * Readme file.
 * 
 */
public abstract class ReadmeAttribute implements Serializable {

    /**
     * VERIFY_OK is the verify() result for a value that passes; the status constants are compared
     * as strings by callers.
     */
    public static final String VERIFY_OK = "OK";

    public static final String VERIFY_INVALID = "INVALID";

    /**
     * Warning that if the attribute read from the UI is greater than the set length, it will be
     * truncated.
     */
    public static final String VERIFY_TRUNCATED = "DATA TRUNCATED";

    /** Warning that this is an optional attribute, which has no data entered. */
    public static final String VERIFY_EMPTY = "Not Defined";
    
    

    /**
     * Subclasses keep their own serialVersionUID; only the name, type and value fields are
     * serialized.
     */
    private static final long serialVersionUID = -4378250031958131200L;

    /** Unique name of this attribute */
    private String name;

    /** XML Super type of this attribute */
    private String type;

    /** value of attribute store as String */
    private String value_;

    /**
     * Transient to avoid serialization errors.
     */
    private transient InstrumentConstraintConfig readmeConfig_ = null; 

    /**
     * 
     * Constructor setting value based on the Defaultvalue of the readme attribute config.
     * 
     * @param readmeConfig
     */
    public ReadmeAttribute(final InstrumentConstraintConfig readmeConfig) {

        // The config is stored before anything else so that later calls such as getReadmeConfig()
        // in subclasses see it; it is transient, so after deserialization it is null until
        // setReadmeConfig is called.
        readmeConfig_ = readmeConfig;

        name = readmeConfig.getName();

        // The value starts as the config's default value, so a freshly created attribute may
        // already count as having data.
        setValue(readmeConfig.getMetaData().getDefaultValue());

        setType(readmeConfig.getSuperType());
    }

    /**
     * 
     * Returns the trimmed value of this attribute. Null values are concerted into empty strings
     * prior to return. This avoids having to check nulls for output of readme.
     * 
     * @return attribute value as String .
     */
    public String getValue() {
        // A null value reads as an empty string, so callers and the readme output never see null.
        if (value_ == null) {
            return "";
        }
        // The returned value is trimmed, so a value of only spaces counts as empty in hasValue()
        // and in every verify().
        return value_.trim();
    }

    /**
     * The value as shown in reports.
     */
    public String getDisplayValue() {
        return getValue();
    }

    /**
     * Tests for the presence of data in this attribute.
     * 
     * @return true if the trimmed value is not empty
     */
    public boolean hasValue() {
        String value = getValue();
        // The null check never fires because getValue() never returns null; only the length test
        // decides.
        if (value != null && value.length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * 
     * Method to set the readme field. 
     * @param value
     *            value
     */
    public void setValue(final String value) {
        value_ = value;
    }
    

    /**
     * 
     * Returns the readme config of this attribute.
     * 
     * @return readme config
     */
    public InstrumentConstraintConfig getReadmeConfig() {
        return readmeConfig_;
    }

    /**
     * 
     * Abstract method returning the verification result as a String.
     * 
     * @return  result - one of VERIFY_OK, VERIFY_INVALID, VERIFY_TRUNCATED or VERIFY_EMPTY
     */
    public abstract String verify();

    /**
     * 
     * Method to generate a ToolTipText given a superType. Intented Only be be used when the actual
     * text depends upon the superType parameter.
     * 
     * @return tooltipText.
     */
    public abstract String getToolTipText();

    /**
     * 
     * Option to allow attributes to post process them selves after attributes value has been set.
     * This is optional and is empty in the base class.
     * 
     */
    public void postProecess() {
    }

    /**
     * 
     * Returns a string suitable for printing into Readme file of this readme attribute.
     * 
     * @return string
     */
    public String toReadmeAttributeString() {

        // The output is one XML element named after the attribute, holding Label then Data. The
        // factory's parser relies on Data being the second child. The value is escaped for XML; the
        // label is written as it is.
        StringBuffer b = new StringBuffer();
        b.append("    <");
        // This uses the config's name, not the name field, so the two can differ after setName()
        // is called.
        b.append(readmeConfig_.getName());
        b.append(">");
        b.append("\n");

        b.append("        <Label>");
        b.append(readmeConfig_.getLabel());
        b.append("</Label>");
        b.append("\n");

        b.append("        <Data>");
        b.append(escapeXml(getValue()));
        b.append("</Data>");
        b.append("\n");

        b.append("    </");
        b.append(readmeConfig_.getName());
        b.append(">");

        return b.toString();
    }

    /**
     * 
     * Method to set the readmeConfig.
     * 
     * @param readmeConfig
     *            readme config
     */
    public void setReadmeConfig(final InstrumentConstraintConfig readmeConfig) {
        this.readmeConfig_ = readmeConfig;
    }

    private static String escapeXml(final String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * 
     * Getter method for name field.
     * 
     * @return String of name.
     */
    public String getName() {
        return name;
    }

    /**
     * 
     * get Raw value gets the Raw value associated with this attribute cast to a suitable object
     * type. For example ReadmeIntAttribute returns a new Integer built from the value.
     * 
     * @return Raw value protected.
     */
    public abstract Object getRawValue();

    /**
     * 
     * Setter method for name field.
     * 
     * @param name
     *            name
     */
    public void setName(final String name) {
        this.name = name;
    }

    /**
     * 
     * Method to query the compulsory status of this attribute against its config.
     * 
     * @return false if the attribute is compulsory but lacks a proper value, true otherwise.
     */
    public abstract boolean isCompulsory();

    /**
     * 
     * Getter method for type field.
     * 
     * @return XML type for this attribute.
     */
    public String getType() {
        return type;
    }

    /**
     * 
     * Setter method for type field.
     * 
     * @param type
     *            value.
     */
    public void setType(final String type) {
        this.type = type;
    }

    /**
     * Tests whether this attribute has the same static metadata (type and name) as another; the
     * values are not compared.
     */
    public boolean equalsMeta(final Object obj) {
        if (obj instanceof ReadmeAttribute) {
            final ReadmeAttribute attrib = (ReadmeAttribute) obj;
            return attrib.getType().equals(getType()) && attrib.getName().equals(getName());
        }
        return false;
    }
}
