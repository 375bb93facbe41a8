package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.Container;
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

import org.renvivel.ohs.core.gui.models.LimitedCharsModel;
import org.renvivel.ohs.dfs.CalibrationBlock;

/**
 * Dialog to allow an observer to enter a status, a QC grade and some
 * comments on a block.
 */
public class CommentDialog extends
                                JDialog
{

	private JLabel obsCommentsLabel = new JLabel("Observer comments");

	private JLabel statusLabel = new JLabel("Status");

	private JLabel qcGradeLabel = new JLabel("QC grade");

	/**
	 * getStatus converts the selected index, not the label, so the order of markLabels decides
	 * which status code is returned.
	 */
	private JComboBox statusComboBox = new JComboBox( CalibrationBlock.markLabels );

	private JComboBox qcGradeComboBox ;

	private JTextArea obsCommentsTextField =
		new JTextArea( new LimitedCharsModel(), "", 5, 10 );

	private JButton cancelButton_ = new JButton( "Cancel" );

	private JButton okButton_ = new JButton( "OK" );

	private JPanel contentPanel = new JPanel();

	/**
	 * Starts as Cancel, so closing the dialog without either button reports Cancel.
	 */
	private int returnValue_ = JOptionPane.CANCEL_OPTION;

	/**
	 * Constructor, creates a modal dialog box without displaying it.
	 */
	public CommentDialog() {
		// Modal with no owner frame, so setVisible(true) blocks until OK or Cancel hides the
		// dialog.
		super( ( Frame ) null, "Set Observer Parameters", true );

		Vector vec = new Vector() ;
		// The blank first entry at index 0 stands for "no grade". Selecting it makes getQcGrade
		// return a single space, not null or an empty string.
		vec.addElement(new String(" ")) ;
		for (int i = 0; i < CalibrationBlock.QC_GRADE_VALUES.length; i++) {
			vec.addElement(CalibrationBlock.QC_GRADE_VALUES[i]) ;
		}
		qcGradeComboBox = new JComboBox( vec ) ;
		// Components are laid out on this local panel, which is what gets added to the dialog.
		JPanel contentPanel = new JPanel() ;
		contentPanel.setLayout( new GridBagLayout() );

		Container contentPane = contentPanel;

		// Add the text area with scroll bar
		JScrollPane scrollPane = new JScrollPane( obsCommentsTextField );

		// Layout the components onto the panel.
		GridBagAdder.add( contentPane, statusLabel, 0, 0, 2, 1, 0, 0, 2, 10 );
		GridBagAdder.add( contentPane, qcGradeLabel, 0, 1, 2, 1, 0, 0, 2, 10 );
		GridBagAdder.add( contentPane, obsCommentsLabel, 0, 2, 2, 1, 0, 0, 2, 10 );
		GridBagAdder.add( contentPane, statusComboBox, 2, 0, 2, 1, 1, 0, 2, 10 );
		GridBagAdder.add( contentPane, qcGradeComboBox, 2, 1, 2, 1, 1, 0, 2, 10 );
		GridBagAdder.add( contentPane, scrollPane, 2, 2, 2, 4, 1, 0, 1, 10 );
		GridBagAdder.add( contentPane, okButton_, 0, 10, 1, 1, 0, 0, 1, 10 );
		GridBagAdder.add(
			contentPane, cancelButton_, 3, 10, 1, 1, 0, 0, 3, GridBagConstraints.EAST );

		this.getContentPane().add( contentPanel ); ;

		// Add listeners to react to the action of the buttons.
		okButton_.addActionListener(
			new ActionListener()
		{

			public void actionPerformed( ActionEvent evt ) {
				returnValue_ = 0; // This value is equivalent to
				// javax.swing.JOptionPane.YES_OPTION
				// or JOptionPane.OK_OPTION
				setVisible( false );
			}
		} );


		cancelButton_.addActionListener(
			new ActionListener()
		{

			public void actionPerformed( ActionEvent evt ) {
				returnValue_ = 2; // This value is equivalent to
				// javax.swing.JOptionPane.CANCEL_OPTION
				setVisible( false );
			}
		} );

		// Only sizes the dialog; the caller has to show it.
		this.pack();
	}


	/**
	 * Return the value of the button that was used to close the
	 * modal dialog (0 = OK; 2 = Cancel).
	 */
	public int getUserChoice() {
		return returnValue_;
	}

	/**
	 * Only hides the grade controls; getQcGrade still returns whatever is selected.
	 */
	public void setQCVisible(boolean val){
		qcGradeLabel.setVisible(val);
		qcGradeComboBox.setVisible(val);
	}

	/**
	 * @return Returns the statusComboBox mark code
	 * String.
	 */
	public String getStatus() {
		return CalibrationBlock.getStatusCode( statusComboBox.getSelectedIndex() );
	}

	/**
	 * @return Returns the qcGrade comment String.
	 */
	public String getQcGrade() {
		return (String ) qcGradeComboBox.getSelectedItem();
	}

	/**
	 * @return Returns the observer comments String.
	 */
	public String getObsComment() {
		if(obsCommentsTextField.getText() != null)
			return obsCommentsTextField.getText() ;
		else
			return(String) " ";
	}

	/**
	 * @param status The status to select.
	 */
	public void setStatus( String status ) {
		// Selects by label text. A string that is not in markLabels leaves the current selection
		// unchanged.
		statusComboBox.setSelectedItem( status );
	}

	/**
	 * @param grade the qc grade string that needs to be set in the Combo box.
	 */
	public void  setQcGrade(String grade){

		if(grade != null && grade.length() > 0) {
			qcGradeComboBox.setSelectedItem( grade );
		} else {
			// Null or empty falls back to the blank entry at index 0.
			qcGradeComboBox.setSelectedIndex( 0 );
		}
	}

	/**
	 * @param comments The comments String to set.
	 */
	public void setObsComment( String comments ) {
		obsCommentsTextField.setText( comments );
	}
}
