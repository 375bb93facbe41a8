/*
 * Binds the inherited angle conversion to a single Target property and overrides nothing.
 */
package org.renvivel.ohs.dbb.client;

public class DbaseDec extends DbaseAngle {

    public DbaseDec() {
	// Declination of Target.
	super(org.renvivel.ohs.dfs.Target.class, "Declination");
    }

}
