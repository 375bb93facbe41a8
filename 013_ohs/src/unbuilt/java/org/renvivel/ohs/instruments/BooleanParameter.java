package org.renvivel.ohs.instruments;

/**
 * Represents a parameter that is true / false type.
 */
public class BooleanParameter extends Parameter
{

	/** Comment for <code>serialVersionUID</code> */
	static final long serialVersionUID = -1353698877273331851L;

	/**
	 * Constructor for BooleanParameter
	 * @param pMeta Parameter definition
	 */
	public BooleanParameter(ParamMetaData pMeta)
	{
		super(pMeta);
	}

	/**
	 * @see org.renvivel.ohs.instruments.ParameterField#getToolTipText()
	 */
	public String getToolTipText()
	{
		return "Set/Unset " + getParameterName();
	}

	/**
	 * @see org.renvivel.ohs.instruments.ParameterField#getDBTypeCode()
	 */
	public char getDBTypeCode()
	{
		// Lower-case 'b' is the type code written for this parameter kind.
		return 'b';
	}

	/**
	 * @see org.renvivel.ohs.instruments.ParameterField#verifyValue(java.lang.String)
	 */
	public boolean verifyValue(String value)
	{
		// Only the exact upper-case strings "T" and "F" pass; null, empty, "t", "true" or "F "
		// with a trailing space are all rejected.
		if (value ==null || value.length() <1)
			return false;
		if (!value.equals("T") && !value.equals("F"))
			return false;
		return true;
				
	}

}
