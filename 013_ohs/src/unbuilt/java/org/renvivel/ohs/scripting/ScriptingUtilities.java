package org.renvivel.ohs.scripting;

import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.core.utilities.PAFTable;

/**
 * A class containing various scripting utilities.
 */
public class ScriptingUtilities {
    /**
     * Converts a RA coordinate expressed in hours, minutes and seconds (+milliseconds) 
     * to a RA coordinate expressed in milliarcseconds.
     * @param ra The RA coordinate expressed as a sexagesimal RA coordinate.
     * @return The RA coordinate expressed as a number of milliarcseconds or -1 if the 
     * conversion was not sucessful.
     */
    public long getRAMilliarcseconds(String ra) {
        // A failed parse is reported as -1, not as an exception, so scripts must test for -1.
        long rc = -1;
        try {
            rc = Convert.HHMMSSToMilliarcsec(ra);
        }
        catch(IllegalArgumentException ex) {
            rc = -1;
        }
        return rc;
    } 
    
    /**
     * Converts a RA angle expressed in milliarcseconds to a RA sexadecimal coordinate.
     * @param ra The RA coordinate expressed as a number of milliarcseconds.
     * @return The RA coordinate expressed as a RA sexagesimal coordinate
     * (i.e. HH:MM:SS). If the conversion was not successful, an empty
     * String is returned.
     */
    public String getRACoordinate(long ra) {
        // The cast keeps only the low 32 bits, so callers must pass a value within int range.
        String rc;
        try {
            rc = Convert.milliarcsecToHHMMSS((int)ra);
        }
        catch(IllegalArgumentException ex) {
            // A new empty String marks a failed conversion; scripts test its length.
            rc = new String();
        }
        return rc;
    }
    
    /**
     * Converts a Declination angle expressed in degree, minutes and seconds 
     * (+milliseconds) to a Dec angle expressed in milliarcseconds.
     * @param dec The Dec angle expressed as a sexagesimal Dec string.
     * @return The Dec angle expressed as a number of milliarcseconds or -1 if the 
     * conversion was not sucessful.
     */
    public long getDecMilliarcseconds(String dec) {
        // Same -1 convention as getRAMilliarcseconds.
        long rc = -1;
        try {
            rc = Convert.DDMMSSToMilliarcsec(dec);
        }
        catch(IllegalArgumentException ex) {
            rc = -1;
        }
        return rc;
    }
    
    /**
     * Converts a Dec angle expressed in milliarcseconds to a Dec sexadecimal coordinate.
     * @param dec The Dec angle expressed as a number of milliarcseconds.
     * @return The Dec angle expressed as a Dec sexagesimal coordinate
     * (i.e. DD:MM:SS). If the conversion was not successful, an empty
     * String is returned.
     */
    public String getDecCoordinate(long dec) {
        String rc;
        try {
            // Same int-range rule as getRACoordinate: only the low 32 bits reach the conversion.
            rc = Convert.milliarcsecToDDMMSS((int)dec);
        }
        catch(IllegalArgumentException ex) {
            rc = new String();
        }
        return rc;
    }
    
    /**
     * Creates a PAFTable object from a String containing a PAF file.
     * @param pafData The contents of the PAF file in a String.
     * @return The PAFTable object.
     */
    public PAFTable parsePAF(String pafData) {
        // The string is loaded into a fresh table on every call, so nothing is shared between
        // calls.
        PAFTable rc = new PAFTable();
        rc.loadFromString(pafData);
        return rc;
    }
    
    /**
     * Utility method to turn null strings into empty strings.
     * @param in The String to convert.
     * @return An empty String if in is null, otherwise returns in.
     */
    public static String nullToEmptyString(String in) {
        String rc = in;
        if(rc == null) {
            rc = "";
        }
        return rc;
    }
}
