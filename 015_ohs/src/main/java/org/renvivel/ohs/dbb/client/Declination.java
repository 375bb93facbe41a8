/*
 * Maps a declination between its stored milliarcsecond Integer and a DD:MM:SS string through
 * Convert; a null stored value reads as the zero string and a null input string stores as 0, so
 * neither direction returns null.
 */
package org.renvivel.ohs.dbb.client;

import org.renvivel.ohs.utilities.Convert;

/** Converts a declination between the milliarcsecond value stored in the
  * database and its DD:MM:SS string form.
  */
public class Declination extends Coordinate
{
  /** @param data the milliarsecond value exported from the dbb.dbms .
    * @return the string in the format defined by the class Convert
    * */
  public String fromDatabaseData(Object data)
  {
  if (data == null)
    {
    return "00:00:00.0000";
    }
    else 
    {
    // The cast requires an Integer; any other stored type throws ClassCastException.
    return Convert.milliarcsecToDDMMSS((Integer) data);
    }
  }

  /** @param date the declination string
    * @return the Integer object to be stored into the dbb
    * */
  public Object toDatabaseData(String date)
  {
  int value = 0;
  if (date != null){
  value = Convert.DDMMSSToMilliarcsec(date);
  }
  return new Integer(value);
  }
}
