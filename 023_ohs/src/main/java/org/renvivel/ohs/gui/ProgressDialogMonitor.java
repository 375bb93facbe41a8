package org.renvivel.ohs.gui;

import java.awt.Component;
import java.awt.Cursor;

import javax.swing.JFrame;
import javax.swing.ProgressMonitor;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.ProgressMon;

/**
 * Progress monitor backed by a Swing {@link ProgressMonitor}.
 */
public class ProgressDialogMonitor implements ProgressMon {	
    /** Logger. */     
    private final static Logger LOG = Logger.getLogger(ProgressDialogMonitor.class);
    /** Monitor. */
    private ProgressMonitor progressMon;
    /** Top frame. */
    private JFrame topFrame;
    
    /** Current value. */
    private int currentValue;

    public ProgressDialogMonitor() {}     

    /**
     *
     * @param title
     * @param min
     * @param max
     */
    public void startLongRunningTask(String title, int min, int max) {
		// Progress counting starts from min, and notchUpProgress adds relative amounts to it.
		currentValue = min;
		// Without a top frame the wait cursor is skipped and the monitor has no parent component.
		if (topFrame != null) { 
			topFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
        // The title is not passed on; the message is always the report text and the note starts
        // empty.
        this.progressMon = new ProgressMonitor(topFrame, 
                                               "",
                                               "generating Report...",
                                               min, 
                                               max);
        progressMon.setProgress(min);
        if (LOG.isDebugEnabled()) {
			LOG.debug("<- startLongRunningTask");
		}
	}

    /**
     *
     * @param amount
     */
    public void notchUpProgress(double amount) {
        if (progressMon == null) {
            // Not started yet: nothing to update.
            return;
        }

        // Amounts are rounded to whole steps, so increments below 0.5 are lost, e.g. ten notches
        // of 0.4 add nothing.
        int progress = (int)Math.round(amount);
        currentValue += progress;
        // Reaching the maximum would let ProgressMonitor close itself, so the value is held one
        // below, e.g. max 100 stops at 99.
        if (currentValue >= progressMon.getMaximum()){ 
            // Stay just below the maximum so the monitor remains open until done().
            currentValue = progressMon.getMaximum() - 1;
            progressMon.setNote("Finalizing...");
        }
        progressMon.setProgress(currentValue);
        if (LOG.isDebugEnabled()) {
			LOG.debug("<- notchUpProgress");
		}
    }

    /**
     * @see org.renvivel.ohs.core.gui.ProgressMon#setProgressComplete()
     */
    public void setProgressComplete() {
		done();
        if (LOG.isDebugEnabled()) {
			LOG.debug("<- setProgressComplete");
		}
    }

    /**
     * Completes the progress display and restores the default cursor.
     */
    private void done() {
        if (progressMon != null) {
            // Setting the maximum lets the Swing monitor close its dialog.
            progressMon.setProgress(progressMon.getMaximum()); // make sure "complete" status displays when complete
        }
        if (topFrame != null) {
            topFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Cancelling only completes the display; it does not mark the monitor as cancelled.
     */
    public void cancel()
    {
        done();
    }
    
    /**
     *
     * @param message
     */
    public void showIndeterminate(String message) {
        if (progressMon != null) {
            // The message argument is not shown; the note is always the same fixed text.
            progressMon.setNote("Running...");
            }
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
     *
     * @param parent
     * @param title
     * @param min
     * @param max
     */
    public void startLongRunningTask(JFrame parent, String title, 
                                     int min, int max) {
        topFrame = parent;
        startLongRunningTask(title, min, max);
    }
    
    public boolean isOperationCancelled() {
		if (progressMon != null) {
			return progressMon.isCanceled();
		}
		else {
			return false;
		}
	}

    /**
     * There is no component to expose, because the Swing monitor owns its own dialog.
     */
    public Component getComponent() {
        return null; 
    }

    public void enableCancel(boolean b) {
    }
}
