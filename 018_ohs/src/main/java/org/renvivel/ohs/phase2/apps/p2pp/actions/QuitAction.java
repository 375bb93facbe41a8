/*
 * Swing action labelled "Quit" and tied to the given main frame; triggering it does no work itself
 * but hands control to the static P2PP.askAndQuit.
 */
package org.renvivel.ohs.phase2.apps.p2pp.actions;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.phase2.apps.p2pp.P2PP;

/**
 * Action class for File/Quit.
 */

public class QuitAction extends org.renvivel.ohs.apps.actions.ActionSuperclass {
    public QuitAction(JFrame mainWindow) {
        super(mainWindow, "Quit");
    }

    public void actionPerformedImpl(ActionEvent e) {
        P2PP.askAndQuit();
    }
}
