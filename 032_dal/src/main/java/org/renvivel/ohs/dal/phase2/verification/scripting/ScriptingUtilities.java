/*
 * Converts between sexagesimal coordinate strings and integer angle values by delegating to
 * Convert. Conversion failures become sentinel values instead of exceptions: -1 for numbers and an
 * empty string for text. It also parses PAF text into a PAFTable and turns a null string into an
 * empty one.
 */
package org.renvivel.ohs.dal.phase2.verification.scripting;

import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.core.utilities.PAFTable;

/**
 * This class provides utility methods to be called from verifierClass
 *
 */
public class ScriptingUtilities  {


    public long getRAMilliseconds(String ra) {
        long rc = -1;
        try {
            // Any IllegalArgumentException from the parse becomes -1, so script callers test for
            // -1 instead of catching.
            rc = Convert.HHMMSSToMilliarcsec(ra);
        } catch (IllegalArgumentException ex) {
            rc = -1;
        }
        return rc;
    }


    public String getRACoordinate(long ra) {
        String rc ;
        try {
            // The cast keeps only the low 32 bits, so a long outside int range wraps before
            // conversion; a rejected value yields an empty string.
            rc = Convert.millisecToHHMMSS ((int)ra);
        } catch (IllegalArgumentException ex) {
            rc = new String();
        }
        return rc;
    }


    public long getDecMilliarcseconds(String dec) {
        long rc = -1;
        try {
            // Same rule as the right ascension parser: an IllegalArgumentException turns into -1.
            rc = Convert.DDMMSSToMilliarcsec(dec);
        } catch (IllegalArgumentException ex) {
            rc = -1;
        }
        return rc;
    }


    public String getDecCoordinate(long dec) {
        String rc ;
        try {
            // The long is narrowed to int as in getRACoordinate, and a failure gives an empty
            // string.
            rc = Convert.milliarcsecToDDMMSS ((int)dec);
        } catch (IllegalArgumentException ex) {
            rc = new String();
        }
        return rc;
    }


    public PAFTable parsePAF(String pafData) {
        PAFTable rc = new PAFTable();
        // Each call fills a new table, so separate parses share no state.
        rc.loadFromString(pafData);
        return rc;
    }

    public static String nullToEmptyString(String in) {
        String rc = in;
        if (rc == null)
            rc = "";
        return rc;
    }


}
