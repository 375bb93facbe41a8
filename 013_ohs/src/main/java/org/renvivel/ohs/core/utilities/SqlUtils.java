/*
 * Wraps a string in single quotes for SQL, doubling each inner quote, e.g. it's gives 'it''s';
 * null gives ''.
 */
package org.renvivel.ohs.core.utilities;

public class SqlUtils {

	public static String sqlEscapedString(String str) {

		if (str == null)
			return ("''");

		StringBuffer sb = new StringBuffer();
		int length = str.length();

		sb.append('\'');
		for (int j = 0; j < length; j++) {
			char ch = str.charAt(j);

			if (ch == '\'')
				sb.append("\'");

			sb.append(ch);
		}

		sb.append('\'');
		return (sb.toString());
	}

}
