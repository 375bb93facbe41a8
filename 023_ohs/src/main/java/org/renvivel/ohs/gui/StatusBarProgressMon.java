/*
 * Reports progress of long tasks through the status bar progress monitor of the active Spring Rich
 * Client window, and locks the GUI while a task runs. startLongRunningTask must come first: it
 * locks the main panel, shows a busy glass pane, disables the menu bar and fetches the monitor the
 * other methods use. notchUpProgress turns accumulated work into a percentage of max, and
 * setProgressComplete or cancel ends the task and unlocks everything. Calls from other threads are
 * moved onto the event dispatch thread; start and completion wait for that, progress updates do
 * not.
 */
package org.renvivel.ohs.gui;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RoundRectangle2D;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.ProgressMon;
import org.jdesktop.swingx.JXBusyLabel;
import org.jdesktop.swingx.icon.EmptyIcon;
import org.jdesktop.swingx.painter.BusyPainter;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.application.ApplicationWindow;
import org.springframework.richclient.progress.ProgressMonitor;

public class StatusBarProgressMon implements ProgressMon {

    private static final Logger LOG = Logger.getLogger(StatusBarProgressMon.class);
    /**
     * Null until the first startLongRunningTask, so isOperationCancelled and the progress updates
     * fail with a NullPointerException before it.
     */
    private ProgressMonitor progressMonitor;
    /**
     * Raw units of work as given by the caller; it is scaled to the monitor's 100 steps in
     * notchUpProgress.
     */
    private int progress;
    private int max;
    private Lockable mainPanel;
    private JPanel glassPane;

    /**
     * Runs on the event dispatch thread from inside startLongRunningTask's runnable.
     */
    private void lockGUIandShowBusy() {

        ApplicationWindow window = Application.instance().getActiveWindow();
        JFrame mainFrame = window.getControl();

        lockMainPanel(true);
        getGlassPane().setVisible(true);
        mainFrame.getJMenuBar().setEnabled(false);
    }

    /**
     * Also sets the frame's cursor back to the default.
     */
    private void unlockGUI() {

        ApplicationWindow window = Application.instance().getActiveWindow();
        JFrame mainFrame = window.getControl();

        mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        lockMainPanel(false);
        getGlassPane().setVisible(false);
        mainFrame.getJMenuBar().setEnabled(true);
    }

    /**
     * Built once and cached, so it stays installed on the frame that was active at the first call.
     * GridBagLayout with default constraints centres the single busy label in the frame.
     */
    private JPanel getGlassPane() {

        if (glassPane == null) {

            glassPane = new JPanel();
            glassPane.setOpaque(false);
            glassPane.setLayout(new GridBagLayout());


            JXBusyLabel label = new JXBusyLabel(new Dimension(73, 70));

            BusyPainter painter = new BusyPainter(
                    new RoundRectangle2D.Float(0, 0, 22.5f, 5.8999996f, 10, 10),
                    new Ellipse2D.Float(10.5f, 10.5f, 49, 49));
            painter.setTrailLength(5);
            painter.setPoints(11);
            painter.setFrame(1);

            label.setPreferredSize(new Dimension(73, 70));
            label.setIcon(new EmptyIcon(73, 70));
            label.setBusyPainter(painter);
            label.setBusy(true);

            glassPane.add(label, new GridBagConstraints());


            JFrame mainFrame = Application.instance().getActiveWindow().getControl();
            mainFrame.setGlassPane(glassPane);

        }

        return glassPane;
    }

    private void lockMainPanel(boolean value) {

        if (mainPanel != null) {

            mainPanel.setLocked(value);
        }
    }

    /**
     * Cancelling is handled the same way as normal completion: the monitor is marked done and the
     * GUI is unlocked.
     */
    public void cancel() {
        setProgressComplete();
    }

    @Override
    public Component getComponent() {
        return null;
    }

    @Override
	public boolean isOperationCancelled() {
		return progressMonitor.isCanceled();
	}

