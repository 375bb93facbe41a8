/*
 * Checks that TimeIntervalsAdaptor turns "1000:2000;3000:4000" into two intervals. The last
 * interval is kept although no semicolon follows it, and it gets start, end and preference 2.
 */
package org.renvivel.ohs.gui.docview;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.renvivel.ohs.dfs.TimeInterval;

/**
 * The time intervals as typed in a text field: "start:end" pairs separated by ';'.
 */
public class TimeIntervalsAdaptorTest {

    @Test
    public void theLastIntervalTypedWithoutASemicolonIsKept() {
        TimeInterval[] tis = (TimeInterval[]) new TimeIntervalsAdaptor().toMetaLevelObject("1000:2000;3000:4000");
        assertEquals(2, tis.length);
        assertEquals(3000L, tis[1].getStartTime());
        assertEquals(4000L, tis[1].getEndTime());
        assertEquals(2, tis[1].getPreference());
    }
}
