/*
 * Checks the period arithmetic of Period. For each period from 60 to 90, its start and end dates
 * must map back to it, and one second outside either end must map to the neighbouring period. Odd
 * periods start in May and even ones in November, and the current period must contain the present
 * moment. Calendar fields are read in the MET time zone.
 */
package org.renvivel.ohs.core.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

/**
 * A period's first and last days belong to it, and the days around them to
 * the periods before and after.
 */
public class PeriodRulesTest {

    /**
     * Moves a date by whole seconds, so the boundaries are tested to the second.
     */
    private static Date shift(Date d, int seconds) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("MET"));
        cal.setTime(d);
        cal.add(Calendar.SECOND, seconds);
        return cal.getTime();
    }

    @Test
    public void startAndEndDatesBoundThePeriod() {
        Period p = new Period();
        for (int period = 60; period <= 90; period++) {
            Date start = Period.periodStartDateVal(period);
            Date end = Period.periodEndDateVal(period);
            assertEquals(period, p.periodVal(start));
            assertEquals(period, p.periodVal(end));
            // One second before the start falls in the previous period and one second after the
            // end in the next, so consecutive periods leave no gap and do not overlap.
            assertEquals(period - 1, p.periodVal(shift(start, -1)));
            assertEquals(period + 1, p.periodVal(shift(end, 1)));
        }
    }

    @Test
    public void oddPeriodsStartInMayEvenOnesInNovember() {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("MET"));
        // Period 69 starts in May, and 68 on the first of November of the year before, so the
        // periods alternate by half-year.
        cal.setTime(Period.periodStartDateVal(69));
        assertEquals(2002, cal.get(Calendar.YEAR));
        assertEquals(Calendar.MAY, cal.get(Calendar.MONTH));
        cal.setTime(Period.periodStartDateVal(68));
        assertEquals(2001, cal.get(Calendar.YEAR));
        assertEquals(Calendar.NOVEMBER, cal.get(Calendar.MONTH));
        assertEquals(1, cal.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void theCurrentPeriodHoldsToday() {
        int current = Period.getCurrentPeriod();
        Date now = new Date();
        // Both ends are inclusive: the present moment may equal either bound.
        assertTrue(current + " holds today", !now.before(Period.periodStartDateVal(current))
                   && !now.after(Period.periodEndDateVal(current)));
    }
}
