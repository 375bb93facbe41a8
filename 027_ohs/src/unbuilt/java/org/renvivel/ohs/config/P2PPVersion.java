package org.renvivel.ohs.config;

/** 
 * Provides the P2PP version number to other classes.
 */ 
public class P2PPVersion {
    private static String version_ = "2.2.3";

    public static String getVersion() {
	return version_;
    }
    public static void main(String[] args) {
	// Quotes show the exact bounds of the version string.
	System.out.println("P2PP version: '" + getVersion() + "'");
    }
}
