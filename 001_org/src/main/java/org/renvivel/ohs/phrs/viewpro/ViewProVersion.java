package org.renvivel.ohs.phrs.viewpro;

import org.renvivel.ohs.apps.OHSVersion;

/**
 *  This class retrieves the version of the viewpro package.
 */
public class ViewProVersion extends OHSVersion {

    /**
     *  Returns the version of the viewpro module.
     *
     */
    public static String getVersion() {
    	// "viewpro-version" is the key under which OHSVersion looks up this module's version.
    	return getVersion("viewpro-version");
    }
    
}
