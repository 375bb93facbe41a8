/*
 * Checks that XTime.getCalculateXtime overwrites a block's execution time with 0, both when the
 * block's observation description has no templates and when the block has no description at all.
 */
package org.renvivel.ohs.utilities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.ObservationDescription;

/**
 * XTime works out a calibration block's execution time from its templates and stores it on the
 * block; a time it cannot work out is stored as 0.
 */
public class XTimeTest {

    /**
     * Every block starts at 500, so a result of 0 proves the time was rewritten rather than left
     * alone.
     */
    private static CalibrationBlock block() {
        CalibrationBlock cb = (CalibrationBlock) new ObjectFactory().create(CalibrationBlock.class);
        cb.setExecutionTime(500);
        return cb;
    }

    @Test
    public void aBlockWithoutTemplatesTakesNoTime() {
        CalibrationBlock cb = block();
        cb.setOd((ObservationDescription) new ObjectFactory().create(ObservationDescription.class));
        XTime.getCalculateXtime(cb);
        assertEquals(0, cb.getExecutionTime());
    }

    @Test
    public void aBlockWithoutDescriptionIsStoredAsZero() {
        CalibrationBlock cb = block();
        XTime.getCalculateXtime(cb);
        assertEquals(0, cb.getExecutionTime());
    }
}
