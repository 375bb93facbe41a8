/*
 * Calls two static helpers of VisiplotUtils. getTextReport runs on one ObDataContainer holding
 * only target coordinates and an empty SchedRun. createLabels runs on a two-hour window in
 * half-hour steps, with the JVM default zone set away from UTC. The zone is restored in finally,
 * so later tests see the original default.
 */
package org.renvivel.ohs.phase2.visiplot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.renvivel.ohs.dfs.ObTargetConstraintInfo;
import org.renvivel.ohs.dfs.SchedRun;
import org.renvivel.ohs.phase2.orang.ObDataContainer;

public class VisiplotUtilsTest {

    /** The plot's header gives the OB's RA as a time: the OB data hold it in milliseconds of time. */
    @Test
    public void reportShowsRaAsTimeAndDecAsAngle() {
        ObTargetConstraintInfo info = new ObTargetConstraintInfo();
        info.setRa(19800000);     // 05:30:00, as the handlers read it (milliarcseconds / 15)
        info.setDec(-18000000);   // -05:00:00 in milliarcseconds
        ObDataContainer ob = new ObDataContainer(info);
        // An empty SchedRun is attached next to the target data before the report is built.
        ob.setSchedRun(new SchedRun());

        // Uses default options; only the first report line is checked, first for RA and then for
        // Dec.
        String[] report = VisiplotUtils.getTextReport(new ObDataContainer[] { ob }, new VisiPlotOptions());

        // 19800000 ms of time is 19800 s, which is 5 h 30 min, so RA reads 05:30:00.000. The line
        // itself serves as the failure message.
        assertTrue(report[0], report[0].startsWith("RA:  05:30:00.000"));
        // -18000000 milliarcseconds is -18000 arcseconds, which is -5 degrees.
        assertTrue(report[0], report[0].contains("Dec: -05:00:00.000"));
    }

    /** The plot's time axis is titled UT: on a machine outside UTC its hour labels are still UT hours. */
    @Test
    public void timeAxisLabelsAreUtHoursOnAMachineOutsideUtc() {
        TimeZone saved = TimeZone.getDefault();
        // Kolkata is five and a half hours ahead of UTC, so labels in local time would differ from
        // UT in both the hour and the half.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            // 2007-01-01 22:00 UT to 2007-01-02 00:00 UT, every 30 minutes
            long start = 1167688800000L;
            String[] labels = VisiplotUtils.createLabels(new Date(start), new Date(start + 2 * 3600000L), 30);
            // Two hours in 30-minute steps gives four steps and five labels with both ends
            // included. Whole hours get a label and half hours an empty string.
            assertEquals(5, labels.length);
            assertEquals("22h", labels[0]);
            assertEquals("", labels[1]);
            assertEquals("23h", labels[2]);
            // Midnight wraps to 00h rather than 24h.
            assertEquals("00h", labels[4]);
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
