package org.renvivel.ohs.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

import org.renvivel.ohs.dbb.sql.DbbQueryTerminated;
import org.renvivel.ohs.dbb.sql.DbbQueryTerminatedListener;
import org.renvivel.ohs.ot.gui.ExecutionSequenceBView;
import org.renvivel.ohs.ot.gui.QueueItemsBView;

/**
 * Action for appending the selected queue items to the Execution Sequence.<br>
 */

public class ExecutionAction extends AbstractAction
{
	/** A reference to the main controller view (in this case a DBB Browser) **/
	private QueueItemsBView dbbQueueItemsView_ = null;

	/** A reference to the listeners object **/
	private ExecQueryTerminatedListener listener_;

	/** The parent frame of the view **/
	private JFrame frm_;

	/**
	* Constructor with a specific
	* view as main controller
	*
	* @param dbbQueueItemsView reference to the queue items view
	*/
	public ExecutionAction(QueueItemsBView dbbQueueItemsView)
	{
		super("Execution");

		dbbQueueItemsView_ = dbbQueueItemsView;

		// Register a listener that re-enables this action once the Dbb query has finished
		listener_ = new ExecQueryTerminatedListener(this);

		// The listener is added to the shared execution sequence view; call unsubscribe when this
		// action is dropped, or the view keeps calling it.
		ExecutionSequenceBView.getInstance().getView().addQueryTerminatedListener(listener_);

		// Get the parent frame
		frm_ = (JFrame)
		    dbbQueueItemsView_.getTopLevelAncestor();
	} //ExecutionAction ()

	/**
	* Called on Action.
	* Disables this action and appends the selected OBs to the Execution Sequence.
	*
	* @param ev The event
	*/
	public void actionPerformed(ActionEvent ev)
	{

		// Only the query-terminated listener enables the action again, so repeat clicks are
		// ignored until the view's query ends.
		setEnabled(false);

		dbbQueueItemsView_.appendOBtoES();

	}

	/**
	* Inner class that re-enables the action when the execution
	* sequence view query has terminated.
	*/
	private class ExecQueryTerminatedListener
	    implements DbbQueryTerminatedListener
	{
		private ExecutionAction action_;

		public ExecQueryTerminatedListener(ExecutionAction action)
		{
			action_ = action;
		}

		/**
		 * Performed when the execution sequence view has performed a query (read or write) and closed
		 * the connections
		 */
		public void queryTerminatedAction(DbbQueryTerminated ev)
		{
			action_.setEnabled(true);
		}
	}

	public void unsubscribe()
	{
		// Removes the listener added in the constructor.
		ExecutionSequenceBView.getInstance().getView().
		    removeQueryTerminatedListener(listener_);
	}
}
