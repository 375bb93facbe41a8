package org.renvivel.ohs.instruments;

/** Stores the details of an instrument metadata which has been read the from XML file (not the
 * EET itself).
 */
public class InstrumentConstraintMetaData
{
	private String pattern="N\\A";

	/**
	 * NaN marks an unset bound. Every comparison with NaN is false, so an unset bound never
	 * rejects a value.
	 */
	private double minExclusive = Double.NaN;

	private double maxExclusive = Double.NaN;

	private double minInclusive = Double.NaN;

	private double maxInclusive = Double.NaN;

	/**
	 * Zero means no length was given; getSuperType then picks neither "largetext" nor
	 * "normaltext".
	 */
	private int maxLength = 0;

	private String type;

	private String baseType;

	private String[] allowedValues;
	
	private String defaultValue;

	/**
	 * The getter never returns null; an unset list reads as an empty array.
	 */
	public String[] getAllowedValues()
	{
        if(allowedValues == null){
            return new String[0];
        }
		return allowedValues;
	}

	public double getMaxInclusive()
	{
		return maxInclusive;
	}

	public double getMinInclusive()
	{
		return minInclusive;
	}

	public double getMinExclusive()
	{
		return minExclusive;
	}

	public double getMaxExclusive()
	{
		return maxExclusive;
	}

	public String getPattern()
	{
		return pattern;
	}

	public String getType()
	{
		return type;
	}

	public void setAllowedValues(String[] values)
	{
		allowedValues = values;
	}

	public void setMaxExclusive(double maxExclusive)
	{
		this.maxExclusive = maxExclusive;
	}

	public void setMinExclusive(double minExclusive)
	{
		this.minExclusive = minExclusive;
	}

	public void setMinInclusive(double minInclusive)
	{
		this.minInclusive = minInclusive;
	}

	public void setMaxInclusive(double maxInclusive)
	{
		this.maxInclusive = maxInclusive;
	}

    /** Generic verification method, redirects to more specific methods based on type
     * @param value the value to verify
     * @param type the type of value
     * @return true if verified false if not
     */
	public boolean verify(String value, String type)
	{
		// Any type other than "string" is parsed as a double. A non-numeric value throws
		// NumberFormatException instead of returning false.
		if (type.equals("string"))
		{
			return inAllowedValues(value);
		}
		else
		{
			return inRange(new Double(value).doubleValue());
		}
	}

	public boolean inAllowedValues(String value)
	{
		for (int i = 0; i < getAllowedValues().length; i++)
		{
			if (getAllowedValues()[i].equals(value))
				return true;
		}
		return false;
	}

	/**
	 * Both the inclusive and the exclusive bounds are checked; an unset (NaN) bound is no limit.
	 * Example: min 0 and max NaN accept 5 but reject -1.
	 */
	public boolean inRange(double value)
	{
		if (value < minInclusive || value > maxInclusive
				|| value <= minExclusive || value >= maxExclusive)
		{
			return false;
		}
        else
        {
            return true;
        }
	}

	public void setPattern(String value)
	{
		pattern = value;
	}

	public void setType(String value)
	{
		type = value;
	}
	
	public String toString(){
		StringBuffer buf = new StringBuffer();
		buf.append("Min Exlusive "+getMinExclusive());
		buf.append(" Max Exlusive "+getMaxExclusive());
		buf.append(" Min Inclusive "+getMinInclusive());
		buf.append(" Max Inclusive "+getMaxInclusive());
		buf.append("Pattern "+getPattern());
		for(int i=0;i<getAllowedValues().length;i++){
			buf.append(getAllowedValues()[i]);
		}
		return buf.toString();
	}

	public String getBaseType()
	{
		return baseType;
	}
		
	public void setBaseType(String value)
	{
		baseType=value;
	}


	public String getDefaultValue()
	{
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue)
	{
		this.defaultValue = defaultValue;
	}

	public int getMaxLength()
	{
		return maxLength;
	}
	
	public void setMaxLength(int maxLength)
	{
		this.maxLength = maxLength;
	}
}
