/*
 * Checks JulianDate's conversions between java.util.Date and Julian day numbers. It covers known
 * instants, a start moved by a step in minutes times a count, the reverse conversion back to a
 * Date, and that no call leaves the JVM default time zone changed. The utc helper builds exact UTC
 * instants and is shared by the other visibility tests.
 */
package org.renvivel.ohs.visibility;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;

/**
 * The visibility tools' Julian dates.
 */
public class JulianDateTest {

    /**
     * month is 1-based here and shifted for Calendar. clear() zeroes seconds and milliseconds, so
     * the instants compare exactly.
     */
    static Date utc(int year, int month, int day, int hour, int minute) {
        Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        cal.clear();
        cal.set(year, month - 1, day, hour, minute);
        return cal.getTime();
    }

    @Test
    public void jobJulianDateOfKnownDates() {
        // main is called with no arguments only to show that it runs without throwing.
        JulianDate.main(new String[0]);
        // J2000.0 and Meeus' example 7.a (1957 October 4.81)
        assertEquals(2451545.0, JulianDate.getJDC(utc(2000, 1, 1, 12, 0)), 1e-9);
        assertEquals(2436116.31, JulianDate.getJDC(utc(1957, 10, 4, 19, 26)), 0.001);
        // thirty minutes four times after midnight is 02:00
        assertEquals(2451544.5 + 2.0 / 24.0, JulianDate.getJDC(utc(2000, 1, 1, 0, 0), 30, 4), 1e-9);
    }

    @Test
    public void dateFromJulianDateRoundTrips() {
        // 2459021.5 is a midnight, so adding 23.5 hours gives 23:30. The Date may differ from the
        // exact instant by up to a second.
        Date d = JulianDate.getDate(2459021.5 + 23.5 / 24.0);
        assertEquals(utc(2020, 6, 21, 23, 30).getTime(), d.getTime(), 1000);
        // The two-argument getJDC returns a Date moved by the minutes given: 23:30 plus 15 is
        // 23:45.
        assertEquals(utc(2020, 6, 21, 23, 45).getTime(),
                JulianDate.getJDC(utc(2020, 6, 21, 23, 30), 15).getTime());
    }

    @Test
    public void theDefaultZoneIsLeftAsItWas() {
        // Restored in finally, so a failed assertion does not leave the Tokyo zone in place for
        // later tests.
        TimeZone defaultZone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
            // The Julian date of a UTC instant must not depend on the default zone.
            assertEquals(2451545.0, JulianDate.getJDC(utc(2000, 1, 1, 12, 0)), 1e-9);
            JulianDate.getJDC(utc(2000, 1, 1, 12, 0), 45);
            assertEquals("Asia/Tokyo", TimeZone.getDefault().getID());
        } finally {
            TimeZone.setDefault(defaultZone);
        }
    }
}
