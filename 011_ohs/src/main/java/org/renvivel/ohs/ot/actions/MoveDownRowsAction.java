package org.renvivel.ohs.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.renvivel.ohs.ot.gui.OTQueueBrowserView;

/**
 * Action for moving the selected rows of a queue down.<br>
 */

public class MoveDownRowsAction extends AbstractAction
{
	/** A reference to the main controller view **/
	private OTQueueBrowserView dbbView_ = null;

	/**
	* Constructor with a specific
	* view as main controller
	*
	* @param dbbView reference to the queue browser view
	*/
	public MoveDownRowsAction(OTQueueBrowserView dbbView)
	{
		super("Move Down");

		dbbView_ = dbbView;

	} //MoveDownRowsAction ()

	/**
	* Called on Action.
	* Moves the selected rows down and stores the new order in the queue.
	*
	* @param ev The event
	*/
	public void actionPerformed(ActionEvent ev)
	{
		/////////////////////////////////////////////
		// Get selected BOs move down the Queue
		/////////////////////////////////////////////

		dbbView_.moveDownRows();

		// The view order is written back to the queue; without this the queue keeps its old order.
		dbbView_.getQueue().setQueueList(dbbView_.getQueueItems());

	}

}
