package org.renvivel.ohs.phrs.actions;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.OpcReferee;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

/**
 *    This class extends the AddRefereeAction just to provide two action name, 
 *    add & edit. 
 */
public class EditRefereeAction extends AddRefereeAction {

	/**
	 * Construct the EditRefereeAction
	 */
	public EditRefereeAction(
		JFrame mainFrame,
		String dbbProgView,
		long userId,
		AddUserAction updateAction) {
		super(mainFrame, dbbProgView, userId, updateAction);
	}

	/* ----------------------Public Methods Section ---------------------*/
	/**
	 * OVERRIDING base class (AddRefereeAction) method.
	 * The method is called by the base class when user uses the close button.
	 */
	protected boolean update(OpcReferee ref)
		throws ObjectIOException, ObjectNotFoundException {
		// Updates go through editRefData of the action that launched this one, not through the add
		// path of the base class.
		return updateAction_.editRefData(ref);
	}

	/**
	 * Called from the super class to set different prompt and different constraint
	 * for add and edit referee action.
	 */
	protected void setEntryOptions(
		JComboBox cycleCmbBox,
		JTextField promptTxt,
		JTextField acroTxtField,
		JTextField firstRank,
		JTextField secondRank,
		JCheckBox chairChkBox,
		JCheckBox opcTxtField) {

		// Retrieve the selected referee
		OpcReferee ref = updateAction_.getSelectedReferee();
		// If a ref was selected show its data and the dialog
		if (ref != null) {
			// An existing referee's cycle is fixed, so it is preselected and the box is disabled.
			// With no selected referee, neither this nor the base options are applied and the
			// fields keep their defaults.
			cycleCmbBox.setSelectedItem(ref.getCycleLabel());
			cycleCmbBox.setEnabled(false);
			super.setEntryOptions(
				cycleCmbBox,
				 promptTxt,
				 acroTxtField,
				 firstRank,
				 secondRank,
				 chairChkBox,
				 opcTxtField);
		}
	}

	/**
	 * Overloads the AddRefereeAction method. This method has different 
	 * referee acronym constraint, it must differ from the acronyms of the
	 * other users in the same cycle.
	 */
	protected void checkRefereeConstrain(OpcReferee ref)
		throws ObjectIOException {
		// Check if the acronym is unique among the other users of the cycle
		if (DBdataHelper.getInstance().readStringArray(
				Phase1SelectStmt.selAcronymOtherUser(
					ref.getCycleId(),
					ref.getUserId(),
					ref.getRefereeAcronym())).length > 0) {
			// A non-empty result means another user already has this acronym in the same cycle.
			// The user is told, and the exception stops the update.
			String msg = "The referee acronym for this cycle must be unique.";
			JOptionPane.showMessageDialog(parentFrame_, msg);
			throw new ObjectIOException(msg);
		}
	}
}
