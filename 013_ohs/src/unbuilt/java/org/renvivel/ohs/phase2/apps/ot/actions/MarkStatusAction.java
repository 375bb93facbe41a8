/*
 * Defines a Swing action labelled "Mark" for use in a menu or toolbar.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class MarkStatusAction extends AbstractAction {

	
	public MarkStatusAction() {
			super("Mark");
	}

	public void actionPerformed(ActionEvent ev) {

	}
}
