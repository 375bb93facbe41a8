/*
 * Reverts the item order shown in a queue-items view. It writes the queue object's own sequence of
 * OB ids back through QueueManager.updateOBsSequences, reruns the view's query and clears its
 * order-dirty flag.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.dfs.QueueItem;
import org.renvivel.ohs.persistence.dbase.phase2.DbaseHandlerQueue;
import org.renvivel.ohs.persistence.dbase.phase2.QueueManager;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueItemsBView;

/**
 * Reload the OB's in the Queue Browser from the database
 *
 */
public class ReloadQueueItemsAction extends AbstractAction 
{
	//************************** Private fields	***************************
	
	private QueueItemsBView queueItemView_;
	
	//************************** Public methods	***************************
	/**
	 * Construct and initialize.
	 */
	public ReloadQueueItemsAction(QueueItemsBView queueItemView)
	{
		super("Revert");
		queueItemView_ = queueItemView;
	}
	
	/**
	 * Revert the OB order of the queue and query the items again.
	 * @param ev
	 */
	public void actionPerformed(ActionEvent ev)
	{		
		try 
		{
			Queue queue = queueItemView_.getQueue();
			// The order comes from the Queue held by the view, and obList keeps that sequence; for
			// example, items with OB ids 7, 3 and 9 give obList [7, 3, 9].
			QueueItem[] queueList = queue.getQueueSequenceList();
			long[] obList = new long[queueList.length];
			for(int i=0; i<queueList.length; i++)
				obList[i] = queueList[i].getObId();
			
			QueueManager.updateOBsSequences(obList, queueItemView_.getQueue().getId(), DbaseHandlerQueue.TMP_SCHEDULE_ITEMS);
			queueItemView_.startQuery();
			// The dirty flag is cleared only after the update and the new query start without an
			// ObjectIOException. On failure an error dialog appears and the flag keeps its value.
			queueItemView_.setOrderDirtyFlag(false);
			return;
		} 
		catch(ObjectIOException e)
		{
			String message = "Error: " + e.getMessage(); 
			JOptionPane.showMessageDialog( null, 
										   message, 
										   "ERROR", 
										   JOptionPane.ERROR_MESSAGE );
		}
	}
}
