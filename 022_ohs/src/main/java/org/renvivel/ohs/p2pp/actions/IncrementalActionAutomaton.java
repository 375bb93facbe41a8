package org.renvivel.ohs.p2pp.actions;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.renvivel.ohs.phase2.apps.p2pp.MainWindow;
import org.renvivel.ohs.gui.widgets.StoppableProgressDialog;
import org.renvivel.ohs.utilities.OutOfMemoryReport;

/**
 * A substantial number of operations offered by the P2PP represent
 * significant amounts of work, particualry when they are applied to
 * multiple objects.  This class represents a framework for
 * controlling the continued progression of such operations.
 * 
 */

public class IncrementalActionAutomaton implements Runnable
{

    /**
     * We always display the progress dialog but if the action has
     * more steps than this, then we switch off display of other
     * components for the duration.
     */
    
    public static final int SHORT_ACTION_THRESHOLD = 5;

    // we maintain a counter that runs from -1 upwards continually
    // incrementing until the stopper flag is set, or the maximum is
    // exceeded.  A value of -1 indicates we are performing
    // initialisation tasks.

    private int counter_ = -2;
    /**
     * Set from the action's first remaining-step count; it is the progress dialog's upper bound.
     */
    private int maximum_ = 100;

    protected StoppableProgressDialog dialog_;

    // state saved when the views are hidden, restored at the end

    private Object memento_;

    protected JFrame baseFrame_;

    private IncrementalAction action_;

    /**
     * Sets the operation in action.
     * 
     */
    
    public IncrementalActionAutomaton(IncrementalAction action, 
				      JFrame baseFrame,
				      String title) {
	baseFrame_ = baseFrame;
	action_ = action;
	maximum_ = action.getNumStepsRemaining(0);
	dialog_ = new StoppableProgressDialog(baseFrame_, title, 0, maximum_);
	// Each step is queued on the Swing event thread, so the interface stays responsive between
	// steps.
	runLater();
    }

    protected void runLater() {
	SwingUtilities.invokeLater(this);
    }
    
    public void run() {
	
	// Starting at -2, the first run sees -1 and does setup only; steps then get 0, 1, 2 and so on.
	counter_++;
	
	if (counter_ == -1) {

	    action_.startOfAction();
	    
	    // blank out main window
	    //
	    MainWindow.getView().setDisplaySuppressed(true);

	    // Views are hidden only when there are more than 5 steps; memento_ stays null otherwise
	    // and nothing is restored.
	    if (maximum_ > SHORT_ACTION_THRESHOLD) {
		memento_ = MainWindow.getView().hideViews();
	    }
	    dialog_.show();
	    runLater();
	    return;
	}
	
	int remSteps = action_.getNumStepsRemaining(counter_);
	// Progress is the initial step count minus what remains, e.g. 10 total and 3 remaining shows
	// 7.
	dialog_.setValue(maximum_ - remSteps);
	
	// Ends when the user stops or no steps remain; a step runs only while both allow it.
	if (! dialog_.shouldStop() &&
	    remSteps > 0) {
	    try {
		// we can flatten the stack if we are listing very many objects....
		action_.performStep(counter_);
	    }
	    catch (OutOfMemoryError e) {
		e.printStackTrace();
		OutOfMemoryReport.showMessage();
		// The views are restored before rethrowing so the main window is not left blank.
		cleanUpAtEnd();
		throw e;
	    }
	    runLater();
	}
	else {

	    // we allow the user a final brief moment to reflect on the
	    // magnitude of their actions by giving the title of the 
	    // window containing the final product a little moment to 
	    // become updated
	    
	    new SlightPause(new Runnable() {
		    public void run() {
			cleanUpAtEnd();
		    }
		});
	}
    }

    // restores the views and ends the action; also used when an
    // out of memory error aborts the action

    public void cleanUpAtEnd() {
	// Must run on the event thread; SlightPause queues it there.
	if (memento_ != null) {
	    MainWindow.getView().restoreViews(memento_);
	}
	MainWindow.getView().setDisplaySuppressed(false);
	dialog_.dispose();
	action_.endOfAction();
    }

	
    /**
     * Waits 10 ms on its own thread and then queues the runner on the event thread; it starts
     * itself in the constructor.
     */
    public static class SlightPause extends Thread {
	
	Runnable runner_;
	
	public SlightPause(Runnable runner) {
	    runner_ = runner;
	    start();
	}
	
	public void run() {
	    try { Thread.sleep(10);                         }
	    catch (InterruptedException e) {;}
	    SwingUtilities.invokeLater(runner_);
	}
    }

    
}
