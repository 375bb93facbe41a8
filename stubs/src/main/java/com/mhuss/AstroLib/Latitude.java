/*
 * Stand-in for the AstroLib astronomy library (com.mhuss.AstroLib), which no package registry
 * serves: the members this program calls.
 */
package com.mhuss.AstroLib;

/**
 * Geodetic latitude of an observing site, given in degrees (north positive).
 */
public class Latitude {

    private final double radians;

    public Latitude(double degrees) {
        radians = Math.toRadians(degrees);
    }

    double radians() {
        return radians;
    }
}
