package org.renvivel.ohs.phase2.visiplot;

import static org.junit.Assert.assertTrue;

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
        ob.setSchedRun(new SchedRun());

        String[] report = VisiplotUtils.getTextReport(new ObDataContainer[] { ob }, new VisiPlotOptions());

        assertTrue(report[0], report[0].startsWith("RA:  05:30:00.000"));
        assertTrue(report[0], report[0].contains("Dec: -05:00:00.000"));
    }
}
