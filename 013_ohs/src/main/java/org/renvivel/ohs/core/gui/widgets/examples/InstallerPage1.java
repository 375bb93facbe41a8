/*
 * Builds the wizard's first page, which only shows a bold italic heading and one line of text
 * stacked in a vertical box and centred in a border layout. It has no inputs, so isReady always
 * returns true.
 */
package org.renvivel.ohs.core.gui.widgets.examples;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.renvivel.ohs.core.gui.widgets.OHSWizard;
import org.renvivel.ohs.core.gui.widgets.OHSWizardPage;

public class InstallerPage1 extends OHSWizardPage {

	public InstallerPage1(OHSWizard wizard) {
		super(wizard);
		setLayout(new BorderLayout());
		add(createPanel(), BorderLayout.CENTER);
	}
	
	/**
	 * Builds a new panel on each call. The constructor calls it once and puts the result in the
	 * centre.
	 */
	public JPanel createPanel() {
		JPanel p = new JPanel();
		Box vbox = Box.createVerticalBox();
		JLabel lab = new JLabel();
		lab.setFont(new Font("Tahoma", Font.BOLD | Font.ITALIC, 14));
		lab.setText("Step 1: presentation");
		vbox.add(lab);
		
		lab = new JLabel();
		lab.setText("This is your presetation page.");
		vbox.add(lab);

		p.add(vbox);
		return p;
	}
	
	protected boolean isReady() {
		return true;
	}

}
