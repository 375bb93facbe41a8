package org.renvivel.ohs.phase2.apps.p2pp;

import org.renvivel.ohs.apps.OHSVersion;

/* Reports the version string of the P2PP application. */
public class P2PPVersion extends OHSVersion {
    /**
     * Reads the "p2pp-version" entry through OHSVersion.
     */
    public static String getVersion() {
	return getVersion("p2pp-version");
    }

    public static void main(String[] args) {
	System.out.println("P2PP version: '" + getVersion() + "'");
    }
}
