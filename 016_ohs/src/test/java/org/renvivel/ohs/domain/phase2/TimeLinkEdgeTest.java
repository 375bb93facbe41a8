/*
 * Checks that isOpenInterval is true only for the largest time-link amount, 999 days 23:59:59 in
 * seconds, and false for anything shorter.
 */
package org.renvivel.ohs.domain.phase2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A time link's "no upper limit": the largest amount the editors can hold, 999 days 23:59:59.
 */
public class TimeLinkEdgeTest {

    /**
     * Seconds in one day: 86400.
     */
    private static final long DAY = 24L * 60 * 60;

    @Test
    public void onlyTheLargestAmountIsOpen() {
        // 999*86400 + 86399 = 86399999 seconds, the one value that counts as open.
        assertTrue(TimeLinkEdge.isOpenInterval(Long.valueOf(999 * DAY + DAY - 1)));
        // One minute less, 86399939 seconds, is already closed.
        assertFalse(TimeLinkEdge.isOpenInterval(Long.valueOf(999 * DAY + DAY - 61)));
        assertFalse(TimeLinkEdge.isOpenInterval(Long.valueOf(998 * DAY + DAY - 1)));
        assertFalse(TimeLinkEdge.isOpenInterval(Long.valueOf(0)));
    }
}
