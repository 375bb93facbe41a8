/*
 * Checks that a ranked RankInfo compared with one whose rank is null gives 0, even though the two
 * differ in their second constructor argument.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The rank of a queue row: rows are ordered by their rank strings, and a row without a rank ties
 * with every other row.
 */
public class RankInfoTest {

    @Test
    public void aRowWithoutRankTiesWithARankedRow() {
        assertEquals(0, new RankInfo("B", 0).compareTo(new RankInfo(null, 1)));
    }
}
