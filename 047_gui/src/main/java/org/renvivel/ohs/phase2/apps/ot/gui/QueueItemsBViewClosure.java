/*
 * Binds a fixed index to an action listener so that each fired action marks the status at that
 * index through the popup listener's view.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class QueueItemsBViewClosure implements ActionListener
{
    /**
     * Set once at construction and passed unchanged on every action.
     */
    private final int index;

    private final QueueItemsBView.PopupListener popupListener;

    QueueItemsBViewClosure(QueueItemsBView.PopupListener popupListener, int index)
    {
        this.popupListener = popupListener;
        this.index = index;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        popupListener.view.markStatus(index);
    }
}
