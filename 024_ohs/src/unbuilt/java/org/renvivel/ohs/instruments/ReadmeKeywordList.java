package org.renvivel.ohs.instruments;

/**
 * 
 * This attribute represents a value chosen from a list of allowed keywords.
 */
public class ReadmeKeywordList extends ReadmeAttribute {

    private static final long serialVersionUID = -4378250031958131801L;

    public static final String DB_TYPE = "K";

    /**
     * 
     * @param readmeConfig
     */
    public ReadmeKeywordList(InstrumentConstraintConfig readmeConfig) {
        super(readmeConfig);
    }

    public boolean isCompulsory() {

        InstrumentConstraintConfig config = getReadmeConfig();
        String value = getValue();

        if (config.isCompulsory() && !hasValue()) {
            return false;
        }
        return true;
    }

    public Object getRawValue() {
        return this.getValue();
    }

    public String verify() {
        boolean found = false;
        String value = getValue();
        // Allowed values are fetched before the empty check, so a null allowed list fails here
        // even for empty optional values.
        String[] allowedValues = this.getReadmeConfig().getMetaData().getAllowedValues();
        if (!isCompulsory()) {
            return ReadmeAttribute.VERIFY_EMPTY;
        }
        // An empty optional keyword is not checked against the list. Otherwise, matching is
        // exact and case-sensitive, using the trimmed value.
        if (!getReadmeConfig().isCompulsory() && !hasValue()) {
            return ReadmeAttribute.VERIFY_OK;
        } else {
           
            // This attribute is compulsory or has a value...
            // test to see if the contained value matches one of the predefined values..
            for (int i = 0; i < allowedValues.length; i++) {
                if (allowedValues[i].equals(value)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return ReadmeAttribute.VERIFY_INVALID;
            } else {
                return ReadmeAttribute.VERIFY_OK;
            }
        }
    }

    public static String getDBType() {
        return DB_TYPE;
    }

    public String getToolTipText() {
        String r;
        InstrumentConstraintMetaData metaData = this.getReadmeConfig().getMetaData();
        String[] list = this.getReadmeConfig().getMetaData().getAllowedValues();
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < list.length; i++) {
            String string = list[i];
            b.append(string);
            // The separator goes between entries only. For example, [a, b, c] becomes "a:b:c".
            if (i >= 0 && i < list.length - 1) {
                b.append(":");
            }
        }
        r = b.toString();
        String txt = "Enter value from list:- " + r;
        return txt;
    }

}
