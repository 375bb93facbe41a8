package org.renvivel.ohs.phase2.apps.masktracker;

import org.renvivel.ohs.persistence.OHSVersion;

/**
 * Holds the App version
 */

public class MTVersion extends OHSVersion{

        /**
         * getVersion returns this literal unchanged.
         */
        private static final String VERSION = "2.10.2";
    
    /**
     * Gets hard coded version
     */
    public static String getVersion() {
        return VERSION;
    }
        
}
