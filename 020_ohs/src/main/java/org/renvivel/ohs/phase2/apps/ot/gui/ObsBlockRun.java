/*
 * Pairs an ObsBlock with a SchedRep run. Both are set only by the constructor and are read back
 * through getters.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.ObsBlock;

public class ObsBlockRun {
    ObsBlock ob = null;

    public ObsBlock getOb() {
        return ob;
    }

    public SchedRep getRun() {
        return run;
    }

    public ObsBlockRun(ObsBlock ob, SchedRep run) {
        this.ob = ob;
        this.run = run;

    }

    SchedRep run = null;

}
