/*
 * Stand-in for JSkyCalc (J. Thorstensen's sky calculator), which no package registry serves:
 * the members core.utilities.SunUtilsJSkyCalc calls, in the package it looks them up in.
 */
package org.renvivel.ohs.core.utilities;

/**
 * A date, kept as its Julian date.
 */
class GenericCalDate {
    private final double jd;

    GenericCalDate(double jd) {
        this.jd = jd;
    }

    double Cal2JD() {
        return jd;
    }
}
