/*
 * Builds piecewise constant functions from Date intervals and checks the sampled y values and
 * chart dataset PCF2Dataset makes from them, including functions that give no samples.
 */
package org.renvivel.ohs.visiplot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;

import javachart.chart.Dataset;

import org.junit.Test;

/**
 * Sampling a piecewise constant function into chart bins: both ends of the finite range are
 * sampled, each bin takes the value at its start, and a function open to infinity gives nothing.
 */
public class PCF2DatasetTest {

    /**
     * MIN is one minute in milliseconds; T0 is a fixed start instant in milliseconds.
     */
    private static final long MIN = 60 * 1000L;
    private static final long T0 = 1000000000000L;

    @Test
    public void finiteRangeIsSampledAtBinStartsBothEndsIncluded() {
        PCF f = new PCF();
        f.addInterval(new Date(T0), new Date(T0 + 90 * MIN), 2.0);
        f.addInterval(new Date(T0 + 90 * MIN), new Date(T0 + 150 * MIN), 5.0);

        // The function steps from 2.0 to 5.0 at 90 minutes; the first two samples fall before that
        // step and the third after it.
        double[] y = PCF2Dataset.convertPCF2YAxisValues(f, 60);
        assertArrayEquals(new double[] {2.0, 2.0, 5.0}, y, 0.0);

        Dataset ds = PCF2Dataset.convertPCF2Dataset(f, 60);
        assertEquals(5.0, ds.getDataElementAt(2).getY(), 0.0);
        // The dataset holds exactly the three samples, so index 3 is null.
        assertNull(ds.getDataElementAt(3));
    }

    @Test
    public void functionOpenToInfinityOrWithoutIntervalsGivesNoSamples() {
        assertEquals(0, PCF2Dataset.convertPCF2YAxisValues(new PCF(), 60).length);

        PCF open = new PCF();
        // An interval ending at PositiveInfinity leaves no finite range, so no samples come back.
        open.addInterval(new Date(T0), PCF.PositiveInfinity, 1.0);
        assertEquals(0, PCF2Dataset.convertPCF2YAxisValues(open, 60).length);
    }
}
