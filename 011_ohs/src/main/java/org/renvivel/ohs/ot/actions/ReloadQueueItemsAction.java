/*
 * Writes all OB ids of a QueueItemsBView back for its queue through
 * QueueManager.updateOBsSequences with QueueManager.sch_tmp. It then reruns the view's query and
 * clears its order-dirty flag.
 */
package org.renvivel.ohs.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.renvivel.ohs.dbase.QueueManager;
import org.renvivel.ohs.ot.gui.QueueItemsBView;
import org.renvivel.ohs.utilities.ObjectIOException;

public class  ReloadQueueItemsAction  extends AbstractAction
	{
	private QueueItemsBView queueItemView_;

	public ReloadQueueItemsAction(final QueueItemsBView queueItemView)
		{
		super("Revert");
		queueItemView_ = queueItemView;
		}



	//
	// Implementation of the Action interface
	//

	public void actionPerformed(ActionEvent e)
		{
		try
			{
			QueueManager.updateOBsSequences(queueItemView_.getAllOBsId(false),
											queueItemView_.getQueue().getId(),
											QueueManager.sch_tmp);
			// These run only when the update succeeded; on ObjectIOException an error dialog
			// appears and the dirty flag stays as it was.
			queueItemView_.startQuery();
			queueItemView_.setOrderDirtyFlag(false);
			
			}
		catch(ObjectIOException exc)
			{
			String message = "Error: " + exc.getMessage();
			JOptionPane.showMessageDialog(null,
								message,
								"ERROR",
								JOptionPane.ERROR_MESSAGE);
			return ;
			}

		}

	}
