package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.renvivel.ohs.phase2.apps.ot.gui.QueueItemsBView;

/**
 * The action fired upon pressing the "Remove" button. This removes queue items from
 * a queue.
 *
 */

public class RemoveQueueItemsAction extends AbstractAction
{
    /**
     * The view whose selection is removed and whose queue the items are taken from.
     */
    private QueueItemsBView queueItemView_ = null;

    public RemoveQueueItemsAction(QueueItemsBView queueItemView)
    {
        super("Remove");
        queueItemView_ = queueItemView;
    }

    public void actionPerformed(ActionEvent ev)
    {
        long[] selectedOBIds = queueItemView_.getSelectedOBIDs(false);
        (queueItemView_.getQueue()).removeQueueItems(selectedOBIds);
        queueItemView_.removeOBs(selectedOBIds);
    }
}
