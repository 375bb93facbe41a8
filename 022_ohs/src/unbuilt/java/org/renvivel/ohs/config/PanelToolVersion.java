/*
 * Exposes a fixed version string through getVersion; main prints it in single quotes when the
 * class is launched directly.
 */
package org.renvivel.ohs.config;

/**
 * This java file holds the version of the panelTool
 * (this is the general version displayed by
 * the panelTool).
 */
public class PanelToolVersion {

    private static String version_ = "69.0";

    public static String getVersion()
    {
	return version_;
    }

    public static void main(String[] args) {
	System.out.println("PanelTool version: '" + getVersion() + "'");
    }
}
