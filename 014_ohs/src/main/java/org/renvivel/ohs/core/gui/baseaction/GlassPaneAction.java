package org.renvivel.ohs.core.gui.baseaction;

import java.awt.Color;

import javax.swing.JFrame;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.utilities.Utilities;

/**
  A kind of runnable class that starts as soon as it is constructed.
  The purpose of this is to support actions that require a potentially 
  long process, such as creating large amounts of database rows
  
  Rather than drawing a progress bar, it uses the Glass pane and makes it
  a different color
 */
public class GlassPaneAction implements Runnable {
    
    private static Logger stdlog_ = Logger.getLogger(GlassPaneAction.class);

	/**
	 * Not read in this class.
	 */
	public static final int SHORT_ACTION_THRESHOLD = 5;

	/**
	 * run increments first, so the setup pass sees -1 and the first step sees 0.
	 */
	private int counter = -2;  //sort of a flag, -2 means just starting , -1 means started action , so forth

	public int getCounter() {
		return counter;
	}

	public void setCounter(int counter) {
		this.counter = counter;
	}
	
	protected void incrCounter() {
		counter++;
	}

	protected int maximum = 100;  // just a default

	protected JFrame baseFrame;
	protected IncrementalAction action;
	protected int num_steps_before_pausing;

	/**
	 * Only for subclass use, use the constructors for the other constructor
	 */
	protected GlassPaneAction() {}

	/**
		* Constructor used by clients
		* @param action the thing to do
		* @param frm the frame which is the basis for this action
		* @param msg the message to use for labeling the progress dialog
		**/
	public GlassPaneAction(IncrementalAction action, JFrame frm, String msg) {
		init(action, frm, msg);
	}
		
	protected void init(IncrementalAction action, JFrame frm, String msg) {
		baseFrame = frm;
		this.action = action;
		maximum = action.getNumStepsRemaining(0);
		if(maximum > 1) {
			// Red marks the wait between setup and the first run call; showProgressBar turns it
			// green.
			baseFrame.getGlassPane().setVisible(true);
			baseFrame.getGlassPane().setBackground(Color.red);
			// Roughly twice the square root of the step count, capped at 20; e.g. 9 steps gives 6
			// pauses, (9+5)/6 = 2 steps per pause.
			int num_pauses = ((int)( Math.sqrt(maximum) + 0.5 )) * 2;
			if(num_pauses > 20) {
				//put a reasonable upper bound on the number of pauses
				num_pauses = 20;
			}
			num_steps_before_pausing = (maximum + num_pauses - 1) / num_pauses;// make sure number is rounded up
		}
		else {
			baseFrame.getGlassPane().setVisible(false);
			// Large value so counter % 1000 is nonzero for any small counter and no extra pause
			// occurs.
			num_steps_before_pausing = 1000;  // won't happen anyway
		}
		runLater();
	}
	
	/**
	 * Appropriately invoke this action
	 */
	protected void runLater() {

        // run directly in a new thread, except at every pausing point
        if ((counter >= 0) && ((counter % num_steps_before_pausing) != 0)) {
			Thread t = new Thread(this);
			t.start();
		}
		else {
			new SlightPause(this);
		}
	}
	
	protected void showProgressBar() {
        baseFrame.getGlassPane().setBackground(Color.green);
    }
   
	protected void setProgressBarValue(int value) {
		baseFrame.getGlassPane().setBackground(Color.orange);
	}

	protected void closeViews() {
		
	}
	
	public void run() {
		try {
			counter++;
			if(counter == -1) {
			    showProgressBar();
			    action.startOfAction();
				Utilities.waitCursor(baseFrame);
				closeViews();
				runLater();
				return;
			}
			
			int stepsRemaining = action.getNumStepsRemaining(counter);
			setProgressBarValue(maximum - stepsRemaining); // stepsRemaining progress bar show steps done
			if(stepsRemaining > 0) {
				try {
					action.performStep(counter);
				}
				catch(Exception e) {
					stdlog_.error("", e);
					// After cleanup no further step is scheduled, so the loop ends here.
					cleanUpAtEnd();
					return;
				}
				runLater();
			}
			else {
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
			} // of else
		}
		catch (Exception e) {
			stdlog_.error("", e);
			try {
				cleanUpAtEnd();
			}
			catch (Exception e2) {
				stdlog_.warn("", e2);
			}
			Thread.interrupted();
		} // of try catch
	}

 
  /**
   * Whatever you need to do
   */
  public void cleanUpAtEnd() {
  	  // Must precede endOfAction so the frame is usable again when the action's wrap-up runs.
  	  baseFrame.getGlassPane().setVisible(false);
	  Utilities.normalCursor(baseFrame);
	  action.endOfAction();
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
			// The thread starts inside the constructor, so creating the object is enough to
			// schedule the runnable.
			start();
		}

		public SlightPause(Runnable run) {
			this(run, 10);
		}

		public void run() {
			try {
				Thread.sleep(millisecDelay_);
			}
			catch (InterruptedException e) {}
			// The runnable gets its own thread, so the delay thread ends right after starting it.
			Thread t = new Thread(runner_);
       		t.start();
		}
	}

}
