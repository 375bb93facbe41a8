package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.renvivel.ohs.dbase.phase2.QueueManager;
import org.renvivel.ohs.dfs.MaskQueue;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.dfs.QueueItem;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueItemsBView;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * An action for reloadig a saved sequence of observation blocks in a queue. The same as 
 * starting a new query in a stateless environment.
 * 
 */
public class ReloadQueueItemsAction extends AbstractAction {
	
	private QueueItemsBView queueItemView_;

	/** 
	 * Constructs a ReloadQueueItemsAction action.
	 * @param queueItemView the view on which this object acts upon.
	 * 
	 */
	public ReloadQueueItemsAction(QueueItemsBView queueItemView) {
		// This is the label shown on any button or menu item bound to this action.
		super("Revert");
		queueItemView_ = queueItemView;
	}


	/**
	 * Will reload the observation blocks so that any changes of the queue items 
	 * will be lost.
	 */
	public void actionPerformed(ActionEvent e) {
		try {
			// get the queue and its sequence
			Queue queue = queueItemView_.getQueue();
			QueueItem[] queueSequenceList = queue.getQueueSequenceList();
			
			// copy the queue sequence
			long[] uniqueIds = new long[queueSequenceList.length];
			for (int i=0; i<queueSequenceList.length; ++i) {
				if (queue instanceof MaskQueue) {
					uniqueIds[i] = Config.getCfg().tableToUniqueId(queueSequenceList[i].getObId(), MaskQueue.class);
				} else {
					uniqueIds[i] = Config.getCfg().tableToUniqueId(queueSequenceList[i].getObId(), Queue.class);
				}
			}
			// The view's current OB ids are written back through QueueManager with sch_tmp before
			// the query restarts, so startQuery runs after this update.
			QueueManager.updateOBsSequences(queueItemView_.getAllOBsId(false),
										    queueItemView_.getQueue().getId(),
										    QueueManager.sch_tmp);
			queueItemView_.startQuery();
			
			
			// Cleared only after the reload succeeds; if an ObjectIOException is thrown earlier,
			// the order stays marked dirty.
			queueItemView_.setOrderDirtyFlag(false);
			
			
		} catch (ObjectIOException ex) {
			// A null parent centers the dialog on the screen; the error is only reported, and the
			// view keeps whatever state it reached.
			JOptionPane.showMessageDialog(null, "Error: "+ex.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
		}
		
		
	}
}
