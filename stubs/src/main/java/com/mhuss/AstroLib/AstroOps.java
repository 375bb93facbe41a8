/*
 * Stand-in for the AstroLib astronomy library (com.mhuss.AstroLib), which no package registry
 * serves: the members this program calls, from the standard published formulas (Meeus,
 * Astronomical Algorithms, chapter 12).
 */
package com.mhuss.AstroLib;

/**
 * Angle and time helpers.
 */
public class AstroOps {

    private static final double TWO_PI = 2.0 * Math.PI;

    /** Julian date of the J2000.0 epoch. */
    static final double J2000 = 2451545.0;

    /**
     * @param radians any angle
     * @return the same angle in 0 .. 2 pi
     */
    public static double normalizeRadians(double radians) {
        double r = radians % TWO_PI;
        if (r < 0) {
            r += TWO_PI;
        }
        return r;
    }

    /**
     * @param degrees any angle
     * @return the same angle in 0 .. 360
     */
    public static double normalizeDegrees(double degrees) {
        double d = degrees % 360.0;
        if (d < 0) {
            d += 360.0;
        }
        return d;
    }

    /**
     * Mean sidereal time at Greenwich (Meeus 12.4).
     *
     * @param jd Julian date (UT)
     * @return the sidereal time in radians, not normalized
     */
    public static double greenwichSiderealTime(double jd) {
        double t = (jd - J2000) / 36525.0;
        double deg = 280.46061837 + 360.98564736629 * (jd - J2000)
                + 0.000387933 * t * t - t * t * t / 38710000.0;
        return Math.toRadians(deg);
    }
}
