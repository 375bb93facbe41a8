/*
 * Checks how FindingChartSession attaches and detaches charts on an ObservationBlock, following
 * the chart order and the checksum lookups step by step.
 */
package org.renvivel.ohs.dfs.phase2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The finding charts of an observation block as the OB editors attach and detach them: a chart
 * with a name the block already holds replaces it, others are appended; a detached chart is found
 * by its checksum.
 */
public class FindingChartSessionTest {

    private static FindingChart chart(String name, String data) throws Exception {
        // Builds a chart from the UTF-8 bytes of the given text, so the same text under two names
        // gives the same checksum.
        return new FindingChart(null, data.getBytes("UTF-8"), name, ".");
    }

    /**
     * Lists the block's chart names in order, separated by single spaces, for one-line
     * comparisons.
     */
    private static String names(ObservationBlock ob) {
        StringBuilder names = new StringBuilder();
        for (FindingChart fc : ob.getFindingCharts()) {
            names.append(fc.getFcName()).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void attachedChartsReplaceThoseOfTheSameNameAndDetachGoesByChecksum() throws Exception {
        ObservationBlock ob = new ObservationBlock();
        FindingChartSession.appendFindingCharts(ob, new FindingChart[] {chart("a.jpg", "1"), chart("b.jpg", "2")});
        assertEquals("a.jpg b.jpg", names(ob));

        FindingChart newA = chart("a.jpg", "3");
        FindingChartSession.appendFindingCharts(ob, new FindingChart[] {newA, chart("c.jpg", "4")});
        // The old a.jpg is dropped and the new one is appended after c.jpg, so a replaced chart
        // moves to the end: b c a.
        assertEquals("b.jpg c.jpg a.jpg", names(ob));
        assertTrue(ob.hasFindingChartChecksum(newA.getCheckSum()));
        // The checksum of the bytes "1" is gone, because the first a.jpg has been replaced.
        assertFalse(ob.hasFindingChartChecksum(chart("x", "1").getCheckSum()));

        // the same bytes under another name still detach the chart
        FindingChartSession.detatchFindingCharts(ob, new FindingChart[] {chart("renamed.jpg", "2")});
        assertEquals("c.jpg a.jpg", names(ob));
        assertTrue(ob.hasFindingChartName("c.jpg"));
    }
}
