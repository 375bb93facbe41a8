/*
 * Stand-in for the AstroLib astronomy library (com.mhuss.AstroLib), which no package registry
 * serves: the members this program calls.
 */
package com.mhuss.AstroLib;

/**
 * A moment given by its Julian date (days).
 */
public class AstroDate {

    private final double jd;

    public AstroDate(double jd) {
        this.jd = jd;
    }

    /**
     * @return the Julian date of this moment
     */
    public double jd() {
        return jd;
    }
}
