/*
 * File-menu action labelled Quit; when triggered it delegates entirely to P2PP.askAndQuit, and the
 * frame is passed only to the superclass.
 */
package org.renvivel.ohs.p2pp.actions;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.phase2.apps.p2pp.P2PP;

/**Implements the Quit action of the File menu.
*/

public class QuitAction extends ActionSuperclass {
    public QuitAction(JFrame jf) {
	super(jf, "Quit");
    }

    public void actionPerformedImpl(ActionEvent ae) {
	P2PP.askAndQuit();
    }
}
