/*
 * Parses multi-line ephemeris text into this parameter map, keeping only lines that start with
 * INS.EPHEM.RECORD and storing the quoted value from each under that same key.
 */
package org.renvivel.ohs.core.utilities;

import java.io.IOException;

public class ParamEphemerisfile extends Paramfile {

	public static final String INS_EPHEM_RECORD = "INS.EPHEM.RECORD";

	public ParamEphemerisfile(String readerEphemeris, int maxlines) throws IOException {
		super();
		maxNumLines_ = maxlines;
	

		String[] strings = readerEphemeris.split("[\r\n]+");

		int length = INS_EPHEM_RECORD.length();
		int indexOfQuoteStart;
		int indexOfQuoteEnd;
		String value;

		for (String token : strings) {
			if (token.startsWith(INS_EPHEM_RECORD)) {
                indexOfQuoteStart = token.indexOf("\"", length);
                indexOfQuoteEnd = token.indexOf("\"",indexOfQuoteStart+1);
                // The value is the text between the first two double quotes after the key, so
                // INS.EPHEM.RECORD "abc" stores abc.
                value = token.substring(indexOfQuoteStart+1, indexOfQuoteEnd);
				this.put(INS_EPHEM_RECORD, value);
				
			}
		}
        

    }
}
