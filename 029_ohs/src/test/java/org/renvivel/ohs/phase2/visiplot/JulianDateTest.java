/*
 * Checks JulianDate.getJDC on instants built in UT: plain dates, dates shifted by a step length
 * times a step count, and dates moved by a number of minutes. One test replaces the JVM's default
 * zone to show that the result does not follow it.
 */
package org.renvivel.ohs.phase2.visiplot;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;

/**
 * The visibility plot's Julian dates: J2000.0 at 2000-01-01 12:00 UT, the sampling steps added
 * only for a positive step count, a date before the Gregorian reform, minutes added to a date.
 */
public class JulianDateTest {

    private final TimeZone defaultZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // a test sets the JVM's default zone
        TimeZone.setDefault(defaultZone);
    }

    @Test
    public void julianDatesOfKnownInstants() {
        assertEquals(2451545.0, JulianDate.getJDC(ut(2000, 1, 1, 12, 0)), 1e-9);
        // 30 and 2 give 30 × 2 = 60 minutes, which adds 1/24 of a day to the Julian date.
        assertEquals(2451545.0 + 1.0 / 24, JulianDate.getJDC(ut(2000, 1, 1, 12, 0), 30, 2), 1e-9);
        assertEquals("no step count, no shift", 2451545.0, JulianDate.getJDC(ut(2000, 1, 1, 12, 0), 30, -2), 1e-9);
        // The year 1000 falls before 1582, where GregorianCalendar uses Julian calendar rules, so
        // this date covers that range.
        assertEquals(2086308.0, JulianDate.getJDC(ut(1000, 1, 1, 12, 0)), 1e-9);
    }

    @Test
    public void minutesAddedToADate() {
        // 23:45 plus 45 minutes crosses midnight to 00:30 on 2 January; minus 60 from midnight
        // goes back to 23:00 on 31 December 1999.
        assertEquals(ut(2000, 1, 2, 0, 30), JulianDate.getJDC(ut(2000, 1, 1, 23, 45), 45));
        assertEquals(ut(1999, 12, 31, 23, 0), JulianDate.getJDC(ut(2000, 1, 1, 0, 0), -60));
    }

    @Test
    public void theDefaultZoneIsLeftAsItWas() {
        // With a default zone far from UT, the Julian date must still be that of the UT instant,
        // and neither call may leave the default changed.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        assertEquals(2451545.0, JulianDate.getJDC(ut(2000, 1, 1, 12, 0)), 1e-9);
        JulianDate.getJDC(ut(2000, 1, 1, 12, 0), 45);
        assertEquals("Asia/Tokyo", TimeZone.getDefault().getID());
    }

    private static Date ut(int year, int month, int day, int hour, int minute) {
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UT"));
        // clear() resets every field, seconds and milliseconds included, so the Date is exact to
        // the minute. The month passed in is 1-based, while Calendar's is 0-based.
        c.clear();
        c.set(year, month - 1, day, hour, minute);
        return c.getTime();
    }
}
