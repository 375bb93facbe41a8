package org.renvivel.ohs.core.dbb.client;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.Convert;

/**
 * A Coordinate display/edit class for Execution Time values.
 * 
 */
public class DbbExecutionTime extends Coordinate {

    /** CVS id */
    private static final String rcsid = "$Id: DbbExecutionTime.java,v 1.3 2005/04/11 13:53:44 jdoe Exp $";    
    
  private static Logger stdlog_ = Logger.getLogger(DbbExecutionTime.class);

  public String fromDatabaseData(Object obj) {
      
    // Expects an Integer count of seconds; null shows as zero.
    int seconds = (obj == null) ? 0 : ((Integer) obj).intValue();
    String str = Convert.secToHHMMSS(seconds);
      
    return str;
  }

  public Object toDatabaseData(String value) {

    int result = 0;

    // Converts text in hours, minutes and seconds to a total in seconds.
    result = Convert.HHMMSSToSec(value);
    Integer objRes = new Integer(result);
      
    // The stored value is logged only when debug logging is on.
    if (stdlog_.isDebugEnabled() == true) {
        stdlog_.debug(objRes);
    } // if
      
    return objRes;
  }
}
