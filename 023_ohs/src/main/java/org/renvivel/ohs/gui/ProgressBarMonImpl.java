/*
 * Implements ProgressMon over a single horizontal JProgressBar, whose value is driven by a Spring
 * rich client ProgressBarProgressMonitor wrapping the same bar. Each method that changes the bar
 * puts the change in a Runnable, which runs at once on the event dispatch thread or is queued with
 * invokeLater otherwise, so worker threads can call these methods. A typical sequence is
 * startLongRunningTask to set the range and title, repeated notchUpProgress, then
 * setProgressComplete. showIndeterminate switches the bar to indeterminate mode, and setBarMessage
 * shows a status text coloured by severity and stamped with UTC time.
 */
package org.renvivel.ohs.gui;

import java.awt.Color;
import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.ProgressMon;
import org.renvivel.ohs.core.gui.utilities.StructuredMsg;
import org.renvivel.ohs.core.utilities.CalendarWrapper;
import org.springframework.richclient.progress.ProgressBarProgressMonitor;
import org.springframework.richclient.progress.ProgressMonitor;

/**
 * Provides progress bar support
 * 
 * @see ProgressMonitor
 */
public class ProgressBarMonImpl implements ProgressMon {
    private static final Logger LOG = Logger.getLogger(ProgressBarMonImpl.class);

    private static final String PROGRESS_BAR_NAME = "progressBar";

    private JProgressBar progressBar = new JProgressBar(SwingConstants.HORIZONTAL);

    private ProgressMonitor progressMonitor;

    /**
     * Foreground captured at construction. Starting a task, showing indeterminate progress and
     * normal or info messages restore it after a warning or error colour.
     */
    Color defaultColor;

    public ProgressBarMonImpl() {
        this(PROGRESS_BAR_NAME);
    }

    public ProgressBarMonImpl(String name) {
        progressBar.setName(name);
        progressBar.setString("");
        progressBar.setStringPainted(true);
        // The monitor wraps this same bar, so monitor calls and direct bar calls act on one
        // component.
        progressMonitor = new ProgressBarProgressMonitor(progressBar);
        defaultColor = progressBar.getForeground();
    }

    /**
     * Resets the colour, moves the value to min, leaves indeterminate mode, sets the range and
     * shows title as the bar's text.
     */
    public void startLongRunningTask(final String title, final int min, final int max) {

        Runnable taskRunnable = new Runnable() {
            public void run() {
                try {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("-> startLongRunningTask::run");
                    }
                    progressBar.setForeground(defaultColor);
                    progressBar.setValue(min);
                    progressBar.setIndeterminate(false);
                    progressBar.setMaximum(max);
                    progressBar.setMinimum(min);
                    progressBar.setString(title);

                    if (LOG.isDebugEnabled()) {
                        LOG.debug("<- startLongRunningTask::run");
                    }
                } catch (Exception e) {
                    LOG.error("", e);
                    // Errors are only logged; Thread.interrupted also clears the current thread's
                    // interrupt flag.
                    Thread.interrupted();
                }

            }
        };

        if (LOG.isDebugEnabled()) {
            LOG.debug("<- startLongRunningTask");
        }

