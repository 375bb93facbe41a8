/*
 * Checks the visibility building blocks against astronomy computed in the test itself with the
 * AstroLib classes. It covers SunUtil's rise and twilight times, and the SunAngleFilter,
 * AirMassFilter and MoonDistanceFilter that a PCFPlotter applies to each added interval. The
 * filter tests feed the plotter hourly intervals whose value is a sun elevation or an air mass,
 * then read back the filtered values. Edge cases call a filter's input directly on a single
 * interval.
 */
package org.renvivel.ohs.visibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;

import org.junit.Test;

import com.mhuss.AstroLib.AstroOps;
import com.mhuss.AstroLib.Latitude;
import com.mhuss.AstroLib.Longitude;
import com.mhuss.AstroLib.ObsInfo;
import com.mhuss.AstroLib.PlanetData;

/**
 * Sun rise and twilight, and the sun-angle, air-mass and moon-distance filters, at the OT's
 * default site (OBSERVATORY.LONG 1.228768 west, OBSERVATORY.LAT -0.429802) on 21 June 2020.
 */
public class VisibilityRulesTest {

    /** The OT's default site as its callers hand it on (radians, west positive). */
    private static final double LONG = 1.228768;
    private static final double LAT = -0.429802;
    private static final long MINUTE = 60000L;

    /**
     * AstroLib takes degrees with east positive, so the west-positive radians are negated and
     * converted.
     */
    private final ObsInfo site = new ObsInfo(new Latitude(Math.toDegrees(LAT)),
            new Longitude(Math.toDegrees(-LONG)));

    /**
     * Builds PlanetData for body 0 at the date's Julian date. The asin of getAltAzRadius is then
     * turned into an elevation in degrees.
     */
    private double sunElevation(Date d) throws Exception {
        PlanetData pd = new PlanetData(0, JulianDate.getJDC(d), site);
        return Math.toDegrees(Math.asin(pd.getAltAzRadius()));
    }

    @Test
    public void sunRiseAndTwilightOnAKnownNight() throws Exception {
        SunUtil sun = new SunUtil();
        Date start = JulianDateTest.utc(2020, 6, 21, 0, 0);
        // astronomical dawn at about 10:04 UT, sunrise at about 11:26 UT
        Date dawn = sun.getSunRiseTime(-18.0, 1, start, LONG, LAT);
        assertEquals(JulianDateTest.utc(2020, 6, 21, 10, 4).getTime(), dawn.getTime(), 3 * MINUTE);
        Date rise = sun.getSunRiseTime(-0.833, 1, start, LONG, LAT);
        assertEquals(JulianDateTest.utc(2020, 6, 21, 11, 26).getTime(), rise.getTime(), 4 * MINUTE);
        // started in daylight, the next rise is the one of the following morning
        Date noon = JulianDateTest.utc(2020, 6, 21, 16, 0);
        Date nextDawn = sun.getSunRiseTime(-18.0, 1, noon, LONG, LAT);
        // The next dawn must fall within four minutes of exactly one day after the first.
        assertEquals(dawn.getTime() + 24 * 60 * MINUTE, nextDawn.getTime(), 4 * MINUTE);
        // the twilight before that dawn is the end of the evening's astronomical twilight
        Date dusk = sun.getSunTwilightTime(-18.0, 1, noon, LONG, LAT);
        assertEquals(JulianDateTest.utc(2020, 6, 21, 23, 23).getTime(), dusk.getTime(), 3 * MINUTE);
    }

    @Test
    public void twilightWithoutStartDateGivesNull() {
        // With no start date the call returns null instead of throwing.
        assertNull(new SunUtil().getSunTwilightTime(-18.0, 5, null, LONG, LAT));
    }

    @Test
    public void sunAngleFilterKeepsOnlyTheDarkNight() throws Exception {
        // The plotter applies the filter to each interval as it is added, so getValueAt returns
        // the filtered 1 or 0 instead of the elevation.
        PCFPlotter plot = new PCFPlotter(new SunAngleFilter(-18.0));
        Date t = JulianDateTest.utc(2020, 6, 21, 22, 0);
        // Fourteen hourly intervals from 22:00 UT, each carrying the sun elevation at its start,
        // so each hour is judged by its first instant.
        for (int i = 0; i < 14; i++) {
            Date next = new Date(t.getTime() + 60 * MINUTE);
            plot.addInterval(t, next, sunElevation(t));
            t = next;
        }
        // 23:00 UT still in twilight (-13 degrees); 00:00 to 10:00 UT dark (dawn 10:04); 11:00 UT past dawn
        assertEquals(0.0, plot.getValueAt(JulianDateTest.utc(2020, 6, 21, 23, 30)), 0);
        assertEquals(1.0, plot.getValueAt(JulianDateTest.utc(2020, 6, 22, 0, 30)), 0);
        assertEquals(1.0, plot.getValueAt(JulianDateTest.utc(2020, 6, 22, 9, 30)), 0);
        assertEquals(0.0, plot.getValueAt(JulianDateTest.utc(2020, 6, 22, 11, 30)), 0);
        // exactly on the edge is still dark enough
        assertEquals(1.0, new SunAngleFilter(-18.0).input(
                new PCFInterval(PCF.NegativeInfinity, PCF.PositiveInfinity, -18.0)), 0);
    }

