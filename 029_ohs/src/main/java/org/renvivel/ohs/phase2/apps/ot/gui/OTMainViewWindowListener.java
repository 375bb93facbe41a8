package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Disposes the main view when its window is closed.
 */
class OTMainViewWindowListener extends WindowAdapter {
    private final OTMainView mainView;

    OTMainViewWindowListener(OTMainView mainView) {
        this.mainView = mainView;
    }

    /**
     * Runs when the user asks to close the window, and disposes the main view.
     */
    public void windowClosing(WindowEvent e) {
        this.mainView.dispose();
    }

}
