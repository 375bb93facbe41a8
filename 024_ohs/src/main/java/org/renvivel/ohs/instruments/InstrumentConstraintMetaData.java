/*
 * Holds the limits for one instrument field: numeric bounds, allowed string values, a pattern,
 * lengths, type names and a default, all filled in through setters after the no-argument
 * constructor. verify picks the check by the value's base type. String values are looked up in the
 * allowed values. Anything else is parsed as a double and tested against the four bounds.
 */
package org.renvivel.ohs.instruments;

/**
 * a bean for holding meta data information on one of the possible constraints
 * in the instrument package
 */
public class InstrumentConstraintMetaData {

    private String pattern = "N\\A";

    /**
     * Each bound starts as NaN, and any comparison with NaN is false, so an unset bound never
     * makes inRange fail.
     */
    private double minExclusive = Double.NaN;

    private double maxExclusive = Double.NaN;

    private double minInclusive = Double.NaN;

    private double maxInclusive = Double.NaN;

    private int maxLength = 0;

    private int minLength = 0;

    private String type;

    private String baseType;

    private String[] allowedValues;

    private String defaultValue;

    public InstrumentConstraintMetaData() {
    }

    public String[] getAllowedValues() {
        // An unset list yields an empty array, so callers can loop without a null check. A set
        // list is returned as the same array, so changes made to it by a caller show here too.
        if (allowedValues == null) {
            return new String[0];
        }
        return allowedValues;
    }

    public double getMaxInclusive() {
        return maxInclusive;
    }

    public double getMinInclusive() {
        return minInclusive;
    }

    public double getMinExclusive() {
        return minExclusive;
    }

    public double getMaxExclusive() {
        return maxExclusive;
    }

    public String getPattern() {
        return pattern;
    }

    public String getType() {
        return type;
    }

    public void setAllowedValues(String[] allowedValues) {
        this.allowedValues = allowedValues;
    }

    public void setMaxExclusive(double maxExclusive) {
        this.maxExclusive = maxExclusive;
    }

    public void setMinExclusive(double minExclusive) {
        this.minExclusive = minExclusive;
    }

    public void setMinInclusive(double minInclusive) {
        this.minInclusive = minInclusive;
    }

    public void setMaxInclusive(double maxInclusive) {
        this.maxInclusive = maxInclusive;
    }

    /**
     * check the string value conforms to that defined in this range
     * 
     * @param value
     *            string value to check
     * @param valueType
     *            base type for the value of the field to be checked
     */
    public boolean verify(String value, String valueType) {
        // valueType must not be null, since equals is called on it; only the exact text "string"
        // selects the allowed-values check.
        if (valueType.equals("string")) {
            return inAllowedValues(value);
        }
        // Any other type is parsed with Double, which throws NumberFormatException for text that
        // is not a number, such as "abc", and NullPointerException for null.
        return inRange(new Double(value).doubleValue());
    }

    public boolean inAllowedValues(String value) {
        String[] values = getAllowedValues();
        for (int i = 0; i < values.length; i++) {
            // Matching is exact and case sensitive, and an empty allowed list makes every value
            // fail.
            if (values[i].equals(value)) {
                return true;
            }
        }
        return false;
    }

    public boolean inRange(double value) {
        // All four bounds apply together. With minInclusive 0, maxExclusive 10 and the rest NaN, 0
        // and 9.9 pass, 10 fails on value >= maxExclusive, and -1 fails on value < minInclusive.
        if (value < minInclusive || value > maxInclusive || value <= minExclusive || value >= maxExclusive) {
            return false;
        }
        return true;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("Min Exlusive " + this.getMinExclusive());
        buffer.append(" Max Exlusive " + this.getMaxExclusive());
        buffer.append(" Min Inclusive " + this.getMinInclusive());
        buffer.append(" Max Inclusive " + this.getMaxInclusive());
        buffer.append("Pattern " + this.getPattern());
        // Allowed values are appended straight after the pattern with no separator between them.
        String[] values = this.getAllowedValues();
        for (int i = 0; i < values.length; i++) {
            buffer.append(values[i]);
        }
        return buffer.toString();
    }

    public String getBaseType() {
        return baseType;
    }

    public void setBaseType(String baseType) {
        this.baseType = baseType;
    }

    public String getDefaultValue() {
        return this.defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }

}
