/*
 * Stores a detail view and a GUI object passed in at construction as package-visible fields; its
 * action handler has an empty body.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.renvivel.ohs.phase2.apps.ot.wizard.ObDetailView;
import org.renvivel.ohs.phase2.apps.ot.wizard.OrangGUI;

public class UpdateDetailAction implements ActionListener{
	ObDetailView detailView = null;
	OrangGUI orangGui = null;

	public UpdateDetailAction(ObDetailView detailView, OrangGUI orangGui) {
		this.detailView = detailView;
		this.orangGui = orangGui;
	}

	public void actionPerformed(ActionEvent e) {
		
	}
	

}
