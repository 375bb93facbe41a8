package org.renvivel.ohs.core.dbb.client;

import org.renvivel.ohs.core.utilities.Convert;

/**
 *  A Coordinate display class for Declination values.
 *
 */
public class DbbDeclination extends Coordinate {

  /**
   *  Convert database value to display.
   */
  public String fromDatabaseData(Object obj) {

    String decFromatString = null;

    // A missing value is shown as zero declination rather than left blank.
    if (obj == null) {
        decFromatString = "00:00:00.0000";
    } else {
       // The value must be an Integer holding milliarcseconds.
       int milliSeconds = ((Integer) obj).intValue();
       decFromatString = Convert.milliarcsecToDDMMSS(milliSeconds);
     }
       
      return decFromatString;
  }

  /**
   *  Convert user entered value into an Integer of milliarcseconds.
   */

  public Object toDatabaseData(String value) {

    // Null input is stored as 0 milliarcseconds.
    int milliarcSec = 0;

    if (value != null) {
      milliarcSec = Convert.DDMMSSToMilliarcsec(value);
    } 
    return new Integer(milliarcSec);
  }

}
