/*
 * Holds one decimal readme value as trimmed text and checks it against the config's compulsory
 * flag and inclusive float min/max. An empty optional value passes at once, an empty compulsory
 * value reports VERIFY_EMPTY, and anything else must parse as a float within range.
 */
package org.renvivel.ohs.instruments;

public class ReadmeFloatAttribute extends ReadmeAttribute {

    private static final long serialVersionUID = -4378250031968166601L;

    public static final String DB_TYPE = "F";

    /**
     * 
     * @param readmeConfig
     */
    public ReadmeFloatAttribute(InstrumentConstraintConfig readmeConfig) {
        super(readmeConfig);
    }

    public Object getRawValue() {
        return new Float(getValue());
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
        
        String value = getValue();
        // When the attribute is optional and empty it passes; any content still gets the number
        // and range check below.
        if (!getReadmeConfig().isCompulsory() && !hasValue()) {
            return ReadmeAttribute.VERIFY_OK;
        }
        if (!isCompulsory()) {
            return ReadmeAttribute.VERIFY_EMPTY;
        }
        try {
            // Float parsing accepts exponent forms, so "2.5e1" is read as 25.0. Text such as "abc"
            // throws and is reported as VERIFY_INVALID.
            float dataFloatValue = (new Float(value)).floatValue();
            InstrumentConstraintMetaData theMetaData = getReadmeConfig().getMetaData();
            // The bounds are cast to float without truncation, unlike the integer attribute, so a
            // max of 9.9 lets "9.9" pass and rejects "10".
            float set_min = (float) theMetaData.getMinInclusive();
            float set_max = (float) theMetaData.getMaxInclusive();
            if (dataFloatValue < set_min || dataFloatValue > set_max) {
                return ReadmeAttribute.VERIFY_INVALID;
            }
            
        } catch (NumberFormatException ex) {
            return ReadmeAttribute.VERIFY_INVALID;
        }

        return ReadmeAttribute.VERIFY_OK;
    }

    public static String getDBType() {
        return DB_TYPE;
    }

    public String getToolTipText() {
        InstrumentConstraintMetaData metaData = this.getReadmeConfig().getMetaData();
        // The tooltip prints the same float bounds that verify() enforces, for example "Enter
        // value between 0.5 and 9.9".
        float min = (float) metaData.getMinInclusive();
        float max = (float) metaData.getMaxInclusive();
        StringBuffer b = new StringBuffer();
        b.append("Enter  value between ");
        b.append(min);
        b.append(" and ");
        b.append(max);
        return b.toString();
    }

}
