package org.renvivel.ohs.p2pp;

import org.renvivel.ohs.apps.OHSVersion;

/**
 * Gives the version of p2pp, looked up by OHSVersion
 * under the name: p2pp-version.
 */

public class P2PPVersion extends OHSVersion
 {

	/**
	 * Always looks up the fixed name p2pp-version.
	 */
	public static String getVersion( ) {
		return getVersion( "p2pp-version" );
	}

	public static void main( String args[] ) {
		// The quotes make leading or trailing spaces in the version visible.
		System.out.println( "P2PP version: '" + getVersion() + "'" );
	}

 }
