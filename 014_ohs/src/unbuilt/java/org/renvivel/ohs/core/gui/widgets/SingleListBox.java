/*
 * Builds a modal dialog, titled Export, with a labelled scrolling list above Save and Cancel
 * buttons, backed by a list model the caller passes in and keeps sharing. The buttons only record
 * OK_OPTION or CANCEL_OPTION in returnValue_; closing or hiding the dialog is left to listeners
 * added through setOkAction and setCancelAction. Once the modal dialog returns, callers read
 * getValue and the selected entries.
 */
package org.renvivel.ohs.core.gui.widgets;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

/**
 * A modal dialog showing a single list of entries with OK and Cancel buttons.
 */

public class SingleListBox extends JDialog {

	private static final long serialVersionUID = 1L;
	
	
	/**
	 * Stays -1 until a button is pressed, so -1 means the dialog was closed without pressing
	 * either button.
	 */
	private int returnValue_ = -1;
	private JLabel label1_ = new JLabel();
	private JList main_ = new JList();
	private DefaultListModel mainModel_;

	private JButton ok_ = new JButton();
	private JButton cancel_ = new JButton();

	private JPanel panel_ = new JPanel();

	public SingleListBox(JFrame f, DefaultListModel mainModel) {
		super(f, "Export", true);

		mainModel_ = mainModel;
		main_.setModel(mainModel_);
		main_.setValueIsAdjusting(false);

		init();
		ok_.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				returnValue_ = JOptionPane.OK_OPTION;
			}
		});
		cancel_.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				returnValue_ = JOptionPane.CANCEL_OPTION;
			}
		});
		setContentPane(panel_);

		pack();
	}

	public DefaultListModel getMainModel() {
		return mainModel_;
	}

	public int getValue() {
		return returnValue_;
	}
	
	/****************************************************
	 * Data access Methods
	 *****************************************************/
	public void setMainModel(Vector<?> mainData) {

		// Appends to the model rather than replacing its contents, so calling it twice lists every
		// entry twice, and the shared model changes for anyone else holding it.
		for (int i = 0; i < mainData.size(); i++)
		mainModel_.addElement(mainData.elementAt(i));
		
	}
	public void setMainModel(Object[] mainData) {

		for (int i = 0; i < mainData.length; i++)
		mainModel_.addElement(mainData[i]);
		
	}
	
	/**
	 * Entries must be Strings or the cast throws ClassCastException; returns null when nothing is
	 * selected.
	 */
	public String getSelMainValue() {
		return (String)main_.getSelectedValue();
	}
	
	/**Get more than one entry*/
	public String[] getSelMainValues() {
		Object[] values = main_.getSelectedValues();		
		// The array length equals the number of selected entries, and is empty when none are
		// selected.
		String[] stringValues = new String[values.length];
		for (int i = 0; i < values.length; i++)
			stringValues[i] = (String)values[i];		
		return stringValues;
	}
	
	
	public void setCellRenderers(ListCellRenderer renderer) {
		main_.setCellRenderer(renderer);
	}

	public void setMainTitle(String title) {
		label1_.setText(title);
	}

	private void init() {
		main_.setModel(mainModel_);
		// The prototype value sets each cell's width and height from that string instead of
		// measuring every entry.
		main_.setPrototypeCellValue("mmmmMmmmmMmmmmM");

		panel_.setLayout(new BoxLayout(panel_, BoxLayout.Y_AXIS));

		JPanel listPanel = new JPanel();
		listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.Y_AXIS));
		
		JPanel buttonPanel = new JPanel();


		label1_.setText("Main list");



		JScrollPane mainScrollPane = new JScrollPane(main_, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		label1_.setHorizontalAlignment(SwingConstants.LEFT);
		// A preferred size of 450 by 110 fixes the visible list area; longer lists scroll.
		mainScrollPane.setPreferredSize(new Dimension(450, 110));


		listPanel.add(label1_);
		listPanel.add(mainScrollPane);

		panel_.add(listPanel);

		initOKCancel(buttonPanel);
		panel_.add(buttonPanel);
	}



	/********************************************
	 * 
	 * OK Cancel button handling
	 * 
	 ********************************************/

	public void setOkAction(ActionListener okAction) {
		// Adds to, rather than replaces, the listeners already on the button.
		ok_.addActionListener(okAction);
	}

	public void setCancelAction(ActionListener cancelAction) {
		cancel_.addActionListener(cancelAction);
	}

	public void setOkLabel(String okLabel) {
		ok_.setText(okLabel);
	}

	public void setCancelLabel(String cancelLabel) {
		cancel_.setText(cancelLabel);
	}

	private void initOKCancel(JPanel buttonPanel) {

		addOKButton(buttonPanel);
		addCancelButton(buttonPanel);
	}


	public void addOKButton(JPanel buttonPanel) {

		// The default OK text is Save; setOkLabel can change it after construction.
		ok_.setText("Save");
		buttonPanel.add(ok_);

	}

	public void addCancelButton(JPanel buttonPanel) {

		cancel_.setText("Cancel");
		buttonPanel.add(cancel_);
	}


}
