package org.renvivel.ohs.core.gui.baseaction;

import javax.swing.JFrame;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.utilities.Utilities;
import org.renvivel.ohs.core.gui.widgets.StoppableProgressDialog;

/**
  A kind of runnable class that starts as soon as it is constructed.
  The purpose of this is to support actions that require a potentially 
  long process, such as creating large amounts of database rows
  
  the difference between this and {@link IncrementalActionAutomaton} 
  is that here when we're ready to take one of the steps, we create a new thread and start it (run it)
  instead of asking SwingUtilities to schedule it.
  
 */
public class IncrementalActionNoSwingUtils implements Runnable {
    
    /**
     * Logger for this class only; subclasses share it.
     */
    private static Logger stdlog_ = Logger.getLogger(IncrementalActionNoSwingUtils.class);

	/**
	 * Not read in this class.
	 */
	public static final int SHORT_ACTION_THRESHOLD = 5;

	/**
	 * Incremented before checking; -1 is the setup pass, 0 the first step.
	 */
	private int counter_ = -2;  //sort of a flag, -2 means just starting , -1 means started action , so forth

	public int getCounter() {
		return counter_;
	}

	public void setCounter(int counter) {
		counter_ = counter;
	}

	protected void incrCounter() {
		counter_++;
	}

	protected int maximum_ = 100;  // just a default

	protected StoppableProgressDialog dialog_;
	protected JFrame baseFrame_;
	protected IncrementalAction action_;
	protected int num_steps_before_pausing_;

	/**
	 * Only for subclass use, use the constructors for the other constructor
	 */
	protected IncrementalActionNoSwingUtils() {}

	/**
		* Constructor used by clients
		* @param action the thing to do
		* @param frm the frame which is the basis for this action
		* @param msg the message to use for labeling the progress dialog
		**/
	public IncrementalActionNoSwingUtils(IncrementalAction action, JFrame frm, String msg) {
		init(action, frm, msg);
	}
		
	protected void init(IncrementalAction action, JFrame frm, String msg) {
		baseFrame_ = frm;
		action_ = action;
		maximum_ = action.getNumStepsRemaining(0);
		if(maximum_ > 1) {
			dialog_ = new StoppableProgressDialog(baseFrame_, msg, 0, maximum_);
			// About twice the square root of the step count, capped at 20; e.g. 25 steps gives 10
			// pauses, 3 steps per pause.
			int num_pauses = ((int)( Math.sqrt(maximum_) + 0.5 )) * 2;
			if(num_pauses > 20) {
				//put a reasonable upper bound on the number of pauses
				num_pauses = 20;
			}
			// Ceiling division; e.g. 25 steps and 10 pauses gives (25+9)/10 = 3.
			num_steps_before_pausing_ = (maximum_ + num_pauses - 1) / num_pauses;// make sure number is rounded up
		}
		else {
			dialog_ = null;
			num_steps_before_pausing_ = 1000;  // won't happen anyway
		}
		runLater();
	}

	public StoppableProgressDialog getProgressDialog() {
		return dialog_;
	}

	/**
	 * Appropriately invoke this action
	 */
	protected void runLater() {

            // run directly in a new thread, except at every pausing point
            if ((counter_ >= 0) && ((counter_ % num_steps_before_pausing_) != 0)) {
                Thread t = new Thread(this);
                t.start();
            }
            else {
                    new SlightPause(this);
            }
	}

	/**
	 * show the progress bar
	 */
	protected void showProgressBar() {
		if(dialog_ != null) {
			dialog_.setVisible(true);
		}
	}
	
	/**
	 * Set the relative progress of the bar
	 * @param value the value from 0 to max set in constructor
	 */
	protected void setProgressBarValue(int value) {
		if(dialog_ != null) {
			dialog_.setValue(value);
		}
	}

	

	/**
	 * Find out if we should stop. if we are using a 
	 * progress bar, it can show a cancel button - can use this
	 * to ask it?
	 * @return true if we should stop, false means keep going (carrying on)
	 */
	protected boolean shouldStop() {
		if(dialog_ != null) {
			return dialog_.shouldStop();
		}
		return false;
	}
	

	/**
	 * You might wish to close some other views here, that may conflict, override
	 * if you do, handy if, e.g. doing something on a table and 
	 * you don't want another window to open - however, if a progress bar 
	 * takes much overhead, this could be a problem
	 */
	protected void closeViews() {
		
	}
	
	public void run() {
		try {
			counter_++;
			if(counter_ == -1) {
			    // Shown before startOfAction so the dialog is up during setup.
			    showProgressBar();
			    action_.startOfAction();
				Utilities.waitCursor(baseFrame_);
				closeViews();
				runLater();
				return;
			}
			
			int stepsRemaining = action_.getNumStepsRemaining(counter_);
			setProgressBarValue(maximum_ - stepsRemaining); // stepsRemaining progress bar show steps done
			// The stop flag is checked between steps only; a running step is not interrupted.
			if(shouldStop() || stepsRemaining <= 0) {
				//we are done
				new SlightPause( 
					new Runnable() { public void run() {
						try {
							cleanUpAtEnd();
						}
						catch (Exception e) {
							stdlog_.warn("", e);
							Thread.interrupted();
						} // of try catch
					} }, 250);
			}
			else {
				try {
					action_.performStep(counter_);
				}
				catch(Exception e) {
					stdlog_.error("", e);
					// TODO a little better catch Exceptions here?????
					cleanUpAtEnd();
					return;
				}
				runLater();
			} // of else
		}
		catch (Exception e) {
			stdlog_.warn("", e);
			Thread.interrupted();
			try {
				cleanUpAtEnd();
			}
			catch (Exception e2) {
				stdlog_.warn("", e2);
			}
		} // of try catch
	}

 
  /**
   * Whatever you need to do
   */
  public void cleanUpAtEnd() {

	  // dialog_ is null when there were one or fewer steps.
	  if(dialog_ != null) {
		  dialog_.dispose();
	  }
	  Utilities.normalCursor(baseFrame_);
	  action_.endOfAction();
  }



	/**
	  A class that makes a new Thread to run the runnable after a slight pause
	 */
	public static class SlightPause extends Thread {
		
	
		private Runnable runner_;
		private int millisecDelay_;

		public SlightPause(Runnable run, int delay) {
			millisecDelay_ = delay;
			runner_ = run;
			// Starts in the constructor; callers need only create the object.
			start();
		}

		public SlightPause(Runnable run) {
			this(run, 10);
		}

		public void run() {
			try {
				sleep(millisecDelay_);
			}
			catch (InterruptedException e) {}
			// The runnable runs on a new thread, so the delay thread ends at once.
			Thread t = new Thread(runner_);
       		t.start();
		}
	}

}
