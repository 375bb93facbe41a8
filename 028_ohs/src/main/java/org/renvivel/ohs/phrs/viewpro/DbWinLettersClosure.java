/*
 * Sends a window-manager close of a DbWinLetters to its closeWindow method, so the window's own
 * closing steps run in both cases.
 */
package org.renvivel.ohs.phrs.viewpro;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the letters window from the window manager closes it as its
 * Close menu entry does.
 */
class DbWinLettersClosure extends WindowAdapter {

    private final DbWinLetters window;

    DbWinLettersClosure(DbWinLetters win) {
        window = win;
    }

    public void windowClosing(WindowEvent e) {
        window.closeWindow();
    }
}
