package org.renvivel.ohs.phase2.apps.ot;

import org.renvivel.ohs.persistence.OHSVersion;

/**
 * The version id as a static class. This means that to change the
 * version information the class needs to be recompiled.
 */
public class OTVersion extends OHSVersion {
	/**
	 * The current version of the application.
	 * 
	 */
	private final static String VERSION = "2.13";

	/**
	 * Get the version.
	 * 
	 */
	public static String getVersion() {
		// A static method cannot override, so a call through OHSVersion does not reach this value.
		return VERSION;
	}
}
