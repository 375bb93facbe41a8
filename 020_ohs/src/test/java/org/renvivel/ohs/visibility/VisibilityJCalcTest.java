/*
 * Runs VisibilityJCalc on a single OB at the configured latitude and longitude over one night. Air
 * mass, sun, moon and moon distance are switched on, with a -18 degree sun limit, and the tests
 * read the resulting PCFs at chosen UT hours. Each test checks the result PCF against the
 * per-constraint PCFs: it holds the air mass wherever the OB is observable and 2.5 elsewhere. The
 * app configuration is global and set once for the class. The zenith test also changes a static
 * VisicalcOptions value and restores it.
 */
package org.renvivel.ohs.visibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.renvivel.ohs.dal.utils.configuration.Configuration;
import org.renvivel.ohs.domain.phase2.ObsBlockTargetConstraintInfo;
import org.renvivel.ohs.orang.OBScheduleInfo;
import org.renvivel.ohs.orang.ObDataContainer;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;
import org.renvivel.ohs.phase2.apps.ot.gui.OTConfiguration;

/**
 * The ranking wizard's visibility calculator at the OT's site (OBSERVATORY.LONG 1.228768 west,
 * OBSERVATORY.LAT -0.429802, Paranal) through the night of 2026-06-20/21 (UT).
 */
public class VisibilityJCalcTest {

    /**
     * The result PCF's value at times when the OB is not observable; the moon test treats anything
     * below it as observable.
     */
    private static final double REJECTED = 2.5;

    private static OTAppConfig cfg;

    @BeforeClass
    public static void setUp() {
        Configuration.init(new OTConfiguration());
        cfg = new OTAppConfig();
        cfg.setStandardOTConfigurationKeys();
        OTAppConfig.setAppConfig(cfg);
    }

    @AfterClass
    public static void tearDown() {
        OTAppConfig.setAppConfig(null);
    }

