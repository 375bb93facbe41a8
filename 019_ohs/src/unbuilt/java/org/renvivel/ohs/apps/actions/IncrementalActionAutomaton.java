package org.renvivel.ohs.apps.actions;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.log4j.Category;
import org.renvivel.ohs.gui.Utilities;
import org.renvivel.ohs.gui.widgets.StoppableProgressDialog;
import org.renvivel.ohs.utilities.OutOfMemoryReport;

/**
 * An IncrementalActionAutomaton is a Runnable which performs an IncrementalAction
 * step by step while managing a progress dialog and pausing now and then so that
 * pending gui events can be handled.
 * When the action is complete the dialog is closed automatically.
 *
 * @see IncrementalAction
 */
public class   IncrementalActionAutomaton implements Runnable
{
	/**
	 * Performs an IncrementalAction step by step, pausing every num_steps_before_pausing_ steps so
	 * that pending gui events can be handled.
	 */
	private static Category stdlog_ = Category.getInstance(IncrementalActionAutomaton.class);


  public static final int SHORT_ACTION_THRESHOLD = 5;
//
//... private variables ...
//

 private int counter_;

//
//... protected variables (subclasses may access directly) ...
//

	protected int maximum_;

	protected StoppableProgressDialog dialog_;

	protected JFrame baseFrame_;

	protected IncrementalAction   action_;

	private int num_steps_before_pausing_;


//....................................................................................


	protected void init(IncrementalAction action, JFrame frame, String message)
	{
		baseFrame_ = frame;
		action_ = action;
		// The steps remaining at step 0 are taken as the total and become the progress bar
		// maximum.
		maximum_ = action.getNumStepsRemaining(0);

		if (maximum_ > 1)
		{
			dialog_ = new StoppableProgressDialog
            (
                baseFrame_,message,0,maximum_
            );

			// The cast applies before the doubling. 100 steps give (int)10.5 * 2 = 20, and 2 steps
			// give (int)1.91 * 2 = 2.
			int dlen = (int) (Math.sqrt((double) maximum_) + 0.5) * 2;

			if (dlen > 20)
				dlen = 20;

			// Ceiling division keeps the number of pauses at dlen or fewer. With 100 steps and
			// dlen 20, it pauses every 5 steps.
			num_steps_before_pausing_ = (maximum_+dlen-1) / dlen;

		}
		else
		{
			dialog_ = null;
			// With at most one step no dialog is shown, and pauses happen only before starting and
			// at counter 0.
			num_steps_before_pausing_ = 1000;
		}

		runLater();
	}

//
//... public methods ...
//

   public StoppableProgressDialog getProgressDialog()
   {
    return dialog_;
   }


//
//... protected methods ...
//

 protected void runLater()
 {

		// The negative check is needed because -2 and -1 modulo a divisor above 1 are not zero.
		// With it, both calls before the first step go through a pause.
		if (counter_ < 0 || counter_ % num_steps_before_pausing_ == 0) // pause briefly to let the gui respond
			new SlightPause(this);
		else
			SwingUtilities.invokeLater(this);
 }

//.....

	private final void showProgressBar()
	{
		if (dialog_ != null)
			dialog_.show();
	}

//.....

	private final void setProgressBarValue(final int value)
	{
		if (dialog_ != null)
			dialog_.setValue(value);
	}

//.....

	private final boolean shouldStop()
	{
		return (dialog_ != null) ? dialog_.shouldStop() : false;
	}

//
//... Runnable interface ...
//

 public void closeViews() {}


 public void run()
 {

		// Incrementing first turns the initial -2 into -1 on the first call, so the steps then run
		// with counter 0, 1, 2...
		counter_++;

		if (counter_ == -1) // first call: start the action

         {	// start
			action_.startOfAction();

			Utilities.waitCursor(baseFrame_);
			closeViews();
			showProgressBar();

			runLater();
		}
		else
         { // run
			final int steps_remaining = action_.getNumStepsRemaining(counter_);
			setProgressBarValue(maximum_-steps_remaining);

			if (shouldStop() || steps_remaining <= 0)
            {
				// Cleanup is delayed 250 ms so the final progress value can be seen. No runLater
				// is called, so the chain ends here.
				new SlightPause
                (
                    new Runnable()
						{ public final void run() {cleanUpAtEnd();} }, 250
                );
			}
			else
            {

				try
	            {
					 action_.performStep(counter_);
	            }
				catch  (OutOfMemoryError e)
				{
					 e.printStackTrace();
					 OutOfMemoryReport.showMessage();
					 // The cursor and the dialog are restored before rethrowing, and runLater is
					 // not reached, so no further step runs.
					 cleanUpAtEnd();
					 throw e;
				}

				runLater();
			}
		}

 }

//
//... public methods ...
//

    public void cleanUpAtEnd()
    {

        if (dialog_ != null) // null when the action had at most one step
             dialog_.dispose();

		Utilities.normalCursor(baseFrame_);

		action_.endOfAction();

    }

// ___________________________________________________________

	// counter_ starts at -2 so that the first run() starts the action

	private final void initFields()
    {
		counter_ = -2;
		maximum_ = 100;
	}

//.......

	protected IncrementalActionAutomaton()
    {
		// This constructor does not call init. A subclass must call init before the first run,
		// since the pause interval stays zero until then.
		initFields();
	}

//.......

	public IncrementalActionAutomaton(IncrementalAction action, javax.swing.JFrame frame, String message)
    {
		initFields();
		init(action,frame,message);
	}


///////////////////////////////////////////////////////////////////////////////////////////////
	// Thread that waits a short delay and then hands the runner to the event dispatch thread.

	public static class SlightPause extends Thread
    {
		private Runnable runner_;
		private int millisecDelay_;

		public void run()
        {
			try
            {
				// An interrupt only cuts the wait short; the runner is still handed to the event
				// thread.
				sleep(millisecDelay_);
			}
			catch (java.lang.InterruptedException e)
            {}

			SwingUtilities.invokeLater(runner_);
		}

		public SlightPause(Runnable r, int msdelay)
        {
			millisecDelay_ = msdelay;
			runner_ = r;
			// The thread starts as soon as it is constructed, so callers need not keep a reference
			// to it.
			start();
		}

		public SlightPause(Runnable runner)
        {
			this(runner,10); // default delay of 10 ms
		}

	} // end SlightPause

////////////////////////////////////////////////////////////////////////////////////////


} // end class IncrementalActionAutomaton
