/*
 * Builds the installation parameters page, with a type combo box and a directory text field, each
 * in its own labelled row. Both controls are named and passed to listenTo after the panel is
 * built. isReady needs both a non-empty directory and a non-blank type.
 */
package org.renvivel.ohs.core.gui.widgets.examples;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.renvivel.ohs.core.gui.widgets.OHSWizard;
import org.renvivel.ohs.core.gui.widgets.OHSWizardPage;

public class InstallerPage3 extends OHSWizardPage {
	
	JTextField instDir = new JTextField();
	JComboBox instType = new JComboBox();
	
	
	public InstallerPage3(OHSWizard wizard) {
		super(wizard);
		setLayout(new BorderLayout());
		add(createPanel(), BorderLayout.CENTER);
		listenTo(instType);
		listenTo(instDir);
	}
	
	public JPanel createPanel() {
		JPanel p = new JPanel();
		Box vbox = Box.createVerticalBox();
		Box hbox1 = Box.createHorizontalBox();
		Box hbox2 = Box.createHorizontalBox();
		
		JLabel lab = new JLabel();
		lab.setFont(new Font("Tahoma", Font.BOLD | Font.ITALIC, 14));
		lab.setText("Step 3: installation parameters");
		vbox.add(lab);
		
		lab = new JLabel();
		lab.setText("Installation type");
		hbox1.add(lab);
		instType.setName("instType");
		// The blank first item is selected by default, so the page is not ready until Basic,
		// Custom or Full is chosen.
		instType.addItem("    ");
		instType.addItem("Basic");
		instType.addItem("Custom");
		instType.addItem("Full");

		hbox1.add(instType);
		
		lab = new JLabel();
		lab.setText("Installation directory");
		hbox2.add(lab);
		instDir.setName("instDir");
		hbox2.add(instDir);
	
		vbox.add(hbox1);
		vbox.add(hbox2);
		p.add(vbox);
		return p;
	}
	
	
	protected boolean isReady() {
		// The directory is checked by raw length, so a value of only spaces passes. The type is
		// trimmed, so the blank item fails. The cast holds because every item added is a String.
		return ((instDir.getText().length() != 0)  &&
			    (((String) instType.getSelectedItem()).trim().length() != 0));
	}

}
