package org.renvivel.ohs.phrs.actions;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dfs.ObsRun;
import org.renvivel.ohs.persistence.PhrsObjectManager;

/**
 * Modification of property (on/off) for selected runs.
 * A subclass has to implement changeValue() only.
 * 
 */
public abstract class ModPropertyRunAction extends ActionSuperclass {

	/**
	 * Main frame
	 */
	private JFrame parentFrame_;

	/**
	 * View of runs
	 */
	private DbbView view_;

	int period_;

	/**
	 * Message shown in the confirmation dialog.
	 */
	protected String confirmMsg_ = "Confirm change of property \n for selected runs?";

	/** logging facility */
	private static Category stdlog_ = Category
			.getInstance(ModPropertyRunAction.class);
	 
	/**
	 * 
	 * @param parentFrame main application frame
	 * @param dbbView view of runs 
	 * @param iconFileName name of the icon
	 * 
	 */
	public ModPropertyRunAction(JFrame parentFrame, DbbView dbbView,
			String iconFileName) {

		super(parentFrame, iconFileName);
		parentFrame_ = parentFrame;
		view_ = dbbView;

	}

	/**
	 * Changes the property of the selected runs after confirmation.
	 * Warns the user with a dialog box and stops if no rows are selected.
	 */
	public void actionPerformedImpl(ActionEvent e) {
		
		// The run ids are read from the "RunidHide" column, so that column must be present in the
		// table before anything else runs.
		if(view_.getTable().getColIdFromName("RunidHide") == -1) {
			JOptionPane.showMessageDialog(parentFrame_,"Selected Colums-Run box \n must be selected for this operation");
		return;
			
		}

		// check if rows selected
		int[] rows = view_.getSelectedRows();

		// The selection counts as empty when it is null, has no rows, or its first row index is
		// beyond the view's row count.
		if ((rows == null) || (rows.length == 0)
				|| (rows[0] > view_.getRows())) {

			JOptionPane.showMessageDialog(parentFrame_, "No rows selected");

			return;
		}

		Cursor oldCursor = parentFrame_.getCursor();

		// set cursor to wait cursor
		parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		boolean doCoverLetters = true;

		// ask the confirmation
		int result = JOptionPane.showConfirmDialog(null, confirmMsg_,
				"Confirmation", JOptionPane.YES_NO_OPTION);

		// The id is declared outside the try so the catch can log the failing run; it is null if
		// the failure comes before the first id is read.
		Integer idMaybe = null;
		try {
			if (result == JOptionPane.YES_OPTION) {

				PhrsObjectManager objectManager = PhrsObjectManager
						.getObjectManager();

				long id = -1;

				// change and store each selected run

				for (int i = 0; i < rows.length; i++) {
					// Each row's "RunidHide" cell must hold an Integer; any other type throws into
					// the catch.
					idMaybe = (Integer) view_.getValueAt(rows[i],
							"RunidHide");
					id = (idMaybe).longValue();
					stdlog_.debug("Run id " + id);

					ObsRun obsRun = (ObsRun) objectManager
							.getBusObjNoRecursive(
									id,
									ObsRun.class);

					// Every run is stored straight after its change, so a failure partway leaves
					// the earlier runs saved; the catch then refreshes the view.
					changeValue(obsRun);
					objectManager.putBusObjNoRecursive(obsRun);
				}

				endOfAction();
			}

		} catch (Exception ex) {

			// Errors are logged and shown, and the view shows what was stored.
			stdlog_.error("ObsRun " + idMaybe + " not retrieved", ex);
			endOfAction();
			JOptionPane.showMessageDialog(parentFrame_, "Run " + idMaybe + " could not be loaded or stored.\n"
					+ "Runs processed before it may already be changed.");

		} finally {
			parentFrame_.setCursor(oldCursor);
		} // end finally
		
	}

	
	/**
	 *  Changes the property in the given run object
	 */
	protected abstract void changeValue(ObsRun obsRun);

	/**
	 * Refreshes the view.
	 */
	public void endOfAction() {
		// The query is rerun so the view shows the stored values.
		view_.fireDbbQueryStartedAction();

	}

}
