/*
 * Checks the number idForTimeInterval packs; the result is above the int range, so the packing
 * must be done in long.
 */
package org.renvivel.ohs.persistence.dbase.phase2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The id DbaseHandlerTimeInterval packs from an interval's id, index and type.
 */
public class DbaseHandlerTimeIntervalTest {

    @Test
    public void anIntervalIndexOf22KeepsItsPlaceInTheId() {
        // type '2' + 1000 * (100000000 * index 22 + id 42)
        assertEquals(2200000042002L, DbaseHandlerTimeInterval.idForTimeInterval(42, 22, '2'));
    }
}
