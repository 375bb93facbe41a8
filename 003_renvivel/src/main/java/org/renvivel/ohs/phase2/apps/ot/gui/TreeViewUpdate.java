package org.renvivel.ohs.phase2.apps.ot.gui;

import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.ObsBlock;

public interface TreeViewUpdate {

    /**
     * Implementations must accept null, which TreeViewClearer passes to clear the view.
     */
    public default void updateView(CalibrationBlock bo) {
        updateView(null, null);
    }

    /**
     * Shows the OB of the given run; null for both clears the view.
     */
    public default void updateView(ObsBlock ob, SchedRep run) {
    }
}
