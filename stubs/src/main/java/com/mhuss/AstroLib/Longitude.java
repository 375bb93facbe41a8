/*
 * Stand-in for the AstroLib astronomy library (com.mhuss.AstroLib), which no package registry
 * serves: the members this program calls.
 */
package com.mhuss.AstroLib;

/**
 * Longitude of an observing site, given in degrees. The callers negate their west-positive
 * setting (OBSERVATORY.LONG) before handing it here, so this value is east positive.
 */
public class Longitude {

    private final double radians;

    public Longitude(double degrees) {
        radians = Math.toRadians(degrees);
    }

    double radians() {
        return radians;
    }
}
