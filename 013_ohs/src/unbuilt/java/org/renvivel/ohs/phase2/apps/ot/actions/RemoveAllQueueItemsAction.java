package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.renvivel.ohs.phase2.apps.ot.gui.OTQueueBrowserView;

/**
 * Remove All OB's from the Queue
 *
 */
public class RemoveAllQueueItemsAction extends AbstractAction 
{
	//************************** Private fields	***************************
	
	private OTQueueBrowserView queueBrowserView_;
	
	//************************** Public methods	***************************
	/**
	 * Construct and initialize.
	 */
	public RemoveAllQueueItemsAction(OTQueueBrowserView queueBrowserView)
	{
		super("Remove All");
		queueBrowserView_ = queueBrowserView;
	}
	
	/**
	 * Remove all OBs from the queue browser.
	 * @param ev
	 */
	public void actionPerformed(ActionEvent ev)
	{	
		// No confirmation is asked here. Removal and any check before it are left to removeAllOBs.
		queueBrowserView_.removeAllOBs();
	}
}
