/*
 * Stand-in for JSkyCalc (J. Thorstensen's sky calculator), which no package registry serves:
 * the members core.utilities.SunUtilsJSkyCalc calls, in the package it looks them up in.
 */
package org.renvivel.ohs.core.utilities;

/**
 * A position observed at an instant and site. Nothing of the sky it works out is read: its
 * computations do nothing.
 */
class Observation {
    WhenWhere w;
    Celest c;

    Observation(WhenWhere w, Celest c) {
        this.w = w;
        this.c = c;
    }

    void ComputeSky() {
    }

    void ComputeSunMoon() {
    }
}
