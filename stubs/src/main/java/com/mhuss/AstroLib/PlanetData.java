/*
 * Stand-in for the AstroLib astronomy library (com.mhuss.AstroLib), which no package registry
 * serves: the members this program calls. Sun from Meeus' low-precision solar coordinates
 * (Astronomical Algorithms, chapter 25, about 0.01 degree); Moon from the Astronomical Almanac's
 * low-precision series (about 0.3 degree).
 */
package com.mhuss.AstroLib;

/**
 * Position of one body (0 the Sun, 10 the Moon) at a Julian date, seen from a site.
 */
public class PlanetData {

    /** Index of the Sun. */
    static final int SUN = 0;
    /** Index of the Moon. */
    static final int MOON = 10;

    private final int planet;
    private final boolean computed;
    private double ra;
    private double dec;
    private double altitude;

    /**
     * @param planet 0 for the Sun, 10 for the Moon
     * @param jd Julian date (UT)
     * @param oi the observing site
     */
    public PlanetData(int planet, double jd, ObsInfo oi) {
        this.planet = planet;
        double[] pos = position(planet, jd);
        computed = pos != null;
        if (computed) {
            ra = pos[0];
            dec = pos[1];
            altitude = altitude(pos, jd, oi);
        }
    }

    /** @return right ascension in radians (geocentric, of date) */
    public double getRightAscension() throws NoInitException {
        check();
        return ra;
    }

    /** @return declination in radians (geocentric, of date) */
    public double getDeclination() throws NoInitException {
        check();
        return dec;
    }

    /**
     * @return the sine of the body's altitude above the site's horizon (the callers take its
     * arc sine); for the Moon corrected for parallax
     */
    public double getAltAzRadius() throws NoInitException {
        check();
        return Math.sin(altitude);
    }

    private void check() throws NoInitException {
        if (!computed) {
            throw new NoInitException("no position for body " + planet);
        }
    }

    /**
     * @return right ascension, declination (radians) and horizontal parallax (radians) of the
     * body, or null for a body this library does not compute
     */
    static double[] position(int planet, double jd) {
        double t = (jd - AstroOps.J2000) / 36525.0;
        double omega = Math.toRadians(125.04 - 1934.136 * t);
        double eps = Math.toRadians(23.439291 - 0.0130042 * t + 0.00256 * Math.cos(omega));
        double lambda;
        double beta;
        double parallax;
        if (planet == SUN) {
            double l0 = 280.46646 + 36000.76983 * t + 0.0003032 * t * t;
            double m = Math.toRadians(357.52911 + 35999.05029 * t - 0.0001537 * t * t);
            double c = (1.914602 - 0.004817 * t - 0.000014 * t * t) * Math.sin(m)
                    + (0.019993 - 0.000101 * t) * Math.sin(2 * m)
                    + 0.000289 * Math.sin(3 * m);
            lambda = Math.toRadians(l0 + c - 0.00569 - 0.00478 * Math.sin(omega));
            beta = 0.0;
            parallax = Math.toRadians(8.794 / 3600.0);
        } else if (planet == MOON) {
            lambda = Math.toRadians(218.32 + 481267.881 * t
                    + 6.29 * sinDeg(135.0 + 477198.87 * t)
                    - 1.27 * sinDeg(259.3 - 413335.36 * t)
                    + 0.66 * sinDeg(235.7 + 890534.22 * t)
                    + 0.21 * sinDeg(269.9 + 954397.74 * t)
                    - 0.19 * sinDeg(357.5 + 35999.05 * t)
                    - 0.11 * sinDeg(186.5 + 966404.03 * t));
            beta = Math.toRadians(5.13 * sinDeg(93.3 + 483202.02 * t)
                    + 0.28 * sinDeg(228.2 + 960400.89 * t)
                    - 0.28 * sinDeg(318.3 + 6003.15 * t)
                    - 0.17 * sinDeg(217.6 - 407332.21 * t));
            parallax = Math.toRadians(0.9508
                    + 0.0518 * cosDeg(134.9 + 477198.85 * t)
                    + 0.0095 * cosDeg(259.2 - 413335.38 * t)
                    + 0.0078 * cosDeg(235.7 + 890534.23 * t)
                    + 0.0028 * cosDeg(269.9 + 954397.70 * t));
        } else {
            return null;
        }
        double ra = Math.atan2(Math.sin(lambda) * Math.cos(eps) - Math.tan(beta) * Math.sin(eps),
                Math.cos(lambda));
        double dec = Math.asin(Math.sin(beta) * Math.cos(eps)
                + Math.cos(beta) * Math.sin(eps) * Math.sin(lambda));
        return new double[] {AstroOps.normalizeRadians(ra), dec, parallax};
    }

    /**
     * @return the altitude in radians of a body at the given position, seen from the site
     */
    static double altitude(double[] pos, double jd, ObsInfo oi) {
        double lat = oi.latitude().radians();
        double lst = AstroOps.greenwichSiderealTime(jd) + oi.longitude().radians();
        double ha = lst - pos[0];
        double alt = Math.asin(Math.sin(lat) * Math.sin(pos[1])
                + Math.cos(lat) * Math.cos(pos[1]) * Math.cos(ha));
        // geocentric to topocentric: the body sinks by its parallax times cos(altitude)
        return alt - Math.asin(Math.sin(pos[2]) * Math.cos(alt));
    }

    int planet() {
        return planet;
    }

    private static double sinDeg(double deg) {
        return Math.sin(Math.toRadians(deg));
    }

    private static double cosDeg(double deg) {
        return Math.cos(Math.toRadians(deg));
    }
}
