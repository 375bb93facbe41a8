/*
 * Declares what a display action needs from its view: the selected tree nodes, the top frame,
 * cursor switching, warnings and text dialogs, progress feedback for long tasks through a progress
 * monitor, and handling of any throwable.
 */
package org.renvivel.ohs.gui.interactor;

import alma.obops.perfint.Interactor;

import javax.swing.JFrame;

import org.renvivel.ohs.core.gui.ProgressMon;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;

public interface DisplayOBDInteractor extends Interactor {

    JXTreeNodeSchedNode[] getSelectedNodes(boolean b);

    JXTreeNodeSchedNode[] getSelectedNodes();

    JFrame getTopFrame();

    void normalCursor();

    void displayWarning(String string);

    void waitCursor();

    void startLongRunningTask(String title, int i, int max);
    
    void startLongRunningTask(JFrame mainFrame, String title, int i, int max);

    void displayTextDialog(String title, String completeDefinition);

    void handleThrowable(Throwable ex);

    void setProgressComplete();

    void displayTitledWarning(String title, String message);

    ProgressMon getProgressMon();

}
