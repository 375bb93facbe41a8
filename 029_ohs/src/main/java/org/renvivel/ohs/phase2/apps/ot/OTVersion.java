/*
 * Gives the OT's version by reading the "ot-version" entry through OHSVersion; main only logs that
 * value at debug level.
 */
package org.renvivel.ohs.phase2.apps.ot;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.OHSVersion;

public class OTVersion extends OHSVersion {

	private static Category stdlog_ = Category.getInstance(OTVersion.class);

	public static String getVersion(){
		return OHSVersion.getVersion("ot-version");
	}

	public static void main (String[] args){
		stdlog_.debug("OT version: '"+ getVersion()+ "'");
	}
}
