/*
 * Maps a right ascension between its stored milliarcsecond Integer and an HH:MM:SS string through
 * Convert, with the same null handling as Declination: null reads as the zero string and a null
 * string stores as 0.
 */
package org.renvivel.ohs.dbb.client;

import org.renvivel.ohs.utilities.Convert;

/** Converts a right ascension between the milliarcsecond value stored in the
  * database and its HH:MM:SS string form.
  */
public class RightAscension extends Coordinate
{

  private static int angleToHourFactor = 15;

  /** @param data the milliarsecond value exported from the dbb.dbms .
    * @return the string in the format defined by the class Convert
    * */
 public String fromDatabaseData(Object data)
 {
  if (data == null){
    return "00:00:00.0000";
  }
  else {
    // Integer division by 15, one hour spanning 15 degrees; e.g. 54000000 becomes 3600000 before
    // formatting.
    return Convert.milliarcsecToHHMMSS(((Integer) data).intValue()/angleToHourFactor);
  }
 }

  /** @param date the right ascension string
    * @return the Integer object to be stored into the dbb
    * */
  public Object toDatabaseData(String date)
  {
  int value = 0;
  if (date != null){
  value = Convert.HHMMSSToMilliarcsec(date);
  }
  return new Integer(value);
  }
}
