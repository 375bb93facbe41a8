package org.renvivel.ohs.dal.phase2.service;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A utility class to access a property file (selected by the configured bundle name)
 * containing the parameters to configure the tile import process
 * from the standard sad XML format to the p2pp scheduling structure format.
 * 
 * @see java.util.MissingResourceException
 * @see java.util.ResourceBundle
 *
 */
class SADImportConfig {
	
	private String confBundle;
	private static ResourceBundle RESOURCE_BUNDLE;
	
	public SADImportConfig() {
		
	}
		
	/**
	 * @see ResourceBundle#getBundle(String baseName)
	 * @param key
	 */
	String getString(String key) {
		try {
			// Checked on every call, so the bundle name must be set before initConfig runs.
			if (confBundle == null) { 
				throw new IllegalStateException("'confBundle' is null");
			}
			// The bundle is looked up again on each call and stored in a static field, so
			// instances with different bundle names overwrite each other's cached bundle.
			RESOURCE_BUNDLE = ResourceBundle.getBundle(this.confBundle);
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key becomes an unchecked IllegalStateException that names the key.
			throw new IllegalStateException("Missing configuration paramenter: " + key);
		}
	}

	public void setConfBundle(String confBundle) {
		this.confBundle = confBundle;
	}
}
