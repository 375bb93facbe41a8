/*
 * Stand-in for JSkyCalc (J. Thorstensen's sky calculator), which no package registry serves:
 * the members core.utilities.SunUtilsJSkyCalc calls, in the package it looks them up in.
 */
package org.renvivel.ohs.core.utilities;

/**
 * A right ascension (or sidereal time), in radians 0 .. 2 pi.
 */
class RA {
    private final double radians;

    RA(double radians) {
        this.radians = com.mhuss.AstroLib.AstroOps.normalizeRadians(radians);
    }

    double radians() {
        return radians;
    }
}
