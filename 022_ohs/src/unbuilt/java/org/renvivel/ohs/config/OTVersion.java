/*
 * Returns a fixed version string, which main prints in single quotes when the class is run.
 */
package org.renvivel.ohs.config;

/**
 * This java file holds the version of the OT.
 */
public class OTVersion {

    private static String version_ = "2.2";

    public static String getVersion()
    {
	return version_;
    }

    public static void main(String[] args) {
	System.out.println("OT version: '" + getVersion() + "'");
    }
}
