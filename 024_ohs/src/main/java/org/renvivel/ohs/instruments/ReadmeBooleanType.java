package org.renvivel.ohs.instruments;

/**
 * 
 * Current implementation of ReadmeBooleanType treats this as a multi state boolean type with only 2
 * states. - This is effectively this is not a boolean type, as it could be extended to 3 states.
 */
public class ReadmeBooleanType extends ReadmeAttribute {

    private static final long serialVersionUID = -4378250031958139901L;

    public static final String DB_TYPE = "B";

    /**
     * 
     * Creates the attribute from its config.
     * 
     * @param readmeConfig
     */
    public ReadmeBooleanType(InstrumentConstraintConfig readmeConfig) {
        super(readmeConfig);
    }

    public Object getRawValue() {
        // Only the exact text "false" maps to FALSE; any other value, including empty or "no",
        // gives TRUE.
        if (this.getValue().equals("false")) {
            return Boolean.FALSE;
        } else {
            return Boolean.TRUE;
        }
    }

    public boolean isCompulsory() {

        InstrumentConstraintConfig config = getReadmeConfig();
        String value = getValue();

        // This returns false only when the config requires a value and the trimmed value is empty.
        // Every verify() reads false here as VERIFY_EMPTY.
        if (config.isCompulsory() && !hasValue()) {
            return false;
        }
        return true;
    }

    public String verify() {

        String value = getValue();
        if (!isCompulsory()) {
            return ReadmeAttribute.VERIFY_EMPTY;
        }
        // This is the only test neccessaty, as this is and always will be
        // a boolean check.
        if (!(value.equals("false") || value.equals("true"))) {
            return ReadmeAttribute.VERIFY_INVALID;
        }

        return ReadmeAttribute.VERIFY_OK;

    }

    public String getToolTipText() {
        String r = "Enter true or false";
        return r;
    }

    public static String getDBType() {
        return DB_TYPE;
    }

}
