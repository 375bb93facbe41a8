/*
 * Writes a queue's current item order back to the database as its sequence, then restarts the
 * view's SQL action. OB ids are gathered in the order getQueueSequenceList returns them, so list
 * entry i becomes entry i passed to updateOBsSequences.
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

public class ReloadQueueItemsAction extends AbstractAction
{
    private QueueItemsBView queueItemView_;
    public ReloadQueueItemsAction(QueueItemsBView queueItemView)
    {
        super("Revert");
        queueItemView_ = queueItemView;
    }

    public void actionPerformed(ActionEvent ev)
    {
        try
        {
            Queue queue = queueItemView_.getQueue();
            QueueItem[] queueList = queue.getQueueSequenceList();
            long[] obList = new long[queueList.length];
            for(int i = 0; i < queueList.length; i++)
            {
                obList[i] = queueList[i].getObId();
            }
            // The ids are stored for the view's queue id under
            // DbaseHandlerQueue.TMP_SCHEDULE_ITEMS; sqlStartAction runs only if this write does
            // not throw.
            QueueManager.updateOBsSequences(obList, queueItemView_.getQueue().getId(), DbaseHandlerQueue.TMP_SCHEDULE_ITEMS);
            queueItemView_.getView().sqlStartAction();
        } catch (ObjectIOException e)
        {
            // An ObjectIOException skips sqlStartAction and shows its message in an error dialog.
            String message = "Error: " + e.getMessage();
            JOptionPane.showMessageDialog(null , message , "ERROR" , JOptionPane.ERROR_MESSAGE);
        }
    }
}
