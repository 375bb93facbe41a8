/*
 * Interactor that the execution-time performer uses to read the selection, report progress over a
 * sized task and show its report.
 */
package org.renvivel.ohs.gui.performer;

import alma.obops.perfint.Interactor;

import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;

public interface ExecutionTimeInteractor extends Interactor {

    void warn(String string, String message);

    void display(String report);

    JXTreeNodeSchedNode[] getSelectedNodes();

    void startLongRunningTask(String string, int taskSize);

    void showProgress();

    void finished();

}
