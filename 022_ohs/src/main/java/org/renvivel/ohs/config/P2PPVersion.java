/*
 * Exposes a fixed version string through getVersion, and prints it in single quotes when the class
 * is run directly.
 */
package org.renvivel.ohs.config;

/**
 * This java file holds the version of the P2PP
 * (this is the general version displayed by
 * the app).
 *
 */
public class P2PPVersion {

    private static String version_ = "2.2.2";

    public static String getVersion()
    {
	return version_;
    }

    public static void main(String[] args) {
	System.out.println("P2PP version: '" + getVersion() + "'");
    }
}
