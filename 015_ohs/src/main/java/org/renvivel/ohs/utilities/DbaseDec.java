/*
 * Angle field bound to the Target class's Declination attribute.
 */
package org.renvivel.ohs.utilities;

import org.renvivel.ohs.dfs.Target;

public class DbaseDec extends DbaseAngle {

    public DbaseDec() {
        super(Target.class, "Declination");
    }
}
