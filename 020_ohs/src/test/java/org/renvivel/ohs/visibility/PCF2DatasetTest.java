/*
 * Builds a three-hour step function and checks how PCF2Dataset and PCFDataFeed sample it. Sampling
 * runs at a fixed minute step from the first to the last finite interval boundary. A function with
 * no finite intervals must give no samples, and a step too fine for a 40-day span is expected to
 * throw.
 */
package org.renvivel.ohs.visibility;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import javachart.chart.Dataset;

import org.junit.Test;

/**
 * The visibility plot's samples: a piecewise constant function read every few minutes between
 * its first and last finite interval start, as the charts' data feed and dataset hold them.
 */
public class PCF2DatasetTest {

    private static final long MINUTE = 60000L;

    /** 22:00 to 01:00 UT: 0.2 for an hour, 1.0 for an hour, 0.5 for an hour. */
    private static PCF night() {
        // Each interval starts where the previous one ended, so the function has no gaps between
        // 22:00 and 01:00 UT.
        PCF pcf = new PCF();
        Date t = JulianDateTest.utc(2020, 6, 21, 22, 0);
        double[] values = {0.2, 1.0, 0.5};
        for (double v : values) {
            Date next = new Date(t.getTime() + 60 * MINUTE);
            pcf.addInterval(t, next, v);
            t = next;
        }
        return pcf;
    }

    @Test
    public void feedAndDatasetSampleTheFunctionEveryPrecisionMinutes() {
        PCF pcf = night();
        double[] vals = PCF2Dataset.convertPCF2YAxisValues(pcf, 30);
        // 22:00 to 01:00 every 30 minutes: 7 samples, the last one after the last interval
        assertEquals(7, vals.length);
        // Sample i lies at 22:00 plus 30·i minutes. Samples 0 and 1 fall in the 0.2 hour, sample 2
        // (23:00) starts the 1.0 hour, and sample 5 (00:30) is in the 0.5 hour.
        assertEquals(0.2, vals[0], 0);
        assertEquals(0.2, vals[1], 0);
        assertEquals(1.0, vals[2], 0);
        assertEquals(0.5, vals[5], 0);
        // Sample 6 sits exactly at 01:00, the end of the last interval, so it is compared with
        // whatever the PCF itself returns there.
        assertEquals(pcf.getValueAt(JulianDateTest.utc(2020, 6, 22, 1, 0)), vals[6], 0);

        Dataset ds = PCF2Dataset.convertPCF2Dataset(pcf, 30);
        // The dataset's element 2 is the same 23:00 sample as vals[2].
        assertEquals(1.0, ds.getDataElementAt(2).getY(), 0);

        // the feed's default step is 60 minutes
        PCFDataFeed feed = new PCFDataFeed(pcf);
        // At 60 minutes the samples fall at 22:00, 23:00, 00:00 and 01:00, four values.
        assertEquals(4, feed.getValueCount());
    }

    @Test
    public void constantFunctionGivesAnEmptyPlot() {
        // PCF(1.0) has no finite boundary, so there is no span to sample at any step size.
        assertEquals(0, PCF2Dataset.convertPCF2YAxisValues(new PCF(1.0), 5).length);
        assertEquals(0, new PCFDataFeed(new PCF(1.0), 5).getValueCount());
    }

    @Test(expected = ArrayIndexOutOfBoundsException.class)
    public void tooFineAStepOverALongSpanIsRefused() {
        PCF pcf = new PCF();
        Date start = JulianDateTest.utc(2020, 1, 1, 0, 0);
        pcf.addInterval(start, new Date(start.getTime() + 40 * 24 * 60 * MINUTE), 1.0);
        // Forty days at a one-minute step is 57,600 steps. For this input the conversion is
        // expected to throw ArrayIndexOutOfBoundsException.
        PCF2Dataset.convertPCF2YAxisValues(pcf, 1);
    }
}
