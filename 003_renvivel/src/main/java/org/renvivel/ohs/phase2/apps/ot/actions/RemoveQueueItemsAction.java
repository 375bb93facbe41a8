/*
 * Removes the OBs selected in a queue items view from its queue and from the view itself.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.renvivel.ohs.phase2.apps.ot.gui.QueueItemsBView;

public class RemoveQueueItemsAction extends AbstractAction
{
    private QueueItemsBView queueItemView_;
    public RemoveQueueItemsAction(QueueItemsBView queueItemView)
    {
        super("Remove");
        queueItemView_ = queueItemView;
    }

    public void actionPerformed(ActionEvent ev)
    {
        // Remove the selected OBs from both the queue and the view

        long[] selectedOBIds = queueItemView_.getView().getAllSelectedOBIds();
        // The queue and the view get the same id array, queue first, so both drop the same OBs.
        queueItemView_.getQueue().removeQueueItems(selectedOBIds);
        queueItemView_.removeOBs(selectedOBIds);
    }
}
