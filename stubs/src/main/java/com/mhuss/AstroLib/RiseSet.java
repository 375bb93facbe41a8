/*
 * Stand-in for the AstroLib astronomy library (com.mhuss.AstroLib), which no package registry
 * serves: the members this program calls. Times are found by stepping the body's altitude
 * through the day and bisecting each crossing.
 */
package com.mhuss.AstroLib;

/**
 * Rise and set times of a body.
 */
public class RiseSet {

    /** Event type: astronomical twilight, the Sun 18 degrees below the horizon. */
    public static final int ASTRONOMICAL_TWILIGHT = 4;

    private static final double STEP_DAYS = 10.0 / (24.0 * 60.0);
    private static final double PRECISION_DAYS = 1.0 / (24.0 * 3600.0);

    /**
     * @param type event type; 4 is astronomical twilight
     * @param jd Julian date (UT) the day starts at
     * @param oi the observing site
     * @param pd the body (its index is used, its date is not)
     * @return a: days after jd at which the body rises through the event's altitude, b: days
     * after jd at which it sets through it; -1 for an event that does not occur in the day
     */
    public static TimePair getTimes(int type, double jd, ObsInfo oi, PlanetData pd) {
        double limit;
        if (type == ASTRONOMICAL_TWILIGHT) {
            limit = Math.toRadians(-18.0);
        } else {
            // Any type other than 4 throws here, while AstroLib's RiseSet also computes other
            // events, such as the plain rise and set and the other twilights.
            throw new IllegalArgumentException("unknown event type " + type);
        }
        int planet = pd.planet();
        double rise = -1;
        double set = -1;
        double prev = height(planet, jd, oi, limit);
        for (double t = STEP_DAYS; t <= 1.0 + 1e-9 && (rise < 0 || set < 0); t += STEP_DAYS) {
            double h = height(planet, jd + t, oi, limit);
            if (prev < 0 && h >= 0 && rise < 0) {
                rise = crossing(planet, jd, oi, limit, t - STEP_DAYS, t, true);
            } else if (prev >= 0 && h < 0 && set < 0) {
                set = crossing(planet, jd, oi, limit, t - STEP_DAYS, t, false);
            }
            prev = h;
        }
        return new TimePair(rise, set);
    }

    private static double height(int planet, double jd, ObsInfo oi, double limit) {
        return PlanetData.altitude(PlanetData.position(planet, jd), jd, oi) - limit;
    }

    private static double crossing(int planet, double jd, ObsInfo oi, double limit,
            double lo, double hi, boolean rising) {
        while (hi - lo > PRECISION_DAYS) {
            double mid = (lo + hi) / 2.0;
            boolean above = height(planet, jd + mid, oi, limit) >= 0;
            if (above == rising) {
                hi = mid;
            } else {
                lo = mid;
            }
        }
        return (lo + hi) / 2.0;
    }
}
