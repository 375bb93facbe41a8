/*
 * Shows a colour chooser dialog for one chart item's perimeter colour, opening on the item's
 * current colour and writing each newly picked colour straight back to the item.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.renvivel.ohs.core.gui.widgets.SimpleInputDialog;

public class PerimeterColorEditor extends SimpleInputDialog implements
		ChangeListener {

	private static final long serialVersionUID = 1L;

	protected JColorChooser tcc;

	private ChartColorItem item_;

	public PerimeterColorEditor(ChartColorItem item, JFrame parentFrame,
			boolean modal, String title) {
		super(parentFrame, title, "", null, new Component[0]);

		setTitle(title);
		item_ = item;

		tcc = new JColorChooser(item_.getPerimeterColor());
		// Listening on the chooser's selection model makes stateChanged run on every pick, so the
		// item follows the user's choice as they browse colours.
		tcc.getSelectionModel().addChangeListener(this);
		tcc.setBorder(BorderFactory.createTitledBorder(""));
		getContentPane().add(tcc, BorderLayout.PAGE_START);
	}

	public void stateChanged(ChangeEvent e) {
		item_.setPerimeterColor(tcc.getColor());
	}

}
