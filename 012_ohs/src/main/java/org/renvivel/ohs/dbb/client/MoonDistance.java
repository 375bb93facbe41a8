package org.renvivel.ohs.dbb.client;

/** 
 * Coordinate class renderer keeping only the part before the first ':'
 * and blanking a leading zero (when any).
 * 
 * @see Coordinate
 *
 */
public class MoonDistance extends Coordinate  {
  
  /**
   * Renders the 'moon_distance' column. Following rules are applied: 
   * <li>only the part before the first ':' is kept.
   * <li>when the second character is a zero, the first two characters
   * are replaced by a blank.
   * 
   * @param s object to be rendered
   */
  public String fromDatabaseData(Object s) {
    String value = super.fromDatabaseData(s);
    // Throws StringIndexOutOfBoundsException when the value has no ':' because indexOf returns -1;
    // "05:12:30" keeps "05".
    String ddmmss = value.substring(0, value.indexOf(":"));
    String renderedValue = ddmmss;
    int length = renderedValue.length();

    // Replaces the first two characters with a single blank, so "05" becomes " " and "105" becomes
    // " 5"; values shorter than two characters are returned unchanged.
    if (length >= 2 && renderedValue.charAt(1) == '0') {
      renderedValue = " " + renderedValue.substring(2, length);
    }
    return renderedValue;
  }

}
