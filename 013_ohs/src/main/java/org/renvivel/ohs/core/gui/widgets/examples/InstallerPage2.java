/*
 * Builds the licence page: a heading, the licence text with line wrap in a scroll pane, and Accept
 * and Don't accept radio buttons in one group. The constructor builds the panel first and then
 * passes both buttons to listenTo. isReady depends only on whether the group holds a selection.
 */
package org.renvivel.ohs.core.gui.widgets.examples;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.renvivel.ohs.core.gui.widgets.OHSButtonGroup;
import org.renvivel.ohs.core.gui.widgets.OHSWizard;
import org.renvivel.ohs.core.gui.widgets.OHSWizardPage;

public class InstallerPage2 extends OHSWizardPage {
	
	/**
	 * Groups the two radio buttons so that choosing one clears the other; isReady reads this
	 * group's selection.
	 */
	ButtonGroup acceptGroup = new OHSButtonGroup("accept");
	JRadioButton acceptButton = new JRadioButton();
	JRadioButton declineButton = new JRadioButton();
	JTextArea licenceText = new JTextArea();
	
	
	public InstallerPage2(OHSWizard wizard) {
		super(wizard);
		setLayout(new BorderLayout());
		add(createPanel(), BorderLayout.CENTER);
		// The buttons go to listenTo only after createPanel has put them in the group and the
		// layout.
		listenTo(acceptButton);
		listenTo(declineButton);
	}
	
	
	public JPanel createPanel() {
		Box vbox = Box.createVerticalBox();
		JPanel p = new JPanel();
		JLabel lab = new JLabel();
		lab.setFont(new Font("Tahoma", Font.BOLD | Font.ITALIC, 14));
		lab.setText("Step 2: licence agreement");
		vbox.add(lab);
		licenceText.setLineWrap(true);
		licenceText.setText("blah blah blah this is a licence agreement...skjhaskdjha sdkj hasdkja lkJAS lksdjha lsdkja hl");
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setViewportView(licenceText);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		vbox.add(scrollPane);
		
		Box hbox = Box.createHorizontalBox();
		// Gives each button an action command that differs from its label, Accept versus NoAccept.
		acceptButton.setActionCommand("Accept");
		acceptButton.setText("Accept");
		acceptGroup.add(acceptButton);
		hbox.add(acceptButton);
		declineButton.setActionCommand("NoAccept");
		declineButton.setText("Don't accept");
		acceptGroup.add(declineButton);
		hbox.add(declineButton);
		
		vbox.add(hbox);
		vbox.add(Box.createVerticalStrut(10));

		p.add(vbox);
		return p;
	}
	
	
	protected boolean isReady() {
		// True once either button is picked, so choosing Don't accept also counts as ready. Before
		// any choice the selection is null and this returns false.
		return acceptGroup.getSelection() != null;
	}

}
