/*
 * Builds intervals through a helper that sets start and end, then checks the messages verify
 * returns and that the copy constructor carries every field over.
 */
package org.renvivel.ohs.dfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A time interval of an observation block: verify's rules on its limits, and a copy that keeps the
 * block, index and kind of time it belongs to (as the old TimeIntervalDBIO and the OT read them).
 */
public class TimeIntervalTest {

    private static TimeInterval interval(long start, long end) {
        TimeInterval ti = new TimeInterval();
        ti.setStartTime(start);
        ti.setEndTime(end);
        return ti;
    }

    @Test
    public void limitsInOrderAndInRangeAreValid() {
        // Equal limits are accepted, and the empty string means no error was found.
        assertEquals("", interval(100, 100).verify());
        assertEquals("", interval(0, TimeInterval.MAX_TIME_T).verify());
    }

    @Test
    public void reversedNegativeOrTooLateLimitsAreRefused() {
        // A reversed or negative limit gives one message, and a limit past MAX_TIME_T gives
        // another.
        assertEquals("Invalid time interval", interval(200, 100).verify());
        assertEquals("Invalid time interval", interval(-1, 100).verify());
        assertEquals("Interval border(s) out of Range",
                interval(0, TimeInterval.MAX_TIME_T + 1).verify());
    }

    @Test
    public void aCopyKeepsLimitsBlockIndexAndType() {
        TimeInterval ti = interval(10, 20);
        // The field is set directly, bypassing the setter, and the copy is expected to report 15
        // rather than 10.
        ti.startTime = 15;
        ti.setPreference(2);
        ti.setIndexId(3);
        ti.setObId(4711);
        ti.setType(TimeInterval.SIDEREAL_TI_TYPE);
        TimeInterval copy = new TimeInterval(ti);
        assertEquals(15, copy.getStartTime());
        // The copy must also compare equal to its source.
        assertTrue(copy.equals(ti));
        assertEquals(2, copy.getPreference());
        assertEquals(3, copy.getIndexId());
        assertEquals(4711, copy.getObId());
        // SIDEREAL_TI_TYPE reads back from getType as the string "S".
        assertEquals("S", copy.getType());
    }
}
