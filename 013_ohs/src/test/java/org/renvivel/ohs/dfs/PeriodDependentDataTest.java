/*
 * Checks PeriodDependentData's month lists three ways: the text main prints for periods 76 and 77,
 * captured by redirecting System.out, a month-year list with a separator and two-digit years, and
 * a plain month list for an even period.
 */
package org.renvivel.ohs.dfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.Test;

/**
 * The month lists of a period: even periods run October to September, odd ones April to March,
 * and the year moves on at January.
 */
public class PeriodDependentDataTest {

    @Test
    public void mainPrintsTheMonthsOfPeriods76And77() {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            PeriodDependentData.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        String text = out.toString();
        // Period 76 starts in October, and period 77 starts the April after and runs to the
        // following March.
        assertTrue(text, text.contains("[oct 2005, nov 2005, dec 2005, jan 2006,"));
        assertTrue(text, text.contains("[april 2006, may 2006,"));
        assertTrue(text, text.contains("march 2007]"));
    }

    @Test
    public void yearMovesOnAtJanuaryAndKeepsTheAskedDigits() {
        // With separator "-" and two year digits, index 0 is April and index 9 is January, where
        // the two-digit year rises by one.
        List months = new PeriodDependentData().getMonthYearCodeList(77, "-", 2);
        assertEquals(12, months.size());
        assertEquals("apr-06", months.get(0));
        assertEquals("dec-06", months.get(8));
        assertEquals("jan-07", months.get(9));
        assertEquals("mar-07", months.get(11));
    }

    @Test
    public void evenPeriodStartsInOctober() {
        List months = new PeriodDependentData().getMonthCodeList(80);
        assertEquals("oct", months.get(0));
        assertEquals("sep", months.get(11));
    }
}
