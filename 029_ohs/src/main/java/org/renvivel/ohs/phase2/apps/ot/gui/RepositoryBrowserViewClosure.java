/*
 * Window listener that, when the repository browser window is closing, logs a warning through the
 * view's shared logger and then disposes that view.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Disposes the browser when its window is closed.
 */
class RepositoryBrowserViewClosure extends WindowAdapter {
    private final RepositoryBrowserView view;

    RepositoryBrowserViewClosure(RepositoryBrowserView view) {
        this.view = view;
    }

    public void windowClosing(WindowEvent e) {
        RepositoryBrowserView.stdlog_.warn("OT browser closing");
        view.dispose();
    }
}
