package org.renvivel.ohs.phrs.actions;

import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.apache.log4j.Category;
import org.renvivel.ohs.dfs.EsoUser;
import org.renvivel.ohs.gui.SimpleInputDialog;
import org.renvivel.ohs.gui.models.IntListModel;
import org.renvivel.ohs.persistence.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.PhrsObjectManager;

/**
 *  Edit an already existing user, selected by its user id.
 */

public class EditUserAction extends AddUserAction {

	/**
	 * Main frame
	 */
	private JFrame parentFrame_;

	/** logging facility */
	private static Category stdlog_ = Category
			.getInstance(EditUserAction.class);

	
	/**
	 * The frame is kept here as well as passed to the superclass because getUser() needs it as the
	 * parent of its dialogs.
	 */
	public EditUserAction(JFrame parentFrame, String iconFileName) {

		super(parentFrame, iconFileName);
		parentFrame_ = parentFrame;

	}

	/**
	 * Presents a dialog to retrieve the user id if any.
	 * If no user id selected, cancelled or not found, it returns null.
	 * 
	 */
	public EsoUser getUser() throws ObjectIOException, ObjectNotFoundException {

		PhrsObjectManager om = PhrsObjectManager.getObjectManager();

		// The model and field both use 6, so the id field is six columns wide.
		IntListModel listModel = new IntListModel(6);
		JTextComponent textWdgt = new JTextField(listModel, null, 6);
		SimpleInputDialog dialog = new SimpleInputDialog(parentFrame_,
				"Enter user id", "Enter user id: ", new String[] {
						"user id:",  }, new Component[] {
						textWdgt, });
		dialog.show();

		EsoUser user = null;
		// 0: the user approved the dialog
		if (dialog.getUserChoice() == 0) {
			try {
				// Integer.decode also accepts hex and octal prefixes, so "0x1F" is read as 31.
				user = (EsoUser) om.getBusObjNoRecursive((int) Integer
						.decode(textWdgt.getText()).intValue(),
						EsoUser.class);

			} catch (ObjectNotFoundException ex) {
				// Only a missing user is reported here; any other lookup or I/O error propagates
				// to the caller.
				JOptionPane
						.showMessageDialog(
								parentFrame_,
								"User id \""
										+ textWdgt.getText()
										+ "\"not found. It should be already existing user.");
			}
		} 
		// This is null when the dialog was not approved or the id was not found.
		return user;

	}

}