    @Test
    public void airMassFilterSnapsToStepsAndRejectsOverConstraint() throws Exception {
        // a target at RA 18h, Dec -30 degrees on the same night: sec(z) from its elevation
        double ra = Math.PI * 1.5;
        double dec = Math.toRadians(-30.0);
        // The steps are given out of order and with a repeat; 1.6 is the constraint the air masses
        // are checked against.
        AirMassFilter filter = new AirMassFilter(new double[] {2.0, 1.0, 1.5, 1.5, 2.5}, 1.6);
        PCFPlotter plot = new PCFPlotter(filter);
        Date t = JulianDateTest.utc(2020, 6, 21, 23, 0);
        for (int i = 0; i < 10; i++) {
            Date next = new Date(t.getTime() + 60 * MINUTE);
            double jd = JulianDate.getJDC(t);
            // Local sidereal time is Greenwich sidereal time minus the west-positive longitude,
            // all in radians. The hour angle lst - ra goes into the altitude formula, and
            // 1/sin(el) gives the air mass.
            double lst = AstroOps.greenwichSiderealTime(jd) - LONG;
            double el = Math.asin(Math.sin(LAT) * Math.sin(dec)
                    + Math.cos(LAT) * Math.cos(dec) * Math.cos(lst - ra));
            // Each hour from 23:00 to 08:00 UT carries the air mass at its start.
            plot.addInterval(t, next, 1.0 / Math.sin(el));
            t = next;
        }
        // 04:00 UT the target is near the meridian (airmass about 1.0)
        assertEquals(1.0, plot.getValueAt(JulianDateTest.utc(2020, 6, 22, 4, 30)), 0);
        // 23:00 UT it is low in the east: above the 1.6 constraint, so out of constraint
        assertEquals(AirMassFilter.defaultOutOfConstraintAirmass,
                plot.getValueAt(JulianDateTest.utc(2020, 6, 21, 23, 30)), 0);
        // between the steps: 1.3 is nearer 1.5 than 1.0; 1.25 is the threshold itself
        assertEquals(1.5, filter.input(new PCFInterval(new Date(0), new Date(1), 1.3)), 0);
        assertEquals(1.0, filter.input(new PCFInterval(new Date(0), new Date(1), 1.25)), 0);
    }

    @Test
    public void moonDistanceFilterOnAKnownDate() throws Exception {
        // 2020-06-21 06:41 UT is new moon (an annular eclipse): the Moon stands by the Sun, far
        // from a target at RA 18h, Dec -30 degrees
        double jd = JulianDate.getJDC(JulianDateTest.utc(2020, 6, 21, 6, 0));
        // The moon and sun objects' angular separation comes from their RA and Dec by the
        // spherical law of cosines and must be within 5 degrees of zero.
        PlanetData moon = new PlanetData(10, jd, site);
        PlanetData sun = new PlanetData(0, jd, site);
        double moonSun = Math.toDegrees(Math.acos(
                Math.sin(moon.getDeclination()) * Math.sin(sun.getDeclination())
                + Math.cos(moon.getDeclination()) * Math.cos(sun.getDeclination())
                * Math.cos(moon.getRightAscension() - sun.getRightAscension())));
        assertEquals(0.0, moonSun, 5.0);

        MoonDistanceFilter filter = new MoonDistanceFilter(30.0);
        // The target's separation from the moon; with the moon beside the sun it is well over 30
        // degrees, so the filter gives 1.
        double target = Math.toDegrees(Math.acos(
                Math.sin(moon.getDeclination()) * Math.sin(Math.toRadians(-30.0))
                + Math.cos(moon.getDeclination()) * Math.cos(Math.toRadians(-30.0))
                * Math.cos(moon.getRightAscension() - Math.PI * 1.5)));
        assertEquals(1.0, filter.input(new PCFInterval(new Date(0), new Date(1), target)), 0);
        // The limit is inclusive: 30.0 passes and 29.9 fails.
        assertEquals(0.0, filter.input(new PCFInterval(new Date(0), new Date(1), 29.9)), 0);
        assertEquals(1.0, filter.input(new PCFInterval(new Date(0), new Date(1), 30.0)), 0);
    }
}
