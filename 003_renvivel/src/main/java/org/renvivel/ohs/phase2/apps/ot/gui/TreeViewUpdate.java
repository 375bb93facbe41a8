/*
 * Callback for updating a tree view from a calibration block; TreeViewClearer passes null.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import org.renvivel.ohs.dfs.CalibrationBlock;

public interface TreeViewUpdate {

    public void updateView(CalibrationBlock bo);
}
