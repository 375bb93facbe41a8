package org.renvivel.ohs.apps.actions;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.renvivel.ohs.gui.widgets.StoppableProgressDialog;
import org.renvivel.ohs.utilities.OutOfMemoryReport;

/**
 * Finite state automaton worked through using @Runnable@ events
 * called from the EDT (Event Dispatch Thread).  This class
 * runs the steps of an @IncrementalAction@ incrementally, so
 * allowing the UI to be repainted from time to time.
 */
public class IncrementalActionAutomaton
        implements Runnable {
    public final static int SHORT_ACTION_THRESHOLD = 5;

    /**
     * Starts at -2 so the first run() raises it to -1 and performs the start phase. Step indices
     * then begin at 0.
     */
    private int counter_ = -2;

    protected int maximum_ = 100;
    protected StoppableProgressDialog dialog_;
    protected JFrame baseFrame_;
    protected IncrementalAction action_;

    /**
     * When gradually running through a loop we periodically pause in order to
     * allow other events in the Events Queue to be handled. This helps ensure
     * that the window is, although busy, still live.
     */
    private int num_steps_before_pausing_;

    /** Construct an automaton without starting it; subclasses call init themselves. */
    protected IncrementalActionAutomaton() {
    }

    /**
     * Calls the init method which takes the same parameters as the constructor.
     */
    public IncrementalActionAutomaton(IncrementalAction action,
                                      JFrame baseFrame,
                                      String title) {
        init(action, baseFrame, title);
    }

    /**
     * Set up the automaton for the given action and start it. A progress dialog
     * titled @title@ is hung off @baseFrame@ when the action has more than one step.
     */
    protected void init(IncrementalAction action,
                        JFrame baseFrame,
                        String title) {
        System.out.println(" Start!@@@@@@@@@@@@@@@@@@@@@@ We are here !!!!!!!!!!!!!!!!!!!");
        baseFrame_ = baseFrame;
        action_ = action;

        System.out.println("!@@@@@@@@@@@@@@@@@@@@@@ We are here !!!!!!!!!!!!!!!!!!!");
        // Steps are counted once, up front. This count is the progress bar's range.
        maximum_ = action.getNumStepsRemaining(0);

        // A dialog exists only for more than one step. Without it, progress updates are skipped
        // and shouldStop is always false.
        if (maximum_ > 1) {
            dialog_ = new StoppableProgressDialog(baseFrame_,
                    title,
                    0, maximum_);

            // The cast applies before the doubling. For maximum 100: (int)(10 + 0.5) * 2 = 20, so
            // it pauses every (100 + 19) / 20 = 5 steps. For maximum 9: factor 6, so every 2
            // steps. The cap of 20 gives 500 steps between pauses for 10000 steps.
            int factor = (int) (Math.sqrt(maximum_) + 0.5) * 2;

            if (factor > 20) factor = 20;

            num_steps_before_pausing_ = (maximum_ + factor - 1) / factor;

            // this bit of arithmetic looks a little strange but it is just dividing maximum by factor and rounding up !!!
        } else {
            dialog_ = null;
            // With one step or none, only the start and step 0 are delayed.
            num_steps_before_pausing_ = 1000;
        }

        // The automaton starts as soon as it is constructed.
        runLater();
    }

    /**
     * Return the progress widget so another object may check how things are progressing incrementally
     */
    public StoppableProgressDialog getProgressDialog() {
        return dialog_;
    }


    /**
     * Schedule the next step: every few steps after a slight pause so the UI can
     * repaint, otherwise directly via SwingUtilities.invokeLater.
     */
    protected void runLater() {
        // The start phase and every num_steps_before_pausing_-th step are delayed 10 ms on a
        // separate thread. That lets queued events such as repaints and the Stop button run; other
        // steps are queued directly.
        if ((counter_ < 0) || (counter_ % num_steps_before_pausing_ == 0))
            new SlightPause(this);
        else SwingUtilities.invokeLater(this);
    }

    private void showProgressBar() {
        if (dialog_ != null)
            dialog_.show();
    }

    private void setProgressBarValue(int progress) {
        if (dialog_ != null)
            dialog_.setValue(progress);
    }

    /** Check if the action asked to stop work */
    private boolean shouldStop() {
        if (dialog_ != null)
            return dialog_.shouldStop();

        return false;
    }

    public void closeViews() {
    }

    /** Perform one state of the automaton. The first call starts the action and shows the
     * progress bar; later calls perform one step each and update the progress value, until
     * no steps remain or the user asks to stop.
     */
    public void run() {
        ++counter_;

        if (counter_ == -1) {
            action_.startOfAction();
            org.renvivel.ohs.gui.Utilities.waitCursor(baseFrame_);
            closeViews();
            showProgressBar();
            runLater();
        } else
        {
            int remaining = action_.getNumStepsRemaining(counter_);
            // The progress value is the number of steps already done.
            setProgressBarValue(maximum_ - remaining);

            if (!shouldStop() &&
                    remaining > 0) {
                try {
                    action_.performStep(counter_);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    OutOfMemoryReport.showMessage();
                    // Cleans up the dialog, cursor and endOfAction before rethrowing, so the
                    // window is not left busy.
                    cleanUpAtEnd();
                    throw e;
                }

                runLater();
            } else {
                // Finishing, whether complete or stopped, calls cleanUpAtEnd on the EDT after 250
                // ms.
                new SlightPause(
                        // Clean up after a short delay.
                        new Runnable() {
                            public void run() {

                                cleanUpAtEnd();

                            }
                        },
                        250
                );
            }
        }
    }

    /**
     * The dialog is disposed before endOfAction, so any window opened there is not covered by it.
     */
    public void cleanUpAtEnd() {
        if (dialog_ != null)
            dialog_.dispose();

        org.renvivel.ohs.gui.Utilities.normalCursor(baseFrame_);
        action_.endOfAction();
    }

    /**
     * Small thread that waits for a given delay and then hands
     * its runnable to SwingUtilities.invokeLater.
     */

    public static class SlightPause extends Thread {
        private Runnable runner_;
        private int millisecDelay_;

        /**
         * Construct the Thread and start it straight away.
         */
        public SlightPause(Runnable runner, int millisecDelay) {
            super();
            millisecDelay_ = millisecDelay;
            runner_ = runner;
            // Starts itself, so constructing a SlightPause is enough to schedule the runnable.
            start();
        }

        /**
         * Call the other constructor with a default delay of 10ms.
         */
        public SlightPause(Runnable runner) {
            this(runner, 10);
        }

        /**
         * Wait for the delay, then invoke the runnable on the EDT.
         */
        public void run() {
            try {
                // An interrupt only shortens the delay; the runnable is still scheduled.
                Thread.sleep(millisecDelay_);
            } catch (InterruptedException ex) {
            }
            // The runnable always runs on the EDT, never on this thread.
            SwingUtilities.invokeLater(runner_);
        }

    }

}
