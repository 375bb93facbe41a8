/*
 * Checks the sunset, twilight and sunrise times and the dusk sidereal time that SunUtilsJSkyCalc
 * gives for one date and site. The times are compared as Julian dates, within one minute, against
 * values worked out separately.
 */
package org.renvivel.ohs.core.utilities;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;

/**
 * The night of 13 December 2026 at Paranal (24.6275 S, 70.4044 W, 2635 m), astronomical
 * twilight: the expected times were worked out apart from this program (the Sun's low-precision
 * position, stepped by the minute).
 */
public class SunUtilsJSkyCalcTest {

    private static final double LAT = Math.toRadians(-24.6275);
    /**
     * The site lies west, yet its longitude is passed as a positive angle, so these calls take
     * west longitudes as positive.
     */
    private static final double LON = Math.toRadians(70.4044);
    private static final double ELEV = 2635;
    /**
     * One minute as a fraction of a day, 1/1440, is the tolerance for the Julian date comparisons.
     */
    private static final double MINUTE = 1.0 / 1440.0;

    @Test
    public void theNightOfTheDateAtParanal() {
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UT"));
        // Clearing the calendar zeroes the time fields, so the date passed is midnight UT.
        c.clear();
        c.set(2026, Calendar.DECEMBER, 13);
        Date d = c.getTime();
        // The last argument, -18, is the sun altitude in degrees that marks astronomical twilight.
        assertEquals(2461388.4819, SunUtilsJSkyCalc.getSunset(d, LAT, LON, ELEV, -18), MINUTE);
        assertEquals(2461388.5375, SunUtilsJSkyCalc.getEveningTwilightEnd(d, LAT, LON, ELEV, -18), MINUTE);
        assertEquals(2461388.8465, SunUtilsJSkyCalc.getMorningTwilightStart(d, LAT, LON, ELEV, -18), MINUTE);
        assertEquals(2461388.9021, SunUtilsJSkyCalc.getSunrise(d, LAT, LON, ELEV, -18), MINUTE);
        // local sidereal time at the end of twilight, radians (one minute of time is 0.0044)
        assertEquals(0.4505, SunUtilsJSkyCalc.getLSTDusk(d, LAT, LON, ELEV, -18), 0.005);
    }
}