    /**
     * Whole UT hours in the test month. From day 20 at 18h to day 21 at 12h the span covers the
     * whole night.
     */
    private static Date ut(int day, int hour) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(2026, Calendar.JUNE, day, hour, 0, 0);
        return c.getTime();
    }

    /** An OB at RA 18h, Dec -24.6 deg (the site's latitude): it transits near local midnight. */
    private static ObDataContainer ob(float airmass, int moonDistance) {
        return ob(270, airmass, moonDistance);
    }

    /**
     * RA and Dec are stored as integer milli-arcseconds (degrees times 3,600,000), so 270 degrees
     * becomes 972,000,000, which fits an int. The remaining constraint fields are the same for
     * every test, so results differ only by RA, air mass limit and moon distance.
     */
    private static ObDataContainer ob(double raDegrees, float airmass, int moonDistance) {
        ObsBlockTargetConstraintInfo info = new ObsBlockTargetConstraintInfo();
        info.setObId(7);
        info.setRa((int) Math.round(raDegrees * 3600 * 1000));
        info.setDec((int) Math.round(-24.6272 * 3600 * 1000));
        info.setAirmass(airmass);
        info.setMoonAngularDistance(moonDistance);
        info.setFractionalLunarIllumination(1.0f);
        info.setSeeing(1.0f);
        info.setSkyTransparency("4THK");
        info.setTwilight(0);
        info.setAtm("NATM");
        info.setPwv(0.0);
        return new ObDataContainer(info);
    }

    private static OBScheduleInfo calc(ObDataContainer ob) throws Exception {
        return calc(ob, new VisicalcOptions(), ut(20, 18), ut(21, 12));
    }

    private static OBScheduleInfo calc(ObDataContainer ob, VisicalcOptions options, Date start, Date end)
            throws Exception {
        // The flags are set on whatever options the caller passes, so a caller only adds extra
        // settings such as zenith invisibility.
        options.setCalcAirmass(true);
        options.setCalcSun(true);
        options.setCalcMoon(true);
        options.setCalcMoonDist(true);
        options.setSunConstraint(-18.0);
        List<ObDataContainer> obs = new ArrayList<ObDataContainer>();
        obs.add(ob);
        // get(0) is the result for the single OB passed in.
        return new VisibilityJCalc().calc(obs, 10, start, end, options,
                cfg.getLatitude(), cfg.getLongitude(), null).get(0);
    }

    @Test
    public void theTargetIsHighAtMidnightAndTheSunDownOnlyAtNight() throws Exception {
        OBScheduleInfo info = calc(ob(2.0f, 0));

        // local midnight at the site is about 04:40 UT
        double airmassAtMidnight = info.getAirmassPCF().getValueAt(ut(21, 5));
        assertEquals(1.0, airmassAtMidnight, 0.02);
        // By 11 UT, six hours after transit, the target is low enough that its air mass exceeds 2.
        assertTrue(info.getAirmassPCF().getValueAt(ut(21, 11)) > 2.0);

        // Sun down is 1 only at 05 UT; at 19 UT on the evening before and at 11 UT after dawn it
        // is 0.
        assertEquals(1.0, info.getSunDownPCF().getValueAt(ut(21, 5)), 0.0);
        assertEquals(0.0, info.getSunDownPCF().getValueAt(ut(20, 19)), 0.0);
        assertEquals(0.0, info.getSunDownPCF().getValueAt(ut(21, 11)), 0.0);

        // the result is the air mass where observable, the marker 2.5 where not
        assertEquals(airmassAtMidnight, info.getResultPCF().getValueAt(ut(21, 5)), 1e-9);
        // At 19 UT the sun constraint fails, so the result takes the marker instead of an air
        // mass.
        assertEquals(REJECTED, info.getResultPCF().getValueAt(ut(20, 19)), 0.0);
        assertTrue(info.isObservable());
    }

    @Test
    public void theAirMassConstraintClosesTheNightAtLowElevation() throws Exception {
        // A 1.05 limit admits only the hours near transit: 05 UT passes and 09 UT fails. The
        // result is also rejected at 02 UT, before the target has climbed high enough.
        OBScheduleInfo strict = calc(ob(1.05f, 0));
        assertEquals(1.0, strict.getMeetsAirmassConstraintPCF().getValueAt(ut(21, 5)), 0.0);
        assertEquals(0.0, strict.getMeetsAirmassConstraintPCF().getValueAt(ut(21, 9)), 0.0);
        assertEquals(REJECTED, strict.getResultPCF().getValueAt(ut(21, 9)), 0.0);
        assertEquals(REJECTED, strict.getResultPCF().getValueAt(ut(21, 2)), 0.0);
    }

    @Test
    public void aMoonDistanceOfMoreThanHalfTheSkyRejectsTheNightWhileTheMoonIsUp() throws Exception {
        OBScheduleInfo near = calc(ob(2.0f, 179));
        OBScheduleInfo any = calc(ob(2.0f, 0));
        int differ = 0;
        // Over the first ten UT hours, wherever the unconstrained OB is observable, the 179 degree
        // OB must be rejected while the moon is up and match it otherwise. differ counts the first
        // case.
        for (int h = 0; h < 10; h++) {
            Date t = ut(21, h);
            if (any.getResultPCF().getValueAt(t) < REJECTED) {
                if (any.getMoonUpPCF().getValueAt(t) == 1.0) {
                    assertEquals(REJECTED, near.getResultPCF().getValueAt(t), 0.0);
                    differ++;
                } else {
                    assertEquals(any.getResultPCF().getValueAt(t), near.getResultPCF().getValueAt(t), 0.0);
                }
            }
        }
        // that night the moon is up for some of the hours the target is observable
        assertTrue(differ > 0);
    }

    @Test
    public void aTargetAtRA23h55PassingTheZenithIsRejectedThere() throws Exception {
        // The zenith limit is static and shared, so the old value is saved here and restored in
        // finally.
        double zenith = VisicalcOptions.getZenithConstraint();
        VisicalcOptions.setZenithConstraint(5.0);
        try {
            VisicalcOptions options = new VisicalcOptions();
            options.setCalcZenithInvisibility(true);
            // in late September RA 0h transits near local midnight; its zenith window spans LST 0h
            Date start = new Date(ut(20, 18).getTime() + 92L * 86400000L);
            OBScheduleInfo info = calc(ob(358.75, 2.0f, 0), options, start,
                    new Date(start.getTime() + 18 * 3600000L));
            int nearZenith = 0;
            // Steps through the window every 10 minutes. Any time whose air mass is below 1.003
            // counts as near the zenith and must be rejected, and at least one such time must
            // occur.
            for (long t = start.getTime(); t < start.getTime() + 18 * 3600000L; t += 600000L) {
                if (info.getAirmassPCF().getValueAt(new Date(t)) < 1.003) {
                    assertEquals(REJECTED, info.getResultPCF().getValueAt(new Date(t)), 0.0);
                    nearZenith++;
                }
            }
            assertTrue(nearZenith > 0);
        } finally {
            VisicalcOptions.setZenithConstraint(zenith);
        }
    }
}
