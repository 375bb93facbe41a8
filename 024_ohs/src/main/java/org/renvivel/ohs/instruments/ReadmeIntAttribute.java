/*
 * Holds one integer readme value as trimmed text and checks it against the config's compulsory
 * flag and inclusive min/max. verify() runs the compulsory test first, then skips empty optional
 * values, and only then parses and range-checks.
 */
package org.renvivel.ohs.instruments;

/**
 *
 * This attribute represents an attribute with an integer type associated with
 * it.
 *
 *
 */
public class ReadmeIntAttribute extends ReadmeAttribute {

    private static final long serialVersionUID = -4378250031968131801L;
    public static final String DB_TYPE = "I";

    /**
     * 
     * @param readmeConfig
     */
    public ReadmeIntAttribute(InstrumentConstraintConfig readmeConfig) {
        super(readmeConfig);
    }

    public Object getRawValue() {
        // Parses the trimmed text, so empty or non-integer text such as "3.5" throws
        // NumberFormatException here.
        return new Integer(getValue());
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
        String verifyString;
        
        String value = getValue();
        // A compulsory attribute with no value stops here as VERIFY_EMPTY, before any parsing.
        if (!isCompulsory()) {
            return ReadmeAttribute.VERIFY_EMPTY;
        }
        // Optional attributes without a value are VERIFY_OK; any entered value gets the parsing
        // and range checks.
        if (!getReadmeConfig().isCompulsory() && !hasValue()) {
            verifyString = ReadmeAttribute.VERIFY_OK;
        } else {
            try {
                // Integer parsing rejects decimals, so "3.5" lands in the catch as VERIFY_INVALID.
                float dataFloatValue = (new Integer(value)).floatValue();
                InstrumentConstraintMetaData metaData = getReadmeConfig().getMetaData();
                // The bounds are truncated to int. A max of 9.9 becomes 9, so "9" is OK and "10"
                // is VERIFY_INVALID.
                int set_min = (int) metaData.getMinInclusive();
                int set_max = (int) metaData.getMaxInclusive();

                if (dataFloatValue < set_min || dataFloatValue > set_max) {
                    verifyString = ReadmeAttribute.VERIFY_INVALID;
                } else {
                    verifyString = ReadmeAttribute.VERIFY_OK;
                }
            } catch (NumberFormatException ex) {
                verifyString = ReadmeAttribute.VERIFY_INVALID;
            }
        }
        return verifyString;
    }

    public static String getDBType() {
        return DB_TYPE;
    }

    public String getToolTipText() {
        InstrumentConstraintMetaData metaData = this.getReadmeConfig().getMetaData();
        // Shows the same int-truncated bounds, printed as floats: min 1.7 and max 9.9 display as
        // "1.0 and 9.0".
        float min = (int) metaData.getMinInclusive();
        float max = (int) metaData.getMaxInclusive();
        StringBuffer b = new StringBuffer();
        b.append("Enter  value between ");
        b.append(min);
        b.append(" and ");
        b.append(max);
        return b.toString();
    }

}
