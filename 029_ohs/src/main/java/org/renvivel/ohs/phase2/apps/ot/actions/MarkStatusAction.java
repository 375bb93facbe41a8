/*
 * Defines a Swing action whose name, shown on buttons and menus, is "Mark".
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class MarkStatusAction extends AbstractAction  {


    public MarkStatusAction() {
	super("Mark");
    }


    public void actionPerformed(ActionEvent e) {

    }

}
