/*
 * Checks the twelve month labels that PeriodDependentData gives for an even period, including the
 * year change between December and January.
 */
package org.renvivel.ohs.dfs.phase1;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

/**
 * The Phase 1 month lists of a period: period 76 (even) runs October 2005 to September 2006, the
 * year moving on at January.
 */
public class PeriodDependentDataTest {

    @Test
    public void evenPeriodRunsOctoberToSeptember() {
        // Index 0 is october 2005, and index 2 is december 2005. At index 3 the year moves to 2006
        // with january, and index 11, the last, is september 2006.
        List<String> months = new PeriodDependentData().getMonthYearFullList(76);
        assertEquals("october 2005", months.get(0));
        assertEquals("december 2005", months.get(2));
        assertEquals("january 2006", months.get(3));
        assertEquals("september 2006", months.get(11));
    }
}
