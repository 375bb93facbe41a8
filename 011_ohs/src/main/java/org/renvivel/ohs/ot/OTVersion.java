package org.renvivel.ohs.ot;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.OHSVersion;

/**
 *  This class's job is to get the current value of 
 *  the version number of the OT jars.
 *
 *  Internally, the static method getVersion() can be called;
 *  main() logs the version.
 *
 */

public class OTVersion extends OHSVersion
{
    /**
     * Static logger for the class.
     */
    private static Category stdlog_ = Category.getInstance(OTVersion.class);
   
    /**
     *  Returns the version tag of the OT system
     */
    public static String getVersion()
    {
        // Reads the "ot-version" entry through OHSVersion.
        return OHSVersion.getVersion("ot-version");
    }
    
    /**
     *  For getting the version number from the command line
     */
    public static void main(String[] args)
    {
        // Logged at debug level, so it is not shown unless debug logging is on.
        stdlog_.debug("OT version: '"+getVersion()+"'");
    }
}
