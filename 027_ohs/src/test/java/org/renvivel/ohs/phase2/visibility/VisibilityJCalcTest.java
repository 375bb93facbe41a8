/*
 * Runs VisibilityJCalc for a single synthetic OB over an 18-hour span, from 18:00 UT to 12:00 UT
 * the next day, at the site coordinates in VisibilityCalcUtils. The result functions are sampled
 * at whole UT hours. The helpers set the target's declination to the site latitude so it passes
 * close to the zenith. The tests vary only the air-mass limit, the moon-distance limit, the RA and
 * the zenith option, and check which times the result marks as rejected.
 */
package org.renvivel.ohs.phase2.visibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.renvivel.ohs.dfs.ObTargetConstraintInfo;
import org.renvivel.ohs.phase2.orang.OBScheduleInfo;
import org.renvivel.ohs.phase2.orang.ObDataContainer;

/**
 * The older visibility calculator of the ranking wizard, at Paranal through the night of
 * 2026-06-20/21 (UT): sun down, air mass of a target that transits near the zenith, the air-mass
 * and moon-distance constraints.
 */
public class VisibilityJCalcTest {

    /**
     * The value the result function holds where the OB is not observable; observable samples carry
     * the air mass instead.
     */
    private static final double REJECTED = 2.5;

    private static Date ut(int day, int hour) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear() zeroes every field first, down to milliseconds, so the Date falls exactly on the
        // hour.
        c.clear();
        c.set(2026, Calendar.JUNE, day, hour, 0, 0);
        return c.getTime();
    }

    /** An OB at RA 18h, Dec -24.6 deg (Paranal's latitude): it transits at local midnight. */
    private static ObDataContainer ob(float airmass, int moonDistance) {
        // 18 × 3600 × 1000 = 64,800,000 milliseconds of time, which is RA 18h.
        return ob(18 * 3600 * 1000, airmass, moonDistance);
    }

    private static ObDataContainer ob(int raMillis, float airmass, int moonDistance) {
        ObTargetConstraintInfo info = new ObTargetConstraintInfo();
        info.setDbaseId(7);
        info.setRa(raMillis);
        // Declination in milliarcseconds: -24.6272 × 3,600,000 ≈ -88,657,920.
        info.setDec((int) Math.round(-24.6272 * 3600 * 1000));
        info.setAirmass(airmass);
        info.setMoonAngularDistance(moonDistance);
        // Full lunar illumination for every OB, so the moon tests work with a fully lit moon.
        info.setFractionalLunarIllumination(1.0f);
        return new ObDataContainer(info);
    }

    private static VisicalcOptions options() {
        VisicalcOptions options = new VisicalcOptions();
        options.setCalcSun(true);
        options.setCalcMoon(true);
        options.setCalcMoonDist(true);
        // Sun, moon and moon-distance calculations are on, with a sun constraint of -18 degrees;
        // the zenith option stays off except in the last test.
        options.setSunConstraint(-18.0);
        return options;
    }

    private static OBScheduleInfo calc(ObDataContainer ob) throws Exception {
        VisibilityJCalc calc = new VisibilityJCalc();
        // 10 is passed as it stands; the first element of the result belongs to the single OB.
        return calc.calc(new ObDataContainer[] {ob}, 10, ut(20, 18), ut(21, 12), options(),
                VisibilityCalcUtils.PLAT, VisibilityCalcUtils.PLONG)[0];
    }

    @Test
    public void theTargetIsHighAtMidnightAndTheSunDownOnlyAtNight() throws Exception {
        OBScheduleInfo info = calc(ob(2.0f, 0));

        // local midnight at Paranal is about 04:40 UT
        double airmassAtMidnight = info.getAirmassPCF().getValueAt(ut(21, 5));
        // Transit near the zenith gives an air mass within 0.02 of 1 at 05 UT; by 11 UT the target
        // is low enough for the air mass to exceed 2.
        assertEquals(1.0, airmassAtMidnight, 0.02);
        assertTrue(info.getAirmassPCF().getValueAt(ut(21, 11)) > 2.0);

        assertEquals(1.0, info.getSunDownPCF().getValueAt(ut(21, 5)), 0.0);
        assertEquals(0.0, info.getSunDownPCF().getValueAt(ut(20, 19)), 0.0);
        assertEquals(0.0, info.getSunDownPCF().getValueAt(ut(21, 11)), 0.0);

        // the result is the air mass where observable, the marker 2.5 where not
        assertEquals(airmassAtMidnight, info.getResultPCF().getValueAt(ut(21, 5)), 1e-9);
        // At 19 UT the sun flag is 0, so the result there is the marker.
        assertEquals(REJECTED, info.getResultPCF().getValueAt(ut(20, 19)), 0.0);
    }

    @Test
    public void theAirMassConstraintClosesTheNightAtLowElevation() throws Exception {
        // A limit of 1.05 holds near transit at 05 UT and fails by 09 UT, where the result falls
        // back to the marker.
        OBScheduleInfo strict = calc(ob(1.05f, 0));
        assertEquals(1.0, strict.getMeetsAirmassConstraintPCF().getValueAt(ut(21, 5)), 0.0);
        assertEquals(0.0, strict.getMeetsAirmassConstraintPCF().getValueAt(ut(21, 9)), 0.0);
        assertEquals(REJECTED, strict.getResultPCF().getValueAt(ut(21, 9)), 0.0);
    }

    @Test
    public void aMoonDistanceOfMoreThanHalfTheSkyRejectsTheNightWhileTheMoonIsUp() throws Exception {
        // 179 degrees means the target must lie almost opposite the moon, while 0 sets no limit.
        // Every hour from 00 to 09 UT where the moon is up and the unlimited OB is observable must
        // be rejected for the limited one.
        OBScheduleInfo near = calc(ob(2.0f, 179));
        OBScheduleInfo any = calc(ob(2.0f, 0));
        int differ = 0;
        for (int h = 0; h < 10; h++) {
            Date t = ut(21, h);
            double moonUp = any.getMoonUpPCF().getValueAt(t);
            if (moonUp == 1.0 && any.getResultPCF().getValueAt(t) < REJECTED) {
                assertEquals(REJECTED, near.getResultPCF().getValueAt(t), 0.0);
                differ++;
            }
        }
        // that night the moon is up for some of the hours the target is observable
        assertTrue(differ > 0);
    }

    @Test
    public void aTargetAtRA23h55PassingTheZenithIsRejectedThere() throws Exception {
        VisicalcOptions options = options();
        // Zenith invisibility is on with a 5 degree constraint, and the start moves 92 days later
        // (92 × 86,400,000 ms).
        options.setCalcZenithInvisibility(true);
        options.setZenithConstraint(5.0);
        // in late September RA 0h transits near local midnight; its zenith window spans LST 0h
        Date start = new Date(ut(20, 18).getTime() + 92L * 86400000L);
        // RA 23h55m is (23 × 60 + 55) × 60 × 1000 = 86,100,000 ms; the span is the same 18 hours
        // and the step the same 10 as in the other tests.
        OBScheduleInfo info = new VisibilityJCalc().calc(
                new ObDataContainer[] {ob((23 * 60 + 55) * 60 * 1000, 2.0f, 0)}, 10, start,
                new Date(start.getTime() + 18 * 3600000L), options,
                VisibilityCalcUtils.PLAT, VisibilityCalcUtils.PLONG)[0];
        int nearZenith = 0;
        // Samples every 10 minutes (600,000 ms). An air mass below 1.003 is a zenith distance of
        // about 4.4 degrees if air mass is its secant, inside the 5 degree zone, so the result
        // must be the marker there.
        for (long t = start.getTime(); t < start.getTime() + 18 * 3600000L; t += 600000L) {
            if (info.getAirmassPCF().getValueAt(new Date(t)) < 1.003) {
                assertEquals(REJECTED, info.getResultPCF().getValueAt(new Date(t)), 0.0);
                nearZenith++;
            }
        }
        // At least one sample must have come that close; otherwise the loop checked nothing.
        assertTrue(nearZenith > 0);
    }
}
