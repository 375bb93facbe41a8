/*
 * Checks that PanelObsRunView.setObject leaves a run's rank, grade and nights as they were set,
 * and takes the nights from the requested time when they lie between -1 and 0.
 */
package org.renvivel.ohs.phrs.paneltool;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.renvivel.ohs.dfs.PanelObsRun;

/**
 * PanelTool's run view: showing a run binds its fields (the rank spinner among them) to the run.
 */
public class PanelObsRunViewTest {

    /** The rank spinner and the run update each other once, not back and forth without end. */
    @Test(timeout = 20000)
    public void showingARunKeepsItsRankAndGrade() {
        PanelObsRun run = new PanelObsRun();
        run.setRank(2);
        run.setGrade(1.5f);
        run.setNights(2f);
        run.setReqTime("2.5n=20h");
        // Nights of 2 are kept even though the requested time says 2.5n, since only a value
        // between -1 and 0 is replaced.
        new PanelObsRunView().setObject(run);
        assertEquals(2, run.getRank());
        assertEquals(1.5f, run.getGrade(), 0f);
        assertEquals(2f, run.getNights(), 0f);
    }

    @Test
    public void nightsBetweenMinusOneAndZeroAreTakenFromTheRequestedTime() {
        PanelObsRun run = new PanelObsRun();
        run.setRank(1);
        run.setNights(-0.5f);
        run.setReqTime("2.5n=20h");
        new PanelObsRunView().setObject(run);
        // Because -0.5 lies between -1 and 0, the nights are taken from "2.5n=20h" and become 2.5.
        assertEquals(2.5f, run.getNights(), 0f);
    }
}
