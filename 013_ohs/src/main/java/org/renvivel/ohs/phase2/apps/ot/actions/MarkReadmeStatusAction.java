/*
 * Defines a Swing action labelled "Readme Status" that can be placed in a menu or toolbar.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class MarkReadmeStatusAction extends AbstractAction {

	
	public MarkReadmeStatusAction() {
			super("Readme Status");
	}

	public void actionPerformed(ActionEvent ev) {

	}

}
