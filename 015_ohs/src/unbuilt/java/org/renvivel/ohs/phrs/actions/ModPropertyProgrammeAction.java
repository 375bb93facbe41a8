package org.renvivel.ohs.phrs.actions;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.persistence.PhrsObjectManager;

/**
 * Modification of property (on/off) for various programs:
 * e.g. keyprog, ignored flag.
 * A subclass has to implement changeValue() only.
 * 
 */
public abstract class ModPropertyProgrammeAction extends ActionSuperclass {

	/**
	 * Main frame
	 */
	private JFrame parentFrame_;

	/**
	 * View of programmes
	 */
	private DbbView view_;

	/**
	 * period_ is not read or written within this class.
	 */
	int period_;

	/**
	 * Message shown in the confirmation dialog.
	 */
	protected String confirmMsg_ = "Confirm change of property \n for selected programs?";

	/** logging facility */
	private static Category stdlog_ = Category
			.getInstance(ModPropertyProgrammeAction.class);
	
	/**
	 * 
	 * @param parentFrame main application frame
	 * @param dbbView view of proposals 
	 * @param iconFileName name of the icon
	 * 
	 */
	public ModPropertyProgrammeAction(JFrame parentFrame, DbbView dbbView,
			String iconFileName) {

		super(parentFrame, iconFileName);
		parentFrame_ = parentFrame;
		view_ = dbbView;

	}

	/**
	 * Changes the property of the selected programs after confirmation.
	 * Warns the user with a dialog box and stops if no rows are selected.
	 */
	public void actionPerformedImpl(ActionEvent e) {

		// check if rows selected
		int[] rows = view_.getSelectedRows();

		// The selection counts as empty when it is null, has no rows, or its first row index is
		// beyond the view's row count.
		if ((rows == null) || (rows.length == 0)
				|| (rows[0] > view_.getRows())) {

			JOptionPane.showMessageDialog(parentFrame_, "No rows selected");

			return;
		}

		// The wait cursor is set before the confirmation dialog, so it stays shown while the
		// dialog is open.
		Cursor oldCursor = parentFrame_.getCursor();

		// set cursor to wait cursor
		parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		boolean doCoverLetters = true;

		// ask the confirmation
		int result = modProgData();

		// The id is declared outside the try so the catch can log the row that failed; it is null
		// if the failure comes before the first id is read.
		Integer idMaybe = null;
		try {

			if (result == JOptionPane.YES_OPTION) {

				PhrsObjectManager objectManager = PhrsObjectManager
						.getObjectManager();

				long id = -1;

				// change and store each selected programme

				for (int i = 0; i < rows.length; i++) {
					// Each row's "DB ID" cell must hold an Integer; any other type throws into the
					// catch.
					idMaybe = (Integer) view_.getValueAt(rows[i],
							"DB ID");
					id = (idMaybe).longValue();
					stdlog_.debug(" DB id " + id);

					ObsProgramme prop = (ObsProgramme) objectManager
							.getBusObjNoRecursive(
									id,
									ObsProgramme.class);

					// Every programme is stored straight after its change, so a failure partway
					// leaves the earlier rows saved; the catch then refreshes the view.
					changeValue(prop);
					objectManager.putBusObjNoRecursive(prop);
				}
				endOfAction();
			}

		} catch (Exception ex) {

			// Errors are logged and shown, and the view shows what was stored.
			stdlog_.error("ObsProgramme " + idMaybe + " not retrieved", ex);
			JOptionPane.showMessageDialog(parentFrame_, "ObsProgramme " + idMaybe + " could not be changed:\n" + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			endOfAction();

		} finally {
			parentFrame_.setCursor(oldCursor);
		} // end finally		
	}

	/**
	 * Asks user for a modification of data, so he can cancel the action.
	 */
	protected int modProgData() {

		// A null parent centres the dialog on the screen rather than on the main frame.
		int result = JOptionPane.showConfirmDialog(null, confirmMsg_,
				"Confirmation", JOptionPane.YES_NO_OPTION);

		return result;
	}

	/**
	 *  Changes the property in the given programme object
	 */
	protected abstract void changeValue(ObsProgramme obsProgramme);

	/**
	 * Refreshes the view.
	 */
	public void endOfAction() {
		// The query is rerun so the view shows the stored values.
		view_.fireDbbQueryStartedAction();

	}

}
