package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.phase2.apps.ot.wizard.OrangEngine;
import org.renvivel.ohs.phase2.apps.ot.wizard.OrangGUI;
import org.renvivel.ohs.phase2.orang.OrangModel;

/**
 * Action listener responsible for creating a timeline view from a single
 * OB observability table. The model is re-updated, validated, and used to
 * create a ObservabilityTimeline object, and the computed timeline internal
 * representation is transformed into a JFrame visualization, which is displayed
 * to the user
 * 
 *
 */
public class OrangTimelineAction extends ActionSuperclass {

	private OrangModel model;

	private OrangEngine engine;

	private OrangGUI gui;

	public OrangTimelineAction(OrangGUI frm, String name, OrangModel model,
			OrangEngine engine) {
		super(frm, name);
		this.gui = frm;
		this.model = model;
		this.engine = engine;
	}

	@Override
	public void actionPerformedImpl(ActionEvent ev) {
		// The timeline uses its own validity check, separate from the one used for computing.
		if (gui.validTimeline()) {
			// The model is refreshed from the GUI before the timeline is built, so that it matches
			// the current input.
			gui.updateModel();
			engine.showTimeline(model);
		} else {
			JOptionPane.showMessageDialog(gui,gui.getValidationString(),
				"Invalid input", JOptionPane.ERROR_MESSAGE);
		}
	}
}
