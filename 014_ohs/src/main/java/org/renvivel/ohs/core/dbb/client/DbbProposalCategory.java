package org.renvivel.ohs.core.dbb.client;

/**
 * This class is responsible for checking the dbb values for the proposal
 * category.
 */
public class DbbProposalCategory implements DbbDataType, DbbSortType
{

	private static final long serialVersionUID = 1L;

	private final static String DEFAULT_ = "-----";

	@Override
	public int getDataTypeLength()
	{
		// Five characters, the length of DEFAULT_.
		return DEFAULT_.length();
	}

	@Override
	public Class<?> getDataType()
	{
		return String.class;
	}

	@Override
	public Class<?> getDatabaseType()
	{
		return DbbProposalCategory.class;
	}

	/**
	 * Null becomes an empty string; any other value is trimmed.
	 */
	@Override
	public String fromDatabaseData(Object value)
	{
		String val = (String) value;
		if (val == null)
		{
			return "";
		}
		else
		{
			return val.trim();
		}
	}

	@Override
	public Object toDatabaseData(String value)
	{
		return value;
	}

	/*
	 * Two-character categories are padded with a "0" after the first
	 * character so that they sort alongside three-character ones.
	 */
	@Override
	public int compareDbb(Object cat1, Object cat2)
	{
		// A null or non-String argument sorts first. If both are null the result is still -1.
		if (cat1 == null || cat1 instanceof String == false) return -1;
		if (cat2 == null || cat2 instanceof String == false) return 1;

		String el1 = (String) cat1;
		String el2 = (String) cat2;

		if (el1.length() == 2)
		{
			// "A5" becomes "A05", which sorts before "A10". Unpadded, "A5" would sort after it.
			el1 = ((Character) el1.charAt(0)).toString() + "0"
					+ el1.substring(1);
		}
		if (el2.length() == 2)
		{
			el2 = ((Character) el2.charAt(0)).toString() + "0"
					+ el2.substring(1);
		}
		return el1.compareTo(el2);
	}

}
