/*
 * Stores the value limits of one constraint and checks candidate values against them. The limits
 * are a pattern, exclusive and inclusive numeric bounds, a maximum length, a type, a base type, a
 * default value and allowed values. verify sends the type "string" to the allowed-value list.
 * Every other type is parsed as a double and checked against the numeric bounds. Unset bounds stay
 * NaN and unset allowed values read as an empty array, so each check has a defined result before
 * any setter runs.
 */
package org.renvivel.ohs.instruments;

public class InstrumentConstraintMetaData {
    /**
     * Returned by getPattern and printed by toString until setPattern is called.
     */
    private String pattern ="N\\A";
    /**
     * NaN marks a bound as unset: every comparison with NaN is false, so inRange never rejects a
     * value because of an unset bound.
     */
    private double minExclusive=Double.NaN;
    private double maxExclusive=Double.NaN;
    private double minInclusive=Double.NaN;
    private double maxInclusive=Double.NaN;
    /**
     * 0 means no length was given; for string constraints the config's getSuperType then skips
     * both text-size rules.
     */
    private int maxLength =0;
    private String type;
    private String baseType,defaultValue;
    private String[] allowedValues;



    public InstrumentConstraintMetaData( ) {
    }

    /**
     * An unset list comes back as a new empty array, so callers can take its length or loop
     * without a null check; a set array is returned as the same reference.
     */
    public String[] getAllowedValues() {
        if (allowedValues==null)
            return new String[0];
        return this.allowedValues;
    }

    public double getMaxInclusive() {
        return this.maxInclusive;
    }
    
    public double getMinInclusive() {
        return this.minInclusive;
    }
    
    public double getMinExclusive() {
        return this.minExclusive;
    }
    public double getMaxExclusive() {
        return this.maxExclusive;
    }
    public String getPattern() {
        return this.pattern;
    }

    public String getType() {
        return this.type;
        
    }
    
    public void setAllowedValues(String[] values) {
        this.allowedValues = values;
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
     * Any type other than exactly "string" is treated as numeric: new Double throws
     * NumberFormatException for text that is not a number, e.g. verify("abc", "float").
     */
    public boolean verify(String value,String type) {
        if (type.equals("string"))
            return inAllowedValues(value);
        else
            return inRange(new Double(value).doubleValue());
    }
    
    /**
     * Matching uses case-sensitive String.equals; with no allowed values set the result is always
     * false, so every string type fails verify.
     */
    public boolean inAllowedValues(String value) {
        String[] values = getAllowedValues();
        for (int i=0;i<values.length;i++) {
            if (values[i].equals(value))
                return true;
        }
        return false;
    }
    
    /**
     * With all four bounds unset (NaN), every value passes, including NaN itself.
     */
    public boolean inRange(double value) {
        // Both the inclusive and the exclusive bounds are compared here. With inclusive min 0 and max 10, the value 10 passes
        // and 10.5 fails.
        if ((value < minInclusive) || (value > maxInclusive)
                || (value <= minExclusive) || (value >= maxExclusive))
            return false;
        else
            return true;
    }


    
    public void setPattern(String value) {
            this.pattern = value;
    }

    public void setType(String value) {
            this.type = value;
    }
    
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        
        buf.append("Min Exlusive "+ getMinExclusive());
        buf.append(" Max Exlusive " + getMaxExclusive());
        buf.append(" Min Inclusive " + getMinInclusive());
        buf.append(" Max Inclusive " + getMaxInclusive());
        buf.append("Pattern " + getPattern());
        
        // Allowed values are appended directly after the pattern with no separator between them.
        String[] values = getAllowedValues();
        for (int i=0; i<values.length; i++)
            buf.append(values[i]);
        
        return buf.toString();
    }

    public String getBaseType() {
        return this.baseType;
    }

    public void setBaseType(String value) {
            this.baseType = value;
    }

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

    /**
     * @return the maxLength
     */
    public int getMaxLength() {
        return maxLength;
    }

    /**
     * @param maxLength the maxLength to set
     */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }
}
