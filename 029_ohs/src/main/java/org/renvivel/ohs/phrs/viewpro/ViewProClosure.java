/*
 * Window listener that answers a window-manager close of the ViewPro window by calling the static
 * ExitPanel.exitAction.
 */
package org.renvivel.ohs.phrs.viewpro;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import org.renvivel.ohs.phrs.common.ExitPanel;

/**
 * Closing the ViewPro window from the window manager asks the same quit
 * question as the Quit menu entry.
 */
class ViewProClosure extends WindowAdapter {

    private final ViewPro viewPro;

    ViewProClosure(ViewPro vp) {
        viewPro = vp;
    }

    public void windowClosing(WindowEvent e) {
        ExitPanel.exitAction();
    }
}
