package org.renvivel.ohs.dfs;

import org.renvivel.ohs.core.dbb.client.DbbDataType;

/**
 * This class is used for the comment field in the database:
 * a non-blank comment is shown as *, otherwise as an empty string.
 */


public class CommentType implements DbbDataType {
	private static final long serialVersionUID = 1082127256311519874L;

	public int getDataTypeLength() {
		return 0;
	}

	public Class getDataType() {
		return String.class;
	}

	public Class getDatabaseType() {
		return String.class;
	}

	/**
	 * Null or whitespace-only gives "", anything else "*"; only whether a comment exists is shown.
	 */
	public String fromDatabaseData(Object value) {
		if (value == null || ((String)value).trim().length() == 0) {
			return "";
		} else {
			return "*";
		}
	}

	/**
	 * Always null; only the database-to-display direction is provided.
	 */
	public Object toDatabaseData(String value) {
		return null;
	}

}
