package org.renvivel.ohs.phrs.actions;

import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.gui.SimpleInputDialog;

/**
 *  Action for editing the title of the selected programme.
 *  It opens the dialog-box to set the new title for the programme, and calls the function from the 
 * ModPropertyProgramme action which updates the title. 
 *  
 */

public class EditTitleProgAction extends ModPropertyProgrammeAction
{

	/**
	 *  REFERENCES TO THE CURRENT COMPONENTS OF THE GUI.
	 */
	JFrame parentFrame_ = null;

	/**
	 * Holds the last confirmed title; changeValue writes it into the programme.
	 */
	private String title_ = "";
	/**
	 *  STANDARD LOGGING CATEGORY
	 */
	private static Category stdlog_ =
		Category.getInstance(EditTitleProgAction.class);

	/**
	 *  CONSTRUCTOR
	 */
	public EditTitleProgAction(
		JFrame parentFrame,
		DbbView view,
		String label)
	{
		super(parentFrame, view, label);
		parentFrame_ = parentFrame;

	}

	/**
	 *  METHOD TO CHANGE VALUE IN THE ITEM 	
	 */
	protected void changeValue(ObsProgramme obsProgramme)
	{
		obsProgramme.setTitle(title_);

	}

	/**
	 * RETURN ONLY THE SINGLE SELECTED ROW, OR NULL IF NONE IS SELECTED
	 *
	 */
	protected int[] getValidRows()
	{
		int[] rc = null;
		int theRow = view_.getSelectedRow();

		// Row indexes run from 0; a negative index means nothing is selected. The test accepts
		// indexes up to and including getRows().
		if (!(theRow < 0 || theRow > view_.getRows()))
		{

			// Only the single selected row is returned, so the title is changed on one programme
			// at a time.
			rc = new int[1];
			rc[0] = theRow;
		}
		else
		{
			JOptionPane.showMessageDialog(parentFrame_, "No rows selected");
		}
		return rc;
	}

	/**
	 *  METHOD TO ADD DIALOG BOX FOR TAKING USER INPUT
	 * and store the title entered.
	 */
	protected int modProgDataDialog(ObsProgramme obsProgramme)
	{
		int rc = 1;
		JTextField titleField = new JTextField();
		titleField.setText(obsProgramme.getTitle());

		SimpleInputDialog dialog =
			new SimpleInputDialog(
				parentFrame_,
				"Change title",
				"New title: ",
				null,
				new Component[] { titleField });

		dialog.show();
		if (dialog.getUserChoice() == 0)
		{
			title_ = titleField.getText();
			rc = 0;

		}
		return rc;
	}

}
