package org.renvivel.ohs.core.gui.baseaction;

import javax.swing.JFrame;

import org.renvivel.ohs.core.gui.utilities.Utilities;
import org.renvivel.ohs.core.gui.widgets.OutOfMemoryReport;
import org.renvivel.ohs.core.gui.widgets.StoppableProgressDialog;

/**
  A kind of runnable class that starts as soon as it is constructed.
  The purpose of this is to support actions that require a potentially 
  long process, such as creating large amounts of database rows
 */
public class DescIncrementalActionAutomaton extends IncrementalActionNoSwingUtils {
    
    /**
     * Kept separately from the inherited IncrementalAction field so getStatus can be called
     * without a cast.
     */
    private DescriptiveIncrementalAction action_;                 

   /**
		* Constructor used by clients
		* @param action the thing to do
		* @param frm the frame which is the basis for this action
		* @param msg the message to use for labeling the progress dialog
		**/
	public DescIncrementalActionAutomaton(DescriptiveIncrementalAction action, JFrame frm, String msg) {
		init(action, frm, msg);
	}
		
	protected void init(DescriptiveIncrementalAction action, JFrame frm, String msg) {
		baseFrame_ = frm;
        action_ = action;
		// Step count is asked once, at step 0; the progress bar range is fixed from it.
		maximum_ = action.getNumStepsRemaining(0);
     
     
		if(maximum_ > 1) {
			dialog_ = new StoppableProgressDialog(baseFrame_, msg, 0, maximum_);
			// Roughly twice the square root of the step count, capped at 20; e.g. 100 steps gives
			// 20 pauses, 5 steps per pause.
			int num_pauses = ((int)( Math.sqrt(maximum_) + 0.5 )) * 2;
			if(num_pauses > 20) {
				//put a reasonable upper bound on the number of pauses
				num_pauses = 20;
			}
			num_steps_before_pausing_ = (maximum_ + num_pauses - 1) / num_pauses;// make sure number is rounded up
		}
		else {
			dialog_ = null;
			// With at most one step the counter never reaches a multiple of 1000, so no extra
			// pause is taken.
			num_steps_before_pausing_ = 1000;  // won't happen anyway
		}
		// Starts the sequence at once; the first run call moves the counter from -2 to -1.
		runLater();
	}

	
    
    protected void setProgressBarValue(int value) {
    	if(dialog_ != null) {
			dialog_.setValue(value);
            // Status is read on every progress update, so getStatus must be cheap.
            String  status = action_.getStatus(getCounter());
            dialog_.setMessage(status);
		}
    }
    
	public void run() {
		incrCounter();
		// Counter -1 is the setup pass; real steps start at counter 0.
		if(getCounter() == -1) {
            action_.startOfAction();
			Utilities.waitCursor(baseFrame_);
			closeViews();
			showProgressBar();
			runLater();
		}
		else {
			int stepsRemaining = action_.getNumStepsRemaining(getCounter());
			setProgressBarValue(maximum_ - stepsRemaining); // stepsRemaining progress bar show steps done
			// Cancelling via the dialog ends the loop the same way as running out of steps.
			if(shouldStop() || stepsRemaining <= 0) {
				//we are done
				new SlightPause( 
					new Runnable() { public void run() {
						try {
							cleanUpAtEnd();
						}
						catch (Exception e) {
							e.printStackTrace();
							Thread.interrupted();
						} // of try catch
					} }, 250);
			}
			else {
				try {
					action_.performStep(getCounter());
				}
				catch(OutOfMemoryError e) {
					e.printStackTrace();
					OutOfMemoryReport.showMessage();
					cleanUpAtEnd();
					// Rethrown after cleanup, so the dialog and cursor are restored but no further
					// step is scheduled.
					throw e;
				} // of try catch
				runLater();	
			} // of else

		}
	}

    
  /**
   * Whatever you need to do
   */
  public void cleanUpAtEnd() {

	  if(dialog_ != null) {
		  dialog_.dispose();
	  }
	  Utilities.normalCursor(baseFrame_);
	  action_.endOfAction();
  }

}
