/*
 * Checks that two calibration blocks built with the plain constructor, whose getOd is still null,
 * compare equal, so equals must handle a null description on both sides.
 */
package org.renvivel.ohs.dfs;

import static org.junit.Assert.*;

import org.junit.Test;

public class CalibrationBlockTest {

    @Test
    public void blocksWithoutDescriptionCompare() {
        CalibrationBlock a = new CalibrationBlock();
        CalibrationBlock b = new CalibrationBlock();
        assertNull(a.getOd());
        assertTrue(a.equals(b));
    }
}
