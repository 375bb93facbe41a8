/*
 * Holds an email-address readme value. verify first asks isCompulsory, which fails only for a
 * compulsory config with no value, and returns VERIFY_EMPTY. An empty optional value then passes,
 * and any other text must pass the Commons Validator email check.
 */
package org.renvivel.ohs.instruments;

import org.apache.commons.validator.EmailValidator;

/**
 * 
 * This attribute represents a text string containing an email address.
 */
public class ReadmeEmailaddressAttribute extends ReadmeAttribute {

    private static final long serialVersionUID = -4378250031958100901L;

    /**
     * Email values share the text code "T" with the factory's text supertypes.
     */
    public static final String DB_TYPE = "T";

    /**
     * 
     * @param readmeConfig
     */
    public ReadmeEmailaddressAttribute(InstrumentConstraintConfig readmeConfig) {
        super(readmeConfig);
    }

    public Object getRawValue() {
        return this.getValue();
    }

    /**
     * Returns false only when the config is compulsory and hasValue is false, so true means the
     * requirement is met.
     */
    public boolean isCompulsory() {

        InstrumentConstraintConfig config = getReadmeConfig();
        String value = getValue();

        if (config.isCompulsory() && !hasValue()) {
            return false;
        }
        return true;
    }

    public String verify() {

        if (!isCompulsory()) {
            return ReadmeAttribute.VERIFY_EMPTY;
        }
        String s = getValue();
        // An empty optional value is accepted without reaching the validator.
        if (!hasValue()) {
            return ReadmeAttribute.VERIFY_OK;
        }
        EmailValidator validator = EmailValidator.getInstance();
        // A non-empty value such as "abc" fails here and yields VERIFY_INVALID.
        boolean eOkay = validator.isValid(s);
        if (!eOkay) {
            return ReadmeAttribute.VERIFY_INVALID;
        }
        return ReadmeAttribute.VERIFY_OK;
    }

    public static String getDBType() {
        return DB_TYPE;
    }

    public String getToolTipText() {
        InstrumentConstraintMetaData metaData = this.getReadmeConfig().getMetaData();
        // The hint is the same for every config.
        String r = "Enter e-mail address";
        return r;
    }

}
