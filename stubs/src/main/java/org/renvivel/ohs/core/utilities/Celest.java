/*
 * Stand-in for JSkyCalc (J. Thorstensen's sky calculator), which no package registry serves:
 * the members core.utilities.SunUtilsJSkyCalc calls, in the package it looks them up in.
 */
package org.renvivel.ohs.core.utilities;

/**
 * A position on the sky: right ascension and declination.
 */
class Celest {
    RA alpha;
    double delta;

    Celest(RA alpha, double delta) {
        this.alpha = alpha;
        this.delta = delta;
    }
}