	@Override
	public void notchUpProgress(double amount) {

        if (LOG.isDebugEnabled()) {
            LOG.debug("-> notchUpProgress(" + amount + ")");
        }

        if(EventQueue.isDispatchThread()) {
            LOG.error("You're needlessly invokingLater on the EDT.");
        }

        // Fractions are rounded before they are added, so steps below 0.5 never count: repeated
        // calls with 0.4 leave progress unchanged.
        int intamount = (int)Math.round(amount);
		progress += intamount;
        // Divides by max, not by max minus min, so a task started with min 10 and max 200 already
        // shows 5 percent. Example: with max 200 and progress 0, notchUpProgress(49.6) adds 50 and
        // gives 25.0, so worked receives 25. A max of 0 yields infinity or NaN, which intValue
        // turns into Integer.MAX_VALUE, capped to 100, or into 0.
        final Float workedPercentage = (float) progress / max * 100;
        
		// The percentage is captured as a final value before posting, so the dispatch thread
		// reports the figure from this call even if later calls change progress first.
		EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                
                try {

                    if (LOG.isDebugEnabled()) {
                        LOG.debug("-> notchUpProgress::run(" + workedPercentage + ")");
                    }

                    progressMonitor.worked(Math.min(100, workedPercentage.intValue()));

                    if (LOG.isDebugEnabled()) {
                        LOG.debug("<- notchUpProgress::run");
                    }
                } catch (Exception e) {

                    LOG.error("", e);
                    // Thread.interrupted clears the interrupted status of the event dispatch
                    // thread after logging the failure.
                    Thread.interrupted();
                }
            }
        });

        if (LOG.isDebugEnabled()) {
            LOG.debug("<- notchUpProgress");
        }
	}

	@Override
	public void setProgressComplete() {

        if (LOG.isDebugEnabled()) {
            LOG.debug("-> setProgressComplete");
        }

        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                try {
                    progressMonitor.done();
                    unlockGUI();
                } catch (Exception e) {
                    LOG.error("", e);
                    Thread.interrupted();
                }

            }
        };


        try {
            // Runs the work directly when already on the dispatch thread, since invokeAndWait
            // would throw an Error if called from that thread.
            if (EventQueue.isDispatchThread()) {
                runnable.run();
            } else {
                EventQueue.invokeAndWait(runnable);
            }

        } catch (InterruptedException ex) {
            LOG.error(ex);
        } catch (InvocationTargetException ex) {
            LOG.error(ex);
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("<- setProgressComplete");
        }

    }

	@Override
	public void startLongRunningTask(final String title, final int min, final int max) {

        if (LOG.isDebugEnabled()) {
            LOG.debug("-> startLongRunningTask(" + title + ", " + min + ", " + max + ")");
        }

        // progress and max are set on the calling thread before the GUI work runs.
        progress = min;
        this.max = max;
        Runnable runnable = new Runnable() {

            @Override
            public void run() {

                if (LOG.isDebugEnabled()) {
                    LOG.debug("-> startLongRunningTask::run");
                }

                lockGUIandShowBusy();
                // The monitor is taken from the active window's status bar each time a task starts
                // and is reused by every later call.
                progressMonitor = Application.instance().getActiveWindow().getStatusBar().getProgressMonitor();
                progressMonitor.taskStarted(title, 100);



                if (LOG.isDebugEnabled()) {
                    LOG.debug("<- startLongRunningTask::run");
                }

            }
        };

        // An exception thrown by the runnable reaches the catch below wrapped in
        // InvocationTargetException when posted from another thread, but propagates straight to
        // the caller when run directly on the dispatch thread.
        try {

            if (EventQueue.isDispatchThread()) {
                runnable.run();
            } else {
                EventQueue.invokeAndWait(runnable);
            }
        } catch (InterruptedException ex) {
            LOG.error(ex);
        } catch (InvocationTargetException ex) {
            LOG.error(ex);
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("<- startLongRunningTask");
        }
	}

    /**
     * Without a main panel, lockMainPanel does nothing and only the glass pane and menu bar
     * change.
     */
    public void setMainPanel(Lockable mainPanel) {
        this.mainPanel = mainPanel;
    }

	@Override
	public void showIndeterminate(final String message) {

        EventQueue.invokeLater(new Runnable() {

			@Override
			public void run() {

                try {

                    progressMonitor.taskStarted(message, -1);

                } catch (Exception e) {
                    LOG.error("", e);
                    Thread.interrupted();
                }
            }
		});
	}

	public void resumeDeterminateProgress() {
		
		EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                try {

                    progressMonitor.taskStarted("", 100);
                } catch (Exception e) {
                    LOG.error("", e);
                    Thread.interrupted();
                }

            }
        });
	}

	/**
	 * The parent frame is ignored.
	 */
	public void startLongRunningTask(JFrame parent, String title, int min, int max) {

        this.startLongRunningTask(title, min, max);
	}

	@Override
	public void enableCancel(boolean enable) {

	}

	@Override
	public void setTopFrame(JFrame frame) {

	}
}
