/*
 * Reports progress through a modal ProgressDialog whose bar is driven by a
 * ProgressBarProgressMonitor, with every dialog change made on the event dispatch thread. The
 * constructor builds a dialog up front. startLongRunningTask queues a reset of that dialog with
 * the real title and range, then shows it. notchUpProgress, done and enableCancel run inline when
 * called on the event thread and are queued otherwise, so calls from a worker thread take effect
 * in the order they were made. done hides the dialog and discards it, so the next start builds a
 * fresh one. isOperationCancelled polls the dialog's stop flag.
 */
package org.renvivel.ohs.gui;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;

import javax.swing.JFrame;
import javax.swing.JProgressBar;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.ProgressMon;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.progress.ProgressBarProgressMonitor;
import org.springframework.richclient.progress.ProgressMonitor;

/**
 * Progress monitor showing a modal {@link ProgressDialog}; all dialog updates
 * are performed on the event dispatch thread.
 */
public class ProgressMonImpl implements ProgressMon {
    /**
     * Logger.
     */
    private final static Logger LOG = Logger.getLogger(ProgressMonImpl.class);
    /**
     * Dialog.
     */
    private ProgressDialog dialog;
    /**
     * Replaced on every resetDialog so that it always wraps the current dialog's bar.
     */
    private ProgressMonitor progressMonitor;
    /**
     * Top frame.
     */
    private JFrame topFrame;

    public ProgressMonImpl() {
        // A new JFrame is unsized at (0, 0), so the dialog is first placed at (-100, -75). A later
        // start repositions it, because reset moves a dialog only while it is hidden.
        resetDialog("", 0, 0, new JFrame());
    }

    /**
     * @param title
     * @param min
     * @param max
     */
    public void startLongRunningTask(final String title, final int min, final int max) {
        // Queued, so this method returns at once; creating and showing the dialog happens on the
        // event thread.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                try {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("-> startLongRunningTask::run");
                    }

                    if (topFrame == null) {
                        topFrame = Application.instance().getActiveWindow().getControl();
                    }
                    resetDialog(title, min, max, topFrame);
                    // The dialog is modal, so this call blocks the runnable until done hides the
                    // dialog; Swing keeps dispatching other queued events meanwhile.
                    dialog.setVisible(true);

                    if (LOG.isDebugEnabled()) {
                        LOG.debug("<- startLongRunningTask::run");
                    }
                } catch (Exception e) {
                    LOG.error("", e);
                    Thread.interrupted();
                }
            }
        });
        if (LOG.isDebugEnabled()) {
            LOG.debug("<- startLongRunningTask");
        }
    }

    private void resetDialog(String title, int min, int max, JFrame topLevelFrame) {
        if (dialog == null) {
            // Taken after done has set the field to null, so each run after the first gets a new
            // dialog.
            dialog = new ProgressDialog(topLevelFrame, title, min, max);
        } else {
            dialog.reset(topLevelFrame, title, min, max);
        }
        progressMonitor = new ProgressBarProgressMonitor(dialog.getProgressBar());
        // Modality is set again here so that a reused dialog is still modal.
        dialog.setModal(true);
    }

    /**
     * @param amount
     */
    public void notchUpProgress(double amount) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("-> notchUpProgress(" + amount + ")");
        }
        // With no dialog, either before the reset or after done, nothing is queued.
        if (dialog == null) {
            // No dialog to update.
            return;
        }
        // Rounds half up, so 2.5 reports 3 units and 2.4 reports 2.
        final int progress = (int) Math.round(amount);
        Runnable notchUpRun = new Runnable() {
            public void run() {
                try {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("-> notchUpProgress::run(" + progress + ")");
                    }
                    //make sure the dialog's not indeterminate
                    JProgressBar bar = dialog.getProgressBar();
                    // Clears the indeterminate mode set by the constructor's reset or by
                    // showIndeterminate before counting work.
                    bar.setIndeterminate(false);

                    progressMonitor.worked(progress);
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("<- notchUpProgress::run");
                    }
                } catch (Exception e) {
                    LOG.error("", e);
                    Thread.interrupted();
                }
            }
        };

        // Runs inline on the event thread and is queued otherwise, so Swing components are touched
        // only on that thread.
        if (EventQueue.isDispatchThread()) {
            notchUpRun.run();
        } else {
            //update the bar on the EDT
            EventQueue.invokeLater(notchUpRun);
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("<- notchUpProgress");
        }
    }

    /**
     * @see org.renvivel.ohs.core.gui.ProgressMon#setProgressComplete()
     */
    public void setProgressComplete() {
        // A fixed amount of 100 is sent as the final increment before closing.
        final double amount = 100;

        if (LOG.isDebugEnabled()) {
            LOG.debug("-> setProgressComplete");
        }
        if (EventQueue.isDispatchThread()) {
            LOG.debug("You're needlessly invokingLater on the EDT.");
        }
        notchUpProgress(amount);
        // When called off the event thread, both steps are queued in this order, so the last bar
        // update runs before the dialog is hidden.
        done();

        if (LOG.isDebugEnabled()) {
            LOG.debug("<- setProgressComplete");
        }
    }

    /**
     * Hides and discards the dialog and restores the default cursor.
     */
    private void done() {
        Runnable doneRunnable = new Runnable() {
            public void run() {
                try {
                    if (dialog != null) {
                        dialog.setVisible(false);
                    }
                    // Clearing the field makes the next start build a new dialog and makes
                    // isOperationCancelled return false.
                    dialog = null;

                    progressMonitor.done();
                    if (topFrame == null) {
                        topFrame = Application.instance().getActiveWindow().getControl();
                    }
                    topFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

                } catch (Exception e) {
                    LOG.error("", e);
                    Thread.interrupted();
                }
            }
        };

        if (EventQueue.isDispatchThread()) {
            doneRunnable.run();
        } else {
            EventQueue.invokeLater(doneRunnable);
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("<- notchUpProgress");
        }
    }

    public boolean isOperationCancelled() {
        // False when no dialog exists, including after done.
        return dialog != null && dialog.shouldStop();
    }

    public void cancel() {
        done();
    }

    public Component getComponent() {
        // May be null once done has run.
        return dialog;
    }

    /**
     * @param message
     */
    public void showIndeterminate(final String message) {
        // Always queued, even when already on the event thread.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                try {
                    // -1 is passed as the total work, because the amount of work is unknown here.
                    progressMonitor.taskStarted(message, -1);
                } catch (Exception e) {
                    LOG.error("", e);
                    Thread.interrupted();
                }
            }
        });
    }

    /**
     * Not supported.
     */
    public void resumeDeterminateProgress() {
        throw new RuntimeException("sorry, not implemented");
    }

    public void enableCancel(final boolean b) {
        // Run on the event thread after a pending start has built the dialog; ignored once done()
        // has set the dialog to null.
        Runnable enableCancelRun = new Runnable() {
            public void run() {
                if (dialog != null) {
                    dialog.enableCancel(b);
                }
            }
        };
        if (EventQueue.isDispatchThread()) {
            enableCancelRun.run();
        } else {
            EventQueue.invokeLater(enableCancelRun);
        }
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
        // Stored first so that the start runnable uses this parent instead of the application's
        // active window.
        topFrame = parent;
        startLongRunningTask(title, min, max);
    }
}
