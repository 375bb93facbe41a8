/*
 * Supplies a breakdown action with the selected tree nodes, report and error display, and progress
 * feedback from startLongRunningTask through setProgressComplete.
 */
package org.renvivel.ohs.gui.interactor;

import alma.obops.perfint.Interactor;

import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;

public interface ObsBlockBreakdownInteractor extends Interactor {
    JXTreeNodeSchedNode[] getSelectedNodes();

    JXTreeNodeSchedNode[] getSelectedNodes(boolean b);

    void showReport(String string);

    void showError(String string, Throwable ex);

    void startLongRunningTask(String title, int i, int size);

    void setProgressComplete();
}
