package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closes the queue when its window is closed.
 */
class QueueViewClosure extends WindowAdapter {
    /**
     * The view whose queue is closed when its window closes.
     */
    private final QueueView view;

    QueueViewClosure(QueueView view) {
        this.view = view;
    }

    public void windowClosing(WindowEvent e) {
        // The result is ignored, so the window event proceeds whether or not the queue closed.
        view.closeQueue();
    }
}
