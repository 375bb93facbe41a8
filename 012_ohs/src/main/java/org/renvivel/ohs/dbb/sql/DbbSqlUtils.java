package org.renvivel.ohs.dbb.sql;

/** Utility functions used with sql */
public class DbbSqlUtils {


    /**
     * Escape characters, to avoid syntax error in SQL statements.
     * @param input The string containing characters to escape.
     * @return String with escape characters inserted.
     */
    public static String sqlEscapedString(String input) {
	StringBuffer keyEscaped;
	int i;

	// Null becomes the empty SQL literal.
	if(input==null) return "''";

	keyEscaped = new StringBuffer();
	i = input.length();

	keyEscaped.append('\'');
	for(int j=0; j<i; j++) {
	    char c = input.charAt(j);
	    // Each single quote is doubled and the result is wrapped in quotes, e.g. O'Neil gives
	    // 'O''Neil'.
	    if(c=='\'') {
		keyEscaped.append("'");
	    }
	    keyEscaped.append(c);
	}
	keyEscaped.append('\'');

	return keyEscaped.toString();
    }
}
