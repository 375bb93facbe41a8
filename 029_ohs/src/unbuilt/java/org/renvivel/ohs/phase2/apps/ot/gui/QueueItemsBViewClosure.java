package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards a popup menu action with its index to the owning QueueItemsBView.
 */
class QueueItemsBViewClosure implements ActionListener {
    /**
     * The popup listener whose enclosing QueueItemsBView receives the action.
     */
    private final QueueItemsBView.PopupListener listener;
    private final int index;

    QueueItemsBViewClosure(QueueItemsBView.PopupListener listener, int index) {
        this.listener = listener;
        this.index = index;
    }

    public void actionPerformed(ActionEvent e) {
        // Passes the stored menu index on, so each menu item knows which entry it stands for.
        QueueItemsBView.access$400(listener.this$0, index);
    }
}
