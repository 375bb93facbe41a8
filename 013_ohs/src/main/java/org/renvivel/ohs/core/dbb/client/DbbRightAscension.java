package org.renvivel.ohs.core.dbb.client;

import org.renvivel.ohs.core.utilities.Convert;

/**
 * 
 * Class intended to manipulate secondary and primary keys originating
 * as <code>Integer</code> in the database. The raw data is assumed 
 * to be measurement of Right Ascension angles. The processing makes
 * HH:MM:SS.000 string out of an integer value.
 *
 * \imageview class_dbb_data.gif
 * 
 */
public class DbbRightAscension extends Coordinate {

  /**
   * Fifteen degrees of angle make one hour of right ascension.
   */
  private static int angleToHourFactor = 15;
  
  
  public String fromDatabaseData(Object obj) {

    String decFormatString = null;
    if (obj == null) {
      decFormatString = "00:00:00.0000";  
    } else {
      // Integer division truncates, so a round trip can lose up to 14 units. A value of 22 becomes
      // 1, then 15.
      int milliSeconds = ((Integer) obj).intValue() / angleToHourFactor;
      decFormatString = Convert.milliarcsecToHHMMSS(milliSeconds);
    }
    return decFormatString;
  }

  public Object toDatabaseData(String value) {

    // A null string stores 0.
    int milliarcSec = 0;
    if (value != null) {
      milliarcSec = Convert.HHMMSSToMilliarcsec(value);
    }
    int millisecs = milliarcSec * angleToHourFactor;
    return (Object)(new Integer(millisecs));
  }
 
 
}
