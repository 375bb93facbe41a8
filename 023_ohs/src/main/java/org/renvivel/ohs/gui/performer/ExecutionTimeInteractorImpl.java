/*
 * Adapts a tree-table interactor and a progress monitor to the execution-time interface. Warnings
 * and the report dialog are posted to the AWT event thread with invokeLater, so they return at
 * once whatever thread calls them. Selection is read directly from the delegate on the calling
 * thread. Progress calls are forwarded to the monitor, which counts from 0 to the task size, one
 * unit per showProgress.
 */
package org.renvivel.ohs.gui.performer;

import alma.obops.perfint.Performer;

import java.awt.EventQueue;

import org.renvivel.ohs.core.gui.ProgressMon;
import org.renvivel.ohs.gui.interactor.SchedJXTreeTableInteractor;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;

public class ExecutionTimeInteractorImpl implements ExecutionTimeInteractor {

    private SchedJXTreeTableInteractor delegate;
    private ProgressMon progressMonitor;

    public void setDelegate(final SchedJXTreeTableInteractor delegate) {
        this.delegate = delegate;
    }

    @Override
    public void warn(final String title, final String message) {
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The title and message are captured as finals, and are shown later on the event
                // thread.
                delegate.displayTitledWarning(title, message);
            }
        });
    }

    @Override
    public void display(final String report) {
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                delegate.displayTextDialog("Execution Time Report", report);
            }
        });
    }

    @Override
    public JXTreeNodeSchedNode[] getSelectedNodes() {
        // Not posted to the event thread, unlike warn and display; the delegate is queried on the
        // caller's thread.
        return delegate.getSelectedNodes();
    }

    @Override
    public void finished() {
        progressMonitor.setProgressComplete();
    }

    @Override
    public void startLongRunningTask(final String message, final int taskSize) {
        progressMonitor.startLongRunningTask(message, 0, taskSize);
    }

    public void setProgressMonitor(final ProgressMon progressMonitor) {
        this.progressMonitor = progressMonitor;
    }

    @Override
    public void showProgress() {
        // Advances by one unit, so after taskSize calls the monitor reaches the top of the range
        // set in startLongRunningTask.
        progressMonitor.notchUpProgress(1.0);
    }

    @Override
    public boolean isGUI() {
        return true;
    }

    /**
     * The performer passed in is ignored and not stored.
     */
    public void setPerformer(Performer p) {
    }

}
