package org.renvivel.ohs.scripting;

import org.renvivel.ohs.utilities.Convert;
import org.renvivel.ohs.utilities.PAFTable;

/**
* Class exposes some utility calls useful to scripted TCS functions.
*/
public class ScriptingUtilities {

  /**
  * Convert an RA coordinate string in the form HH:MM:SS.sss (as is
  * typically used by the tools) into an integer number of milliarcseconds (int).
  *@param coordinate  RA coordinate string in the form HH:MM:SS.sss.
  *@return The input RA coordinate in milliarcseconds.
  */
  public long getRAMilliarcseconds(String coordinate) {

    // -1 is the failure signal for unparsable input.
    long milliarcsecs;

    try {
      milliarcsecs = Convert.HHMMSSToMilliarcsec(coordinate);
    }
    catch (IllegalArgumentException e) {
      milliarcsecs = -1;
    }

    return milliarcsecs;

  }

  /**
  * Convert an RA coordinate given in milliarcseconds into a String representation.
  * @param milliarcsecs The RA coordinate in milliarcseconds.
  * @return             The input RA coordinate in the form HH:MM:SS.sss.
  */
  public String getRACoordinate(long milliarcsecs) {

    String coordinate;

    try {
      // The cast truncates to int, so values outside the int range wrap before conversion.
      coordinate = Convert.milliarcsecToHHMMSS((int) milliarcsecs);
    }
    catch (IllegalArgumentException e) {
      // An empty string is the failure signal.
      coordinate = new String();
    }

    return coordinate;

  }

  /**
  * Convert a Dec coordinate string in the form DD:MM:SS.ss into an int number of milliarcseconds (int).
  * @param coordinate Dec coordinate string in the form DD:MM:SS.ss.
  * @return           The declination in milliarcseconds.
  */
  public long getDecMilliarcseconds(String coordinate) {

    long milliarcsecs;

    try {
      // Failures again return -1, which a caller cannot tell apart from a real value of -1
      // milliarcseconds.
      milliarcsecs = Convert.DDMMSSToMilliarcsec(coordinate);
    }
    catch (IllegalArgumentException e) {
      milliarcsecs = -1;
    }

    return milliarcsecs;

  }

  /**
  * Convert a Dec coordinate given in milliarcseconds into a String representation.
  * @param milliarcsecs The Declination in milliarcsecds.
  * @return             The Dec coordinate in the form DD:MM:SS.ss.
  */
  public String getDecCoordinate(long milliarcsecs) {

    String coordinate;

    try {
      // Same int truncation as getRACoordinate applies to the long argument.
      coordinate = Convert.milliarcsecToDDMMSS((int) milliarcsecs);
    }
    catch (IllegalArgumentException e) {
      coordinate = new String();
    }

    return coordinate;

  }

  /**
  * Given a PAF, in a single String, return a PAFTable object for use
  * by the scripting interface.
  *@param paf A PAF in a single String.
  *@return A PAFTable object representing the input paf.
  */
  public PAFTable parsePAF(String paf) {

    PAFTable pafTable = new PAFTable();
    // The table is built fresh on every call, so nothing is shared between calls.
    pafTable.loadFromString(paf);
    return pafTable;

  }

  /**
  * Is s is null replace it with the empty string, otherwise do nothing.
  */
  public static String nullToEmptyString(String s) {
    // Lets adaptors hand scripts "" rather than null.
    String r = s;

    if (r == null) {
      r = "";
    }
    return r;
  }

}
