/*
 * Exposes a fixed version string through getVersion and prints it, wrapped in single quotes, when
 * run as a program.
 */
package org.renvivel.ohs.config;

/**
 * This java file holds the version of the ViewPro
 * (this is the general version displayed by
 * the ViewPro).
 *
 */
public class ViewProVersion {

    private static String version_ = "test";

    public static String getVersion()
    {
	return version_;
    }

    public static void main(String[] args) {
	System.out.println("ViePro version: '" + getVersion() + "'");
    }
}
