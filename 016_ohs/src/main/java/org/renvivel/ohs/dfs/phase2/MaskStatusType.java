package org.renvivel.ohs.dfs.phase2;

import org.renvivel.ohs.core.dbb.client.DbbDataType;
import org.renvivel.ohs.core.utilities.AssocList;

/**
 * Mask status type
 */
public class MaskStatusType implements DbbDataType {

	private static final long serialVersionUID = 1L;

	/**
	 * Only its length, 11, is used, as the query field width.
	 */
	private static final String DEFAULT_ = "-----------";

	private static AssocList<?, ?> valList_ = null;

	// --------------------------------------------------------
	/**
	 * Initializes data.
	 */
	private static void init() {
		// Lazy and unsynchronized; concurrent callers would all assign the same list returned by
		// Mask.
		if (valList_ == null) {
			valList_ = Mask.getStatusValues();
		}
	}

	public static String[] getDatabaseValues() {
		init();
		// valuesAsStrings and keys are parallel, and fromDatabaseData relies on matching indexes.
		return valList_.valuesAsStrings();
	}

	public static String[] getDisplayValues() {
		init();
		return valList_.keys();
	}

	/**
	 * getDataTypeLength returns the length of string representation of
	 * Mask Status for Query
	 * 
	 * @return int size
	 */
	public int getDataTypeLength() {
		return DEFAULT_.length();
	}

	/**
	 * getDataType returns the Class that is used by ui to display the Mask
	 * Status values.
	 * 
	 * @return Class the ui Mask Status type
	 */
	public Class<String> getDataType() {
		return java.lang.String.class;
	}

	/**
	 * getDatabaseType returns the Class that is used to display the relative
	 * Mask Status values in the database.
	 * 
	 * @return Class the database mask status representation type
	 */
	public Class<String> getDatabaseType() {
		return String.class;
	}

	/**
	 * fromDatabaseData converts a database value to its display value.
	 * 
	 * @param value
	 *            to be transformed
	 * @return the display value, or an empty string if none matches.
	 */
	public String fromDatabaseData(Object value) {
		init();
		String ret = "";
		String[] databaseValues_ = valList_.valuesAsStrings();
		String[] displayValues_ = valList_.keys();
		for (int i = 0; i < databaseValues_.length; i++) {
			// String.equals matches only a String argument, so null or non-String values fall
			// through to "".
			if (databaseValues_[i].equals(value)) {
				ret = displayValues_[i];
				break;
			}
		}
		return ret;
	}

	/**
	 * toDatabaseData converts a display value to its database value.
	 * 
	 * @param value -
	 *            display representation of the mask status
	 * @return object that is used in DB
	 */
	public Object toDatabaseData(String value) {
		init();
		// Display to database value, so "MaskStored" gives "M".
		return valList_.get(value);
	}

}
