package org.renvivel.ohs.core.dbb.client;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.Convert;

/**
 * This class consists of methods to format
 * the data in database as HH:MM:SS format.
*/
public class DbbExecutionTime extends Coordinate
{
	private static final long serialVersionUID = 1L;
	private static Logger stdlog_ = Logger.getLogger(DbbExecutionTime.class);
    
    /** The from database format.
     * @param obj  the database value, in seconds as Integer
     * @return The formated HHMMSS string value to show to the user
     */
    public String fromDatabaseData( Object obj )
    {
        // Expects an Integer count of seconds; null shows as zero. For example
        // 44653 seconds is 12:24:13 (12*3600 + 24*60 + 13).
        int seconds = (obj == null) ? 0 : ((Integer)obj).intValue();
        String str = Convert.secToHHMMSS(seconds);
        return str; 
    }

    /**
     *  This method converts the HHMMSS String format (e.g 12:24:13) for the 
     *  execution time into a single Integer for the attribute.
     *    
     * @param value  the HHMMSS format string of execution time
     * @return The execution time in seconds.  */
    public Object toDatabaseData( String value )
    {
        int result = 0;
        
        // The value goes straight to Convert; the initial 0 is always overwritten.
        result = Convert.HHMMSSToSec(value);
        
        Integer objRes = new Integer(result);
        
        // The guard skips the debug call when debug logging is off.
        if (stdlog_.isDebugEnabled())
        	stdlog_.debug(objRes);
        
        return objRes; 
    }
}
