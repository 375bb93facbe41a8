package org.renvivel.ohs.phrs.actions;

import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dfs.EsoUser;
import org.renvivel.ohs.gui.SimpleInputDialog;
import org.renvivel.ohs.gui.models.IntListModel;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * AN EDITING EXTENSION OF THE ADD USER ACTION
 */
public class EditUserAction extends AddUserAction
{
	/**
	 * REFERENCES TO COMPONENTS OF GUI
	 */
	private JFrame parentFrame_;
	/**
	 * The view whose selected row names the user (ViewUSR); null: the user id is asked for
	 */
	private DbbView view_;
	/**
	 * STANDARD LOGGING CATEGORY
	 */
	private static Category stdlog_ = Category.getInstance(EditUserAction.class);

	public EditUserAction(JFrame parentFrame, String label)
	{
		super(parentFrame, label);
		parentFrame_ = parentFrame;

	}

	public EditUserAction(JFrame parentFrame, DbbView view, String label)
	{
		this(parentFrame, label);
		view_ = view;
	}

	//METHODS USED TO SELECT THE EXISTING USER

	public EsoUser getUser()
		throws ObjectIOException, ObjectNotFoundException
	{
		PhrsObjectManager bom = PhrsObjectManager.getObjectManager();
		EsoUser esoUser = null;
		if (view_ != null)
		{
			// the user id is the first column of the single selected row
			int[] selRows = view_.getSelectedRows();
			if (selRows.length != 1)
			{
				JOptionPane.showMessageDialog(parentFrame_, "Please select a single row to perform "
					+ "this operation", "Bad Selection", JOptionPane.ERROR_MESSAGE);
				return null;
			}
			int userId = ((Integer) view_.getValueAt(selRows[0], 0)).intValue();
			return (EsoUser) bom.getBusObjNoRecursive(userId, EsoUser.class);
		}
		// The id field uses IntListModel(6) and is 6 columns wide.
		JTextField userIdTF = new JTextField(new IntListModel(6), null, 6);
		SimpleInputDialog dialog =
			new SimpleInputDialog(
				parentFrame_,
				"Enter user id",
				"Enter user id: ",
				new String[] { "user id:" },
				new Component[] { userIdTF });
		dialog.show();
		if (dialog.getUserChoice() == 0)
		{
			try
			{
				// Integer.decode also takes hex or octal forms such as "0x1F"; text it cannot
				// parse throws NumberFormatException, which this catch does not handle.
				esoUser =
					(EsoUser) bom.getBusObjNoRecursive(
						Integer.decode(userIdTF.getText()).intValue(),
						EsoUser.class);

			}
			catch (ObjectNotFoundException ex)
			{
				String msg =
					"User id "
						+ "\""
						+ userIdTF.getText()
						+ "\""
						+ "not found. It should be already existing user.";
				JOptionPane.showMessageDialog(parentFrame_, msg);
			}

		}
		// Null when the dialog is cancelled or the id is not found.
		return esoUser;
	}

}
