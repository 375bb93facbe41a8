/*
 * Helpers for scripts that convert right ascension and declination between sexagesimal strings and
 * milliarcseconds through Convert. They turn a rejected value into -1 or an empty string instead
 * of an exception. Other helpers parse PAF text into a PAFTable and map null strings to "".
 */
package org.renvivel.ohs.scripting;

import org.renvivel.ohs.utilities.Convert;

public class ScriptingUtilities {

    public long getRAMilliarcseconds(String raString) {
	long returnVal = -1;

	try {
	    returnVal = Convert.HHMMSSToMilliarcsec(raString);
	} catch (IllegalArgumentException e) {
	    // -1 signals a string that Convert rejected, so callers must test for it.
	    returnVal = -1;
	}

	return returnVal;
    }

    public String getRACoordinate(long raMas) {
	String returnVal;

	try {
	    // Convert takes an int, so the long is cast before conversion.
	    returnVal = Convert.milliarcsecToHHMMSS((int)raMas);
	} catch (IllegalArgumentException e) {
	    // An empty string stands for a value that Convert rejected.
	    returnVal = new String();
	}

	return returnVal;
    }

    public long getDecMilliarcseconds(String decString) {
	long returnVal = -1L;


	try {
	    returnVal = Convert.DDMMSSToMilliarcsec(decString);
	} catch (IllegalArgumentException e) {
	    returnVal = -1;
	}

	return returnVal;
    }

    public String getDecCoordinate(long decMas) {
	String returnVal;


	try {
	    returnVal = Convert.milliarcsecToDDMMSS((int)decMas);
	} catch (IllegalArgumentException e) {
	    returnVal = new String();
	}

	return returnVal;
    }

    public PAFTable parsePAF(String data) {
	PAFTable pafTable = new PAFTable();
	// Each call builds a fresh table, so results from separate parses are never shared.
	pafTable.loadFromString(data);
	return pafTable;
    }

    /**
     * Convert null string reference to the empty string, "".
     */
    public static String nullToEmptyString(String str) {
	String returnVal = str;

	if (returnVal == null) returnVal = "";

	return returnVal;
    }
}
