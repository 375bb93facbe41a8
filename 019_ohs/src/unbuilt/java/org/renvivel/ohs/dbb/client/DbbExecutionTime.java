package org.renvivel.ohs.dbb.client;

import org.apache.log4j.Category;
import org.renvivel.ohs.utilities.Convert;

/**
 * Field used to store a temporal coordinate expressed as hours minutes and
 * seconds.
 * These values are represented as a simple seconds integer field. This
 * decoder transforms a seconds amount into the time expressed as equivalent
 * number of hours, minutes and seconds, and back.
 */
public class DbbExecutionTime
    extends Coordinate
{

  /** Cvs Id. */
  private static final String rcsid = "$Id: DbbExecutionTime.java,v 1.9 2003/07/03 08:49:48 ddorigo Exp $";



  /** 
   * Standard log.  This object is used to log the informations according 
   * to a defined log level.
   */
  private static Category stdlog_ = Category.getInstance(DbbExecutionTime.class);
 
    



  public String fromDatabaseData(Object arg) {
  
    // arg must be an Integer; null shows as zero.
    int seconds = (arg == null) ? 0 : ((Integer)arg).intValue() ;

    // For example, 3725 seconds is 1 hour, 2 minutes and 5 seconds.
    String humanData = Convert.secToHHMMSS(seconds);
    
    return humanData;
  }
  


  public Object toDatabaseData(String anyString) {
  
    int sec = 0;
    // The String is turned back into a seconds count, the reverse of fromDatabaseData.
    sec = Convert.HHMMSSToSec(anyString);
    Integer index = new Integer(sec);

    if (stdlog_.isDebugEnabled())
      stdlog_.debug(index);

    return index;
  }
}
