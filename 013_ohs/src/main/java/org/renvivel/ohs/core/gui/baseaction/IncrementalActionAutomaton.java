package org.renvivel.ohs.core.gui.baseaction;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.utilities.Utilities;
import org.renvivel.ohs.core.gui.widgets.OutOfMemoryReport;
import org.renvivel.ohs.core.gui.widgets.StoppableProgressDialog;

/**
 * A class that runs incremental actions as events with an optional progress bar.
 * Many actions require large embedded for loops.  To avoid Window locks, these are
 * best invoked through this automation class, which runs each iteration as a Runnable
 * event, then waits to insure the window updates.  Any OutOfMemoryError is
 * reported.  
 * <p>
 * The action is acted upon with a progress bar which reports the number of steps
 * that are remaining.
 */
public class IncrementalActionAutomaton implements Runnable {
	
	private static Logger stdlog_ =  Logger.getLogger(IncrementalActionAutomaton.class);
	public static final int SHORT_ACTION_THRESHOLD = 5;
	/**
	 * Starts at -2. The first run() raises it to -1 and does the start-up work, and step indexes
	 * begin at 0 on the second run().
	 */
	private int counter_ = -2;
	
	protected int maximum_ = 100;
	protected StoppableProgressDialog dialog_;
	protected JFrame baseFrame_;
	protected IncrementalAction action_;
	
	private int num_steps_before_pausing_;
	
	
	/** Default constructor for subclasses that call init themselves.
	  */
	
	protected IncrementalActionAutomaton() {}
	
	
	/** Only constructor that actually sets the entries.
	  * 
	  * @param action the IncrementalAction that will be executed step-by-step
	  * @param frm the base frame within which results are displayed
	  * @param msg the message written in the pop-up progress box.
	  */
	  
	public IncrementalActionAutomaton(
			IncrementalAction action,
			JFrame frm,
			String msg) {
		init(action,frm,msg);
	}
	
	protected void init(				
			IncrementalAction action,
			JFrame frm,
			String msg) {
				
		baseFrame_ = frm;
		
		action_ = action;
		
		
		// The number of steps remaining before step 0 fixes the progress-bar maximum for the whole
		// action.
		maximum_ = action.getNumStepsRemaining(0);
	
		// A progress dialog is only created when there is more than one step.
		if (maximum_ > 1) {
			//Long action: produce pop-up showing the progress.
			dialog_ = new StoppableProgressDialog(
					baseFrame_,
					msg,
					0,
					maximum_);
			
			// The square root is used to only allow a small number of pauses
			// after long chunks of work, but to insure that some "breaks" are
			// provided.  Note that the +0.5 is used to round to the
			// nearest integer
			int num_pauses = (int) (Math.sqrt(maximum_) + .5)*2;
			if (num_pauses > 20) {
				num_pauses = 20;
			}
			// Worked example: maximum_ = 100 gives (int)10.5 * 2 = 20 pauses, so a pause every
			// (100 + 19) / 20 = 5 steps. With maximum_ = 10, (int)3.66 * 2 = 6 pauses, one every
			// 15 / 6 = 2 steps. The cast binds before the *2. The result is always at least 1.
			num_steps_before_pausing_ = (maximum_ + num_pauses -1) / num_pauses; //round up
		} else {
			dialog_ = null;
			// Without a dialog, a pause is taken only every 1000 steps.
			num_steps_before_pausing_ = 1000;
		}
		// Construction starts the action, so subclasses using the default constructor must call
		// init themselves.
		runLater();
	}
	
	/**
	 * Return the internal StoppableProgressDialog so that its 
	 * parent can be set, or its parameters can be reset as, for
	 * example, the number of remaining operations changes.
	 * @return the StoppableProgressDialog
	 */
	public StoppableProgressDialog getProgressDialog() {
	    return dialog_;
	}
	
	protected void runLater() {
		// Start-up runs and every num_steps_before_pausing_-th step go through a 10 ms
		// SlightPause, which lets the event queue handle repaints. Other steps are queued
		// directly.
		if (counter_ < 0 ||  (counter_ % num_steps_before_pausing_) == 0) {
			new SlightPause(this);
		} else {
			SwingUtilities.invokeLater(this);
		}
	}
	
	private void showProgressBar() {
		if (dialog_ != null) {
			dialog_.show();
		}
	}
	
	private void setProgressBarValue(int value) {
		if (dialog_ != null) {
			dialog_.setValue(value);
		}
	}
	
	private boolean shouldStop() {
		if (dialog_ != null) {
			return dialog_.shouldStop();
		} else {
			return false;
		}
	}
    
    /** An optional step run when the action is started, e.g.,
      * used for closing any OT views that will be controlled
      * by this action.
      */
    
    public void closeViews() {}
	
	public void run() {
		counter_++;
		
		if (counter_ == -1) {
			
			action_.startOfAction();	
			Utilities.waitCursor(baseFrame_);
            closeViews();
			showProgressBar();	
			runLater();
		} else {
			// The remaining count is asked for with the index of the step about to run. Zero or
			// less ends the action.
			int stepsRemaining = action_.getNumStepsRemaining(counter_);
			setProgressBarValue(maximum_ - stepsRemaining);
			if (shouldStop() || stepsRemaining <= 0) {
				// A stop request or the end of the steps queues cleanup after a 250 ms pause
				// instead of running it at once.
				new SlightPause(
						new Runnable() {
							public void run() {
								cleanUpAtEnd();
							}
						}, 250);
			} else {
				try {
					action_.performStep(counter_);
				} catch (OutOfMemoryError e) {
					// Give user some feedback as to why commands are failing
					e.printStackTrace();
					OutOfMemoryReport.showMessage();
					// Cleanup runs before the rethrow so the dialog is disposed, the cursor
					// restored and endOfAction called.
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
	
	/**
	 * A class that waits in a separate thread for a short delay
	 * (10 milliseconds by default), then queues a Runnable on the
	 * event dispatch thread.  This allows the window
	 * to handle some events, such as updating.
	 */
	public static class SlightPause extends Thread {
	  private  Runnable runner_;
	  private int millisecDelay_;
	  
	  /** This constructor has user settable delays.
		* @param run the Runnable that is to be run after the delay. 
        * @param delay the delay in milliseconds.
	    */
	  
	  public SlightPause(Runnable run, int delay) {
		  millisecDelay_ = delay;
		  runner_ = run;
		  // The thread starts itself here, so constructing a SlightPause is enough to schedule the
		  // runnable. Calling start() again would throw IllegalThreadStateException.
		  start();
	  }
	  
	  /** This constructor has a standard delay of 10 milliseconds.
		* @param run the Runnable that is to be run after the delay. 
	    */
	  
	  public SlightPause(Runnable run) {
		  this(run,10);
	  }
	  
	  public void run() {
		  // An interrupt only shortens the delay. The runnable is still queued.
		  try {sleep(millisecDelay_);} catch (InterruptedException e) {}
		  SwingUtilities.invokeLater(runner_);
	  }
	}
    
}
