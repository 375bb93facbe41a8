package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.MultipleProgressDialog;
import org.renvivel.ohs.phase2.apps.ot.wizard.OrangEngine;
import org.renvivel.ohs.phase2.apps.ot.wizard.OrangGUI;
import org.renvivel.ohs.phase2.orang.OrangModel;

/**
 * Action listener attached to the Compute button, which causes the model to be
 * updated, checks the model for validity, and starts the computation of the
 * observability times for all selected objects
 * 
 *
 */
public class OrangComputeAction extends ActionSuperclass {

	private OrangModel model;

	OrangEngine engine;

	OrangGUI gui;

	private MultipleProgressDialog progressDialog;

	public OrangComputeAction(OrangGUI frm, String name, OrangModel model,
			OrangEngine engine) {
		super(frm, name);
		this.gui = frm;
		this.model = model;
		this.engine = engine;
	}

	@Override
	public void actionPerformedImpl(ActionEvent ev) {
		// Invalid input stops the action before the model is updated, and the validation text is
		// shown instead.
		if (gui.validSettings()) {
			gui.updateModel(); 
			// The computation runs only when the options changed after the model was updated,
			// which avoids repeating the same run.
			if (model.optionsChanged()) { 
				engine.computeAll(model,gui);
			} else {
				JOptionPane.showMessageDialog(gui, "No option changes. " +
						"Nothing to be computed.",
						"Nothing to compute",
						JOptionPane.INFORMATION_MESSAGE);
			}
		} else {
			JOptionPane.showMessageDialog(gui,gui.getValidationString(),
				"Invalid input", JOptionPane.ERROR_MESSAGE);
		}
	}

	public void compute() {
		engine.computeAll(model, gui);
	}
}
