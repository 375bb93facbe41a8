/*
 * Stand-in for JSkyCalc (J. Thorstensen's sky calculator), which no package registry serves:
 * the members core.utilities.SunUtilsJSkyCalc calls, in the package it looks them up in.
 */
package org.renvivel.ohs.core.utilities;

import com.mhuss.AstroLib.Latitude;
import com.mhuss.AstroLib.Longitude;
import com.mhuss.AstroLib.NoInitException;
import com.mhuss.AstroLib.ObsInfo;
import com.mhuss.AstroLib.PlanetData;

/**
 * Sunset, end of evening twilight, start of morning twilight and sunrise of the night that starts
 * on the evening of the site's date: the Sun's altitude (from the AstroLib stand-in) is stepped
 * from local mean noon through the next 24 hours and each crossing bisected to a second. Sunset
 * and sunrise are the upper limb at the horizon (refraction 34', radius 16', the horizon lowered
 * by the site's height above it); twilight is the Sun's centre at the angle given. An event that
 * does not happen in those 24 hours is null.
 */
class NightlyAlmanac {
    WhenWhere sunset;
    WhenWhere eveningTwilight;
    WhenWhere morningTwilight;
    WhenWhere sunrise;

    private static final double STEP_DAYS = 10.0 / (24.0 * 60.0);
    private static final double PRECISION_DAYS = 1.0 / (24.0 * 3600.0);
    private static final double EARTH_RADIUS_M = 6378140.0;

    private final Site site;
    private final ObsInfo oi;

    /**
     * @param wIn an instant of the date, at the site
     * @param twilightAngle altitude of the Sun at the end of twilight, degrees (e.g. -18)
     */
    NightlyAlmanac(WhenWhere wIn, double twilightAngle) {
        site = wIn.where;
        oi = new ObsInfo(new Latitude(site.lat), new Longitude(-site.longit * 15.0));
        double local = wIn.when.UTDate.Cal2JD() - site.stdz / 24.0;
        double noon = Math.floor(local - 0.5) + 1.0 + site.longit / 24.0;
        double horizon = -(34.0 + 16.0) / 60.0
                - Math.toDegrees(Math.acos(EARTH_RADIUS_M / (EARTH_RADIUS_M + site.elevhoriz)));

        double set = crossing(noon, horizon, false);
        double dusk = crossing(noon, twilightAngle, false);
        double dawn = dusk < 0 ? -1 : crossing(dusk, twilightAngle, true);
        double rise = set < 0 ? -1 : crossing(set, horizon, true);
        sunset = event(set);
        eveningTwilight = event(dusk);
        morningTwilight = event(dawn);
        sunrise = event(rise);
    }

    private WhenWhere event(double jd) {
        if (jd < 0) {
            return null;
        }
        return new WhenWhere(new InstantInTime(jd, site.stdz, site.use_dst, true), site);
    }

    /**
     * @return the first Julian date after from (within a day of noon) at which the Sun rises
     * (rising) or sets through the altitude, or -1
     */
    private double crossing(double from, double altitude, boolean rising) {
        double prev = sunAltitude(from) - altitude;
        for (double t = from + STEP_DAYS; t <= from + 1.0; t += STEP_DAYS) {
            double h = sunAltitude(t) - altitude;
            if (rising ? (prev < 0 && h >= 0) : (prev >= 0 && h < 0)) {
                double lo = t - STEP_DAYS;
                double hi = t;
                while (hi - lo > PRECISION_DAYS) {
                    double mid = (lo + hi) / 2.0;
                    boolean above = sunAltitude(mid) >= altitude;
                    if (above == rising) {
                        hi = mid;
                    } else {
                        lo = mid;
                    }
                }
                return (lo + hi) / 2.0;
            }
            prev = h;
        }
        return -1;
    }

    /**
     * @return the Sun's altitude in degrees at the site
     */
    private double sunAltitude(double jd) {
        try {
            return Math.toDegrees(Math.asin(new PlanetData(0, jd, oi).getAltAzRadius()));
        } catch (NoInitException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }
}
