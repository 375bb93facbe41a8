package org.renvivel.ohs.instruments;

public class InstrumentConstraintMetaData 
{
	
	private String pattern="N\\A";
	/**
	 * The bounds start as NaN. Every comparison with NaN is false, so inRange accepts any value
	 * while the bounds are unset.
	 */
	private double minExclusive=Double.NaN; 
    private double maxExclusive=Double.NaN;
    private double minInclusive=Double.NaN;
    private double maxInclusive=Double.NaN;
    private int maxLength=0;
	private String type;
	private String baseType;
	private String []allowedValues;
    private String defaultValue;

	/**
	 * Never returns null and gives an empty array when none are set. A set array is returned as
	 * is, so changes made by the caller reach this object.
	 */
	public String[] getAllowedValues() {
		if ( allowedValues == null )
			return new String[0];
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
	public void setAllowedValues(String[]values) {
		allowedValues=values;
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
     * Type "string" requires an exact match with an allowed value. Any other type parses the value
     * as a double, so non-numeric text throws NumberFormatException and null throws
     * NullPointerException.
     */
    public boolean verify(String value,String type)
	{
    	if ( type.equals("string") )
    	{
    		return inAllowedValues(value);
    	}
    	else
    	{
    		return inRange(new Double(value).doubleValue());
    	}
	}
    /**
     * With no allowed values set, every value is rejected.
     */
    public boolean inAllowedValues(String value)
    {
    	String[] values = getAllowedValues();
    	for (int i=0; i<values.length; i++)
    	{
    		if ( values[i].equals(value) )
    			return true;
    	}
    	return false;
    }
	/**
	 * The inclusive bounds let their own value pass, the exclusive ones do not. With inclusive
	 * bounds 0 and 10, the values 0 and 10 pass and 10.5 fails.
	 */
	public boolean inRange(double value) {
		if ( (value < minInclusive) || (value > maxInclusive)
				|| (value <= minExclusive) || (value >= maxExclusive) )
			return false;
		else
			return true;
	}
	public void setPattern(String value) {
		pattern=value;
		
	}
	public void setType(String value) 
	{
		type=value;
		
	}
	
	@Override
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("Min Exlusive "+getMinExclusive());
		buf.append(" Max Exlusive "+getMaxExclusive());
		buf.append(" Min Inclusive "+getMinInclusive());
		buf.append(" Max Inclusive "+getMaxInclusive());
		buf.append("Pattern "+getPattern());
		
		String[] values = getAllowedValues();
		for (int i=0; i<values.length; i++)
		{
			buf.append(values[i]);
		}
		return buf.toString();
	}
	public String getBaseType() {
		return baseType;
	}
	public void setBaseType(String value) {
		this.baseType = value;
		
	}


    /**
     * @return Returns the default value.
     */
    public String getDefaultValue() {
        return defaultValue;
    }
    /**
     * @param defaultValue The default value to set.
     */
    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
    /**
     * @return Returns the maxLength.
     */
    public int getMaxLength() {
        return maxLength;
    }
    /**
     * @param maxLength The maxLength to set.
     */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

}
