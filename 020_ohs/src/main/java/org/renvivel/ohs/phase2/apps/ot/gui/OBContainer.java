/*
 * Contract for views listing OB ids by row, with selection, append and removal.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.util.List;

public interface OBContainer {
    boolean appendOBs(List<Integer> obIds);
    Integer[] getSelectedObs();
    void removeSelectedObs();
    Integer getObId(int rowIndex);
    void setEnabled(boolean b);
}