        if (SwingUtilities.isEventDispatchThread()) {
            taskRunnable.run();
        } else {
            SwingUtilities.invokeLater(taskRunnable);
        }

    }

    public void notchUpProgress(double amount) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("-> notchUpProgress(" + amount + ")");
        }
        // Rounded to the nearest int before being handed to the monitor, e.g. 2.5 becomes 3 and
        // 2.4 becomes 2.
        final int progress = (int) Math.round(amount);

        Runnable notchUpRun = new Runnable() {
            public void run() {
                try {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("-> notchUpProgress::run(" + progress + ")");
                    }
                    // Just to be on the safe side
                    progressBar.setIndeterminate(false);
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

        if (SwingUtilities.isEventDispatchThread()) {
            notchUpRun.run();
        } else {
            SwingUtilities.invokeLater(notchUpRun);
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("<- notchUpProgress");
        }

    }

    /**
     * Hands 100 to notchUpProgress and then calls done. Off the event dispatch thread both tasks
     * are queued, and invokeLater runs them in order, so the final update is applied before done
     * clears the text.
     */
    public void setProgressComplete() {
        if (LOG.isDebugEnabled()) {
            LOG.debug("-> setProgressComplete");
        }
        notchUpProgress(100);
        done();
        if (LOG.isDebugEnabled()) {
            LOG.debug("<- setProgressComplete");
        }

    }

    /**
     * Clears the bar's text and tells the monitor the work is done, on the event dispatch thread.
     */
    private void done() {
        Runnable doneRunnable = new Runnable() {
            public void run() {
                try {
                    progressBar.setString("");
                    progressMonitor.done();
                } catch (Exception e) {
                    LOG.error("", e);
                    Thread.interrupted();
                }
            }// method
        };// runnable

        if (SwingUtilities.isEventDispatchThread()) {
            // execute logic directly
            doneRunnable.run();
        } else {
            // wrap it in a SwingUtil call
            SwingUtilities.invokeLater(doneRunnable);
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("<- notchUpProgress");
        }

    }

    public boolean isOperationCancelled() {
        // no code here yet
        return false;
    }

    /**
     * Cancelling only resets the bar the same way as completion, minus the final notch.
     */
    public void cancel() {
        done();
    }

    public Component getComponent() {
        return progressBar;
    }

    /**
     * Shows message on an animated indeterminate bar and resets the range to 0 to 100 for later
     * determinate use.
     */
    public void showIndeterminate(final String message) {
        Runnable showRunnable = new Runnable() {
            public void run() {
                try {
                    progressBar.setForeground(defaultColor);
                    progressBar.setString(message);
                    // Just to be on the safe side
                    progressBar.setMaximum(100);
                    progressBar.setMinimum(0);
                    progressBar.setIndeterminate(true);
                } catch (Exception e) {
                    LOG.error("", e);
                    Thread.interrupted();
                }
            }// method
        };
        if (SwingUtilities.isEventDispatchThread()) {
            showRunnable.run();
        } else {
            SwingUtilities.invokeLater(showRunnable);
        }
    }

    public void resumeDeterminateProgress() {
        throw new RuntimeException("sorry, not implemented");
    }

    public void enableCancel(boolean enable) {
    }

    public void setTopFrame(JFrame topFrame) {
    }

    public JFrame getTopFrame() {
        return null;
    }

    public void startLongRunningTask(JFrame parent, String title, int min, int max) {
        startLongRunningTask(title, min, max);
    }

    /**
     * Returns the same bar as getComponent.
     */
    public JProgressBar getProgressBar() {
        return progressBar;
    }

    /**
     * A null message is ignored; otherwise setValue runs on the event dispatch thread.
     */
    public void setBarMessage(final org.renvivel.ohs.core.gui.utilities.StructuredMsg msg) {
        if (msg == null) {
            return;
        }
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    setValue(msg);
                }
            });
        } else {
            setValue(msg);
        }
    }

    /**
     * By severity: NORMAL resets the value to 0 and the default colour; INFO keeps the value with
     * the default colour; WARN turns orange; any other severity turns magenta. The text is the
     * message, then "  <---> Date: ", then the current time.
     */
    private void setValue(org.renvivel.ohs.core.gui.utilities.StructuredMsg msg) {
        if (msg == null) {
            return;
        }

        if (msg.getSeverity().equals(org.renvivel.ohs.core.gui.utilities.StructuredMsg.SEVERITY_NORMAL)) {
            progressBar.setValue(0);
            progressBar.setForeground(defaultColor);
        } else if (msg.getSeverity().equals(org.renvivel.ohs.core.gui.utilities.StructuredMsg.SEVERITY_INFO)) {
            progressBar.setForeground(defaultColor);
        } else if (msg.getSeverity().equals(org.renvivel.ohs.core.gui.utilities.StructuredMsg.SEVERITY_WARN)) {
            progressBar.setForeground(Color.orange);
        } else {
            progressBar.setForeground(Color.magenta);
        }

        final Date d = CalendarWrapper.getCalendarTime();
        // A new formatter is made on each call, so no SimpleDateFormat (not thread-safe) is
        // shared. The pattern gives weekday, month, day, time, zone and year, with the zone forced
        // to UTC.
        SimpleDateFormat dFormatter = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy");
        dFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        progressBar.setString(msg.getMsg() + "  <---> Date: " + dFormatter.format(d));
    }

}
