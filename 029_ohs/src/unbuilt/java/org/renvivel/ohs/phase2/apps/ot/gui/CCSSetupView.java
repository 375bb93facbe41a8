/*
 * Builds and immediately shows a titled Swing window of labelled text fields for setup values. The
 * window has two columns: a local section on the left, and a remote section on the right that is
 * split into a template server part and a scheduling parameters part. Each field is an instance
 * field, created once and placed by the builder method for its section. buildLayout assembles the
 * sections and the constructor packs the frame around them.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class CCSSetupView extends JFrame {
	/**
	 * Shown in this order as four label/field rows in the left column by buildOTPanel.
	 */
	private JTextField otEnvNameTF = new JTextField();
	private JTextField otProcNameTF = new JTextField();
	private JTextField otStatusTF = new JTextField();
	private JTextField otTypeTF = new JTextField();	
	
	private JTextField tsEnvNameTF = new JTextField();
	private JTextField tsProcNameTF = new JTextField();
	
	private JTextField spEnvNameTF = new JTextField();
	private JTextField spProcNameTF = new JTextField();

	/**
	 * The content must be added before pack(), because pack() sizes the frame to the preferred
	 * size of what it already holds; calling setVisible here means constructing the object also
	 * displays it.
	 */
	public CCSSetupView() {
		super("CCS Setup");
		getContentPane().add(buildLayout());
		this.pack();
		this.setVisible(true);
	}

	private JPanel buildLayout() {
		// One row and two equal-width cells: the local panel goes in the left cell and the remote
		// panel in the right.
		JPanel layoutPanel = new JPanel(new GridLayout(1, 2));
		layoutPanel.add(buildOTPanel());
		layoutPanel.add(buildVCSRemotePanel());
		return layoutPanel;
	}

	private JPanel buildOTPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		JPanel textPanel = new JPanel();
		panel.add(new JLabel("OT - LOCAL"), BorderLayout.NORTH);
		panel.add(textPanel, BorderLayout.CENTER);
		// Zero rows lets the grid grow as components are added, two per row, so each label/field
		// pair forms a row; for example, these eight adds make four rows, and swapping two adds
		// would misalign the labels.
		textPanel.setLayout(new GridLayout(0, 2));
		textPanel.add(new JLabel("EnvName"));
		textPanel.add(otEnvNameTF);
		textPanel.add(new JLabel("ProcName"));
		textPanel.add(otProcNameTF);
		textPanel.add(new JLabel("Status"));
		textPanel.add(otStatusTF);
		textPanel.add(new JLabel("Type"));
		textPanel.add(otTypeTF);
		return panel;
	}

	private JPanel buildVCSRemotePanel() {
		JPanel panel = new JPanel(new BorderLayout());
		// The two server sub-panels sit side by side in this two-column grid inside the remote
		// section.
		JPanel midPanel = new JPanel(new GridLayout(0, 2));
		panel.add(new JLabel("VCS REMOTE"), BorderLayout.NORTH);
		panel.add(midPanel, BorderLayout.CENTER);
		midPanel.add(buildTemplateServerPanel());
		midPanel.add(buildSchedulingPanel());
		return panel;
	}
	

	private JPanel buildTemplateServerPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		JPanel textPanel = new JPanel();
		panel.add(new JLabel("TEMPLATE SERVER"), BorderLayout.NORTH);
		panel.add(textPanel, BorderLayout.CENTER);
		textPanel.setLayout(new GridLayout(0, 2));
		textPanel.add(new JLabel("EnvName"));
		textPanel.add(tsEnvNameTF);
		textPanel.add(new JLabel("ProcName"));
		textPanel.add(tsProcNameTF);
		return panel;
	}

	JPanel buildSchedulingPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		JPanel textPanel = new JPanel();
		panel.add(new JLabel("SCHEDULING PARAMETERS SERVER"), BorderLayout.NORTH);
		panel.add(textPanel, BorderLayout.CENTER);
		textPanel.setLayout(new GridLayout(0, 2));
		textPanel.add(new JLabel("EnvName"));
		textPanel.add(spEnvNameTF);
		textPanel.add(new JLabel("ProcName"));
		textPanel.add(spProcNameTF);
		return panel;
	}
}
