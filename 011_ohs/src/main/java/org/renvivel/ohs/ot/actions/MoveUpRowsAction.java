package org.renvivel.ohs.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.renvivel.ohs.ot.gui.OTQueueBrowserView;

/**
 * Action for moving the selected rows of a queue up.<br>
 */

public class MoveUpRowsAction extends AbstractAction

{
	/** A reference to the main controller view **/
	private OTQueueBrowserView dbbView_ = null;

	/**
	* Constructor with a specific
	* view as main controller
	*
	* @param dbbView reference to the queue browser view
	*/
	public MoveUpRowsAction(OTQueueBrowserView dbbView)
	{
		super("Move Up");

		dbbView_ = dbbView;

	} //MoveUpRowsAction ()

	/**
	* Called on Action.
	* Moves the selected rows up and stores the new order in the queue.
	*
	* @param ev The event
	*/
	public void actionPerformed(ActionEvent ev)
	{
		/////////////////////////////////////////////
		// Get selected BOs move up the Queue
		/////////////////////////////////////////////

		dbbView_.moveUpRows();

		// The view order is written back to the queue; without this the queue keeps its old order.
		dbbView_.getQueue().setQueueList(dbbView_.getQueueItems());

	}

}
