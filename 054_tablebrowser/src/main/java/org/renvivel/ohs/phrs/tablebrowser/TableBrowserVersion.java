package org.renvivel.ohs.phrs.tablebrowser;

import org.renvivel.ohs.apps.OHSVersion;

/**
 * Keeps track of the version number of the table browser.
 *
 */
public class TableBrowserVersion extends OHSVersion {

     /**
      * Looks up the version under the "tablebrowser-version" key; how the key is resolved is left
      * to OHSVersion.
      */
     public static String getVersion() {
		return getVersion( "tablebrowser-version");
     }
    
     public static void main(String[] args){
     }
}
