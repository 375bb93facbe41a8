package org.renvivel.ohs.instruments;

/**
 * 
 * This attribute represents a text string, up to and including a particular maximum length. Strings
 * of length greater than this are currently truncated in the XML output, but this inforation should
 * be flagged to the user as a warning.
 * 
 */
public class ReadmeTextAttribute extends ReadmeAttribute {

    private static final long serialVersionUID = -4378250031958121801L;
    public static final String DB_TYPE = "T";

    /**
     * 
     * @param readmeConfig
     */
    public ReadmeTextAttribute(InstrumentConstraintConfig readmeConfig) {
        super(readmeConfig);
    }

    public Object getRawValue() {
        return this.getValue();
    }

    public boolean isCompulsory() {

        InstrumentConstraintConfig config = getReadmeConfig();
        String value = getValue();

        if (config.isCompulsory() && !hasValue()) {
            return false;
        }
        return true;
    }

    public String verify() {

        InstrumentConstraintMetaData config = getReadmeConfig().getMetaData();

        if (!isCompulsory()) {
            return ReadmeAttribute.VERIFY_EMPTY;
        }

        String value = getValue();
        // Length is measured after trimming. Over-long text only gives the VERIFY_TRUNCATED
        // warning and is still stored in full. For example, 11 characters with maxLength 10 gives
        // "DATA TRUNCATED".
        if (value.length() > config.getMaxLength()) {
            return ReadmeAttribute.VERIFY_TRUNCATED;
        }
            return ReadmeAttribute.VERIFY_OK;
    }

    public static String getDBType() {
        return DB_TYPE;
    }

    public String getToolTipText() {

        InstrumentConstraintMetaData metaData = this.getReadmeConfig().getMetaData();
        int maxChars = metaData.getMaxLength();
        return "Enter Text Not greater than " + maxChars + " (characters)";
    }

}
