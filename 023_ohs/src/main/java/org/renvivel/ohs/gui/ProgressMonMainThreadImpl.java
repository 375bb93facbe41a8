/*
 * Works like the event-thread monitor but calls everything directly on the calling thread and
 * keeps the dialog non-modal, so showing it does not block the task. The constructor builds the
 * dialog and its progress monitor, and later starts reuse and reset that same dialog, because done
 * hides it without discarding it. As a result, the stop flag read by isOperationCancelled survives
 * done until the next start resets it.
 */
package org.renvivel.ohs.gui;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;

import javax.swing.JFrame;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.ProgressMon;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.progress.ProgressBarProgressMonitor;
import org.springframework.richclient.progress.ProgressMonitor;

/**
 * Progress monitor showing a non-modal {@link ProgressDialog}, updated directly
 * on the calling thread. Like {@link ProgressMonImpl}, but without dispatching
 * updates to the event dispatch thread.
 */
public class ProgressMonMainThreadImpl implements ProgressMon {
    /**
     * Logger.
     */
    private final static Logger LOG = Logger.getLogger(ProgressMonMainThreadImpl.class);
    /** Dialog. */
    private ProgressDialog dialog;
    /**
     * Assigned in every resetDialog, and the constructor calls resetDialog, so this is non-null
     * once construction finishes.
     */
    private ProgressMonitor progressMonitor;
    /** Top frame. */
    private JFrame topFrame;
    /** Last reported progress. */
    private volatile int progress;

    public ProgressMonMainThreadImpl() {
        // The unsized frame places the dialog at (-100, -75) until a start moves it while it is
        // still hidden.
        resetDialog("", 0, 0, new JFrame());
    }

    /**
     * @param title
     * @param min
     * @param max
     */
    public void startLongRunningTask(final String title, final int min, final int max) {
         if (LOG.isDebugEnabled()) {
             LOG.debug("-> startLongRunningTask::run");
         }
         if (topFrame == null) {
             // Falls back to the application's active window when no parent was supplied.
             topFrame = Application.instance().getActiveWindow().getControl();
         }
         // The dialog is never cleared in this class, so after construction this always takes the
         // reset branch.
         resetDialog(title, min, max, topFrame);
         // The dialog is non-modal, so this call returns and the caller can carry on with the work.
         dialog.setVisible(true);

         if (LOG.isDebugEnabled()) {
             LOG.debug("<- startLongRunningTask");
         }
    }

    private void resetDialog(String title, int min, int max, JFrame topLevelFrame) {
        if (dialog == null) {
            dialog = new ProgressDialog(topLevelFrame, title, min, max);
        } else {
            dialog.reset(topLevelFrame, title, min, max);
        }
        progressMonitor = new ProgressBarProgressMonitor(dialog.getProgressBar());
        // Non-modal, so setVisible returns and the calling thread carries on with the work.
        dialog.setModal(false);
    }

    /**
     * @param amount
     */
    public void notchUpProgress(double amount) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("-> notchUpProgress(" + amount + ")");
        }
        
        // Rounds half up; for example, 7.5 becomes 8.
        int progress = (int) Math.round(amount);

        /**
         * Always update the local store of progress
         */
        if(progressMonitor == null) {
            // With no monitor, the rounded amount is added to the stored total and nothing is
            // shown.
            this.progress += progress;
            return;
        } else {
            // Otherwise the field takes only this call's amount; for example, calls of 10 then 5
            // produce worked(10) and then worked(5).
            this.progress = progress;
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("-> notchUpProgress::run(" + progress + ")");
        }
        progressMonitor.worked(this.progress);
        if (LOG.isDebugEnabled()) {
            LOG.debug("<- notchUpProgress");
        }
    }

    /**
     * @see org.renvivel.ohs.core.gui.ProgressMon#setProgressComplete()
     */
    public void setProgressComplete() {
        final double amount = 100;

        if (LOG.isDebugEnabled()) {
            LOG.debug("-> setProgressComplete");
        }
        if (EventQueue.isDispatchThread()) {
            LOG.debug("You're needlessly invokingLater on the EDT.");
        }
        // Sends a final increment of 100 on the calling thread before hiding the dialog.
        notchUpProgress(amount);
        done();

        if (LOG.isDebugEnabled()) {
            LOG.debug("<- setProgressComplete");
        }
    }

    /**
     * Hides the dialog and restores the default cursor.
     */
    private void done() {
        // Hides the dialog but keeps it, so the next start reuses it and the stop flag stays set
        // until that start's reset.
        dialog.setVisible(false);
        progressMonitor.done();
        if (topFrame == null) {
            topFrame = Application.instance().getActiveWindow().getControl();
        }
        topFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    public boolean isOperationCancelled() {
        // After done the dialog still exists, so this can keep returning true until the next
        // start.
        return dialog != null && dialog.shouldStop();
    }

    public void cancel() {
        done();
    }

    public Component getComponent() {
        return dialog;
    }

    /**
     *
     * @param message
     */
    public void showIndeterminate(final String message) {
        // Called directly on the calling thread, with -1 as the total because the amount of work
        // is unknown.
        progressMonitor.taskStarted(message, -1);
    }

    /**
     * Not supported.
     */
    public void resumeDeterminateProgress() {
        throw new RuntimeException("sorry, not implemented");
    }

    public void setTopFrame(JFrame topFrame) {
        this.topFrame = topFrame;
    }

    public JFrame getTopFrame() {
        return topFrame;
    }


    /**
     * @param parent
     * @param title
     * @param min
     * @param max
     */
    public void startLongRunningTask(JFrame parent, String title, int min, int max) {
        topFrame = parent;
        startLongRunningTask(title, min, max);
    }

    public void enableCancel(boolean b) {
        // The dialog exists from construction on, but its button is only created by the
        // four-argument reset in the constructor.
        dialog.enableCancel(b);
    }
}
