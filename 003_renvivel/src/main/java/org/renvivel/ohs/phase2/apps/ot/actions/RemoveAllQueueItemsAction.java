/*
 * Offers a "Remove All" action that takes every OB out of a queue browser view.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.renvivel.ohs.phase2.apps.ot.gui.OTQueueBrowserView;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueItemsBView;

public class RemoveAllQueueItemsAction extends AbstractAction
{
    private QueueItemsBView queueItemsBView_;
    public RemoveAllQueueItemsAction(QueueItemsBView queueItemsBView)
    {
        super("Remove All");
        queueItemsBView_ = queueItemsBView;
    }

    /**
     * Set only by the browser-view constructor; the other constructor leaves it null.
     */
    private OTQueueBrowserView queueBrowserView_;

    /**
     * On a queue browser: takes all its OBs out.
     */
    public RemoveAllQueueItemsAction(OTQueueBrowserView queueBrowserView)
    {
        super("Remove All");
        queueBrowserView_ = queueBrowserView;
    }

    public void actionPerformed(ActionEvent ev)
    {
        // When the action was built on a QueueItemsBView, this field is null and the action does
        // nothing.
        if (queueBrowserView_ != null)
            queueBrowserView_.removeAllOBs();
    }


}
