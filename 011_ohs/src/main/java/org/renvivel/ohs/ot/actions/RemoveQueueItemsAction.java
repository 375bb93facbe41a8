/*
 * Removes the OBs selected in a QueueItemsBView: the selected ids are first removed from the
 * view's Queue, then the same ids are removed from the view through removeOBs.
 */
package org.renvivel.ohs.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.renvivel.ohs.ot.gui.QueueItemsBView;

public class RemoveQueueItemsAction extends AbstractAction
	{
	private QueueItemsBView queueItemView_;

	public RemoveQueueItemsAction(final QueueItemsBView queueItemView)
		{
		super("Remove");
		queueItemView_ = queueItemView;
		}

	public void actionPerformed(ActionEvent e)
		{
		long[] obsID = queueItemView_.getSelectedOBIDs(false);
		queueItemView_.getQueue().removeQueueItems(obsID);
		queueItemView_.removeOBs(obsID);
		}
	}
