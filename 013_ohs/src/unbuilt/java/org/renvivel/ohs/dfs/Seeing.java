package org.renvivel.ohs.dfs;

import java.math.BigDecimal;

/**
* class for the astro domain Seeing value object.
*/
public class Seeing
{
	/**
	 * Both bounds are inclusive, so 0.20 and 2.00 are accepted.
	 */
	private static final double MAX_SEEING = 2.00;
	private static final double MIN_SEEING = 0.20;
	BigDecimal seeing_ = null;
		
	public Seeing(double seeing)
	{
		validateSeeing(seeing);
		// BigDecimal.valueOf uses the double's shortest decimal form, so 0.2 stays 0.2.
		seeing_ = BigDecimal.valueOf(seeing);
	}
	
	private void validateSeeing(double seeing)
	{
		if ((seeing < MIN_SEEING) || (seeing > MAX_SEEING))
			throw new IllegalArgumentException("seeing/image quality not in range " + MIN_SEEING + " to " + MAX_SEEING);
			
	}
	
	/**
	* Static method to validate String.
	* This method can be called before attempting the conversion.
	* @param seeing string representation of decimal value.
	* @return true if valid seeing string rep.
	*/
	public static boolean isValidSeeing(String seeing)
	{
		boolean result = true;
		try
		{
			BigDecimal seeingDecimal = new BigDecimal(seeing);
			if ((seeingDecimal.doubleValue() < MIN_SEEING) || (seeingDecimal.doubleValue() > MAX_SEEING))
				result = false;
		
		}
		catch (NumberFormatException e)
		{
			result = false;
		}
		return result;
	}
	public Seeing(String seeing)
	{
		// Parsing runs first, so malformed text throws NumberFormatException before the range
		// check.
		seeing_ = new BigDecimal(seeing);
		validateSeeing(seeing_.doubleValue());
	}
	
	public Seeing(BigDecimal seeing)
	{
		seeing_ = seeing;
		// The field is assigned before this check, but the exception stops construction anyway.
		if (seeing == null)
			throw new IllegalArgumentException("seeing is null");
		
		validateSeeing(seeing_.doubleValue());
	}
	
	public double doubleValue()
	{
		return seeing_.doubleValue();
	}
	
	public BigDecimal get()
	{
		return seeing_;
	}
}
