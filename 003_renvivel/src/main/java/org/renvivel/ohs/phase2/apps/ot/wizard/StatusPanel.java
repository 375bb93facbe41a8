package org.renvivel.ohs.phase2.apps.ot.wizard;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Status panel for wizard pages
 */
public class StatusPanel extends JPanel {
	private JLabel labelInfo;

	public StatusPanel() {
		setLayout(new FlowLayout(FlowLayout.LEFT));
		labelInfo = new JLabel();
		// Shown until the wizard's first setInfo call replaces it.
		labelInfo.setText("0 Observation blocks loaded");
		
		add(labelInfo);
	}
	
	/** 
	 * Sets the information label for the current wizard page.
	 * 
	 * @param info status text to display
	 */
	public void setInfo(String info) {
		// Replaces the whole text; null or empty leaves a blank label.
		labelInfo.setText(info);
		
	}

}
