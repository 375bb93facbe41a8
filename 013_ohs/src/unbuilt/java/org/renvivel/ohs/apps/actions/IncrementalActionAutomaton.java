package org.renvivel.ohs.apps.actions;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.log4j.Category;
import org.renvivel.ohs.gui.Utilities;
import org.renvivel.ohs.gui.widgets.StoppableProgressDialog;
import org.renvivel.ohs.utilities.OutOfMemoryReport;

/**
 * Invoke the performStep method to get a succession of increments.
 * This class pauses periodically between increments, and allows for
 * the user to 'Stop' a lengthy action.
 *
 * A progress dialog is displayed when there is more than one increment.
 */

public class IncrementalActionAutomaton implements Runnable {
  private static Category stdlog_ =
    Category.getInstance(IncrementalActionAutomaton.class);

  public static final int SHORT_ACTION_THRESHOLD = 5; 

  /**
   * The counter starts at -2 so that the first run() raises it to -1, the start phase. Step
   * indices passed to the action then begin at 0.
   */
  private int counter_ = -2;

  protected int maximum_ = 100;
  protected StoppableProgressDialog dialog_;
  protected JFrame baseFrame_;
  protected IncrementalAction action_;
  private int num_steps_before_pausing_;

  protected IncrementalActionAutomaton() {
  }

  public  IncrementalActionAutomaton(IncrementalAction action, JFrame baseFrame, 
                                     String appName) {
    init(action, baseFrame, appName);
  }

  protected void init(IncrementalAction action, JFrame baseFrame, String appName) {
    baseFrame_ = baseFrame;
    action_ = action;

    // The step total is taken once, as the steps remaining at index 0. Progress is later shown as
    // this total minus the steps still remaining.
    maximum_ = action_.getNumStepsRemaining(0);
    if (maximum_ > 1) {
      // Initialize a progress dialog
      dialog_ = new StoppableProgressDialog(baseFrame_, appName, 0, maximum_);

      // pause approx. 2*sqrt(maximum_) times overall, but no more than 20 times
      int num_pauses = (int)(Math.sqrt(maximum_)+.5)*2;
      // The cast applies before the doubling. For 100 steps: (int)(10+.5)=10, times 2 gives 20.
      // For 1000 steps: 32*2=64, capped to 20. Since maximum_ is at least 2 here, num_pauses is at
      // least 2.
      num_pauses = num_pauses > 20 ? 20 : num_pauses;
      // This is a rounded-up division. 100 steps with 20 pauses gives (100+19)/20=5 steps between
      // pauses; 1000 steps gives 50.
      num_steps_before_pausing_ = (maximum_ + num_pauses - 1) / num_pauses;
    } else {
      dialog_ = null;
      // A single-step action gets no dialog. 1000 means the only pauses come at counter 0 and in
      // the start phase.
      num_steps_before_pausing_ = 1000;
    }

    // Building the automaton schedules its first run, so construction alone starts the action.
    runLater();
  }

  //
  // if caller does a progress meter, then the widget is returned;
  // otherwise, null is returned.
  //
  public StoppableProgressDialog getProgressDialog() {
    return dialog_;
  }

  protected void runLater() {
    // Negative counters always pause briefly, and so does every num_steps_before_pausing_-th step.
    // Other steps are queued straight onto the event thread.
    if (counter_ < 0 || counter_%num_steps_before_pausing_ == 0) {
      // time for a slight pause
      Runnable doerLater = this;
      // SlightPause starts itself in its constructor, so the object need not be kept.
      SlightPause pause = new SlightPause(doerLater);
    } else {
      SwingUtilities.invokeLater(this);
    }
  }

  private void showProgressBar() {
    if (dialog_ != null) {
      dialog_.show();
    }
  }

  private void setProgressBarValue(int v) {
    if (dialog_ != null) {
      dialog_.setValue(v);
    }
  }

  private boolean shouldStop() {
    if (dialog_ != null) {
      return dialog_.shouldStop();
    } else {
      return false;
    }
  }

  //
  // Override if a window, which shouldn't exist, exists
  //
  public void closeViews() {
  }

  public void run() {
    counter_ ++;
    if (counter_ == -1) { // begin
      action_.startOfAction();
      Utilities.waitCursor(baseFrame_);
      closeViews();
      showProgressBar();
      runLater();
    } else {
      int steps_left = action_.getNumStepsRemaining(counter_);
      setProgressBarValue(maximum_-steps_left);
      // A stop request or no steps left ends the action. Clean-up runs 250 ms later on the event
      // thread.
      if (shouldStop() || steps_left <= 0) {
        Runnable doerLater = new Runnable() {
          public void run() {
            cleanUpAtEnd();
          }
        };
        IncrementalActionAutomaton.SlightPause clean = 
          new IncrementalActionAutomaton.SlightPause(doerLater, 250);
      } else {
        try {
          action_.performStep(counter_);
        } catch (OutOfMemoryError e) {
          e.printStackTrace();
          OutOfMemoryReport.showMessage();
          cleanUpAtEnd();
          throw e;
        }
        runLater();
      }
    }
  }

  public void cleanUpAtEnd() {
    if (dialog_ != null) {
      dialog_.dispose();
    }
    Utilities.normalCursor(baseFrame_);
    action_.endOfAction();
  }

  public static class SlightPause extends Thread {
    private Runnable runner_;
    private int millisecDelay_;

    public SlightPause(Runnable aRunner, int millisecDelay) {
      millisecDelay_ = millisecDelay;
      runner_ = aRunner;
      // The thread starts as soon as it is constructed.
      this.start();
    }

    /**
     * Contruct a Pause of .01 seconds duration, which should be just long enough
     * for the event manager to do a Repaint of the calling JComponent(s).
     *
     * @param aRunner
     */
    public SlightPause(Runnable aRunner) {
      this(aRunner, 10);
    }

    public void run() {
      try {
        sleep(millisecDelay_);
      } catch (InterruptedException e) {}
      // After the delay the runner always goes back onto the Swing event thread.
      SwingUtilities.invokeLater(runner_);
    }
  }
}
