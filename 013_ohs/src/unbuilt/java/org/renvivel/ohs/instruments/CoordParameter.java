package org.renvivel.ohs.instruments;

import org.renvivel.ohs.core.utilities.Convert;

/**
 * Encapsulates a parameter of type co-ordinate, i.e. RA or DEC
 */
public class CoordParameter extends Parameter
{

	/** Comment for <code>serialVersionUID</code> */
	static final long serialVersionUID = -3984228626336657848L;

	/**
	 * Constructor for CoordParameter
	 * @param pMeta meta data for parameter
	 */
	public CoordParameter(ParamMetaData pMeta)
	{
		super(pMeta);
	}

	/**
	 * @see org.renvivel.ohs.instruments.ParameterField#getToolTipText()
	 */
	public String getToolTipText()
	{
		// A name with no recognised suffix and an unknown range give the same message.
		String range = getRange();
		if (range == null)
		{
			return "The TSF contains a wrong PARAMETER definition";
		}
		if (range.equalsIgnoreCase("ra"))
		{
			return "Enter Right Ascension value";
		}
		else if (range.equalsIgnoreCase("dec"))
		{
			return "Enter Declination value";
		}
		else
		{
			return "The TSF contains a wrong PARAMETER definition";
		}
	}

	/**
	 * Note the term range seems slightly misnamed, here it seems to be used to describe the type.
	 * Returns 'ra' , 'dec' or null if nothing recognisable is found.
	 */
	public String getRange()
	{
		boolean postfix = false;
		String parameterName = null;
		String ra = "ra";
		String dec = "dec";
		parameterName = super.getParameterName();

		// The kind comes only from the case-sensitive name suffix: "...ALPHA" is RA, "...DELTA" is
		// Dec, and anything else, such as "...alpha", gives null.
		if (parameterName.endsWith(("ALPHA")))
			return ra;

		if (parameterName.endsWith(("DELTA")))
			return dec;

		return (String) null;
	}

	/**
	 * @see org.renvivel.ohs.instruments.ParameterField#getDBTypeCode()
	 */
	public char getDBTypeCode()
	{
		return 'C';
	}

	/**
	 * @see org.renvivel.ohs.instruments.ParameterField#verifyValue(java.lang.String)
	 */
	public boolean verifyValue(String value)
	{
		int firstValue = 0;

		String range = getRange();

		if (range == null)
		{
			return false;
		}
		
		// "NODEFAULT" is rejected before the default check, so it fails even when it is the
		// declared default.
		if (value == null || value.equals("NODEFAULT"))
		{
			return false;
		}
		

		// A value equal to the default passes without being parsed or range-checked.
		if (value.equals(getDefaultValue()))
		{
			return true;
		}

		// NO coords required
		if (value.length() == 0)
		{
			return true;
		}

		try
		{
			if (getRange().equalsIgnoreCase("ra"))
			{

				try
				{
					// RA and Dec share the same parse call and flag; only the range check after it
					// differs. A parse failure yields false rather than an exception.
					firstValue = Convert.DDMMSSToMilliarcsec(value, true);
				}
				catch (IllegalArgumentException e)
				{
					return false;
				}

				if (!Convert.isValidRA(firstValue))
				{
					return false;
				}
				else
				{
					return true;
				}
			}
			else if (getRange().equalsIgnoreCase("dec"))
			{

				try
				{
					firstValue = Convert.DDMMSSToMilliarcsec(value, true);
				}
				catch (IllegalArgumentException e)
				{
					return false;
				}

				if (!Convert.isValidDec(firstValue))
				{
					return false;
				}
				else
				{
					return true;
				}
			}
			else
			{
				return false;
			}
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();

		}
		return false;
	}

}
