/*
 * Modal editor for a status, an optional QC grade and a free-text observer comment. Callers
 * preload values with the setters and show the dialog. Because it is modal, setVisible(true)
 * blocks until OK or Cancel hides it. The caller then checks getUserChoice and reads the values
 * back through the getters.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.gui.models.LimitedCharsModel;

/**
 * Class for comment dialog
 * 
 */
public class CommentDialog extends JDialog {

	private JLabel obsCommentsLabel = new JLabel("Observer comments");
	private JLabel statusLabel = new JLabel("Status");
	private JLabel qcGradeLabel = new JLabel("QC grade");
	/**
	 * Items are CalibrationBlock.markLabels, while getStatus converts the selected index through
	 * getStatusCode, so the label order must match the code order used by that method.
	 */
	private JComboBox statusComboBox = new JComboBox(
			CalibrationBlock.markLabels);
	private JComboBox qcGradeComboBox;
	private JTextArea obsCommentsTextField = new JTextArea(
			new LimitedCharsModel(), "", 5, 10);
	private JButton cancelButton_ = new JButton("Cancel");
	private JButton okButton_ = new JButton("OK");
	private JPanel contentPanel = new JPanel();
	/**
	 * Stays CANCEL_OPTION unless a button handler changes it, so closing the window without
	 * pressing a button reports the last recorded choice.
	 */
	private int returnValue_ = JOptionPane.CANCEL_OPTION;

	public CommentDialog() {
		// A null owner frame with modal set to true makes showing the dialog block the caller
		// until it is hidden.
		super((Frame) null, "Set Observer Parameters", true);
		Vector qcGrades = new Vector();
		// The blank first entry at index 0 stands for "no grade", so the real grade values start
		// at index 1.
		qcGrades.addElement(new String(" "));// Add an empty option
		for (int i = 0; i < CalibrationBlock.QC_GRADE_VALUES.length; i++) {
			qcGrades.addElement(CalibrationBlock.QC_GRADE_VALUES[i]);
		}
		qcGradeComboBox = new JComboBox(qcGrades);

		/* Initialise the form */
		JPanel form = new JPanel();
		form.setLayout(new GridBagLayout());
		JScrollPane scrollPane = new JScrollPane(obsCommentsTextField);
		GridBagAdder.add(form, statusLabel, 0, 0, 2, 1, 0, 0,
				GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER);
		GridBagAdder.add(form, qcGradeLabel, 0, 1, 2, 1, 0, 0,
				GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER);
		GridBagAdder.add(form, obsCommentsLabel, 0, 2, 2, 1, 0, 0,
				GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER);

		GridBagAdder.add(form, statusComboBox, 2, 0, 2, 1, 1, 0,
				GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER);
		GridBagAdder.add(form, qcGradeComboBox, 2, 1, 2, 1, 1, 0,
				GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER);

		GridBagAdder.add(form, scrollPane, 2, 2, 2, 4, 1, 0,
				GridBagConstraints.BOTH, GridBagConstraints.CENTER);

		GridBagAdder.add(form, okButton_, 0, 10, 1, 1, 0, 0,
				GridBagConstraints.BOTH, GridBagConstraints.CENTER);
		GridBagAdder.add(form, cancelButton_, 3, 10, 1, 1, 0, 0,
				GridBagConstraints.VERTICAL, GridBagConstraints.EAST);
		getContentPane().add(form);

		// The choice is recorded before hiding, because hiding is what releases the blocked
		// caller, which then reads returnValue_.
		okButton_.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				returnValue_ = JOptionPane.OK_OPTION;
				setVisible(false);
			}
		});
		cancelButton_.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				returnValue_ = JOptionPane.CANCEL_OPTION;
				setVisible(false);
			}
		});
		// Packing after all components are added sizes the dialog to fit the whole form.
		pack();

	}

	public int getUserChoice() {
		return returnValue_;

	}

	/**
	 * Hides the label and combo together, but getQcGrade still returns whatever is selected.
	 */
	public void setQCVisible(boolean visible) {
		qcGradeLabel.setVisible(visible);
		qcGradeComboBox.setVisible(visible);
	}

	public String getStatus() {
		return CalibrationBlock.getStatusCode(statusComboBox.getSelectedIndex());
	}

	/**
	 * Returns " " when the blank first entry is selected.
	 */
	public String getQcGrade() {
		return (String) qcGradeComboBox.getSelectedItem();
	}

	public String getObsComment() {
		if (obsCommentsTextField.getText() != null)
			return obsCommentsTextField.getText();
		else
			return " ";
	}

	/**
	 * Matches against the displayed labels, not status codes; in a non-editable combo, a value not
	 * in the list leaves the selection unchanged.
	 */
	public void setStatus(String status) {
		statusComboBox.setSelectedItem(status);
	}

	public void setQcGrade(String qcGrade) {
		// A null or empty grade selects the blank entry at index 0, so a previous selection does
		// not carry over.
		if (qcGrade != null && qcGrade.length() > 0)
			qcGradeComboBox.setSelectedItem(qcGrade);
		else
			qcGradeComboBox.setSelectedIndex(0);
	}

	public void setObsComment(String comment) {
		obsCommentsTextField.setText(comment);
	}

}
