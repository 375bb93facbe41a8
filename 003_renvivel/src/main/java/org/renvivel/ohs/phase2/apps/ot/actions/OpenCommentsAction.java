package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;
import java.sql.SQLException;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.ot.Persistence;
import org.renvivel.ohs.phase2.apps.ot.gui.CommentDialog;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueItemsBView;

/**
 * 
 * <p>
 * Adds comments to a group of <b>OBs</b> by marking them according to
 * the selection made by the user. 
 * </p>
 * <p>
 * It creates a dialog by means of the <code>CommentDialog</code> 
 * class and retrieves information from the <code>BusinessObject</code>. 
 * The choices, made by the user, are stored back into the <code>BusinessObject</code>
 * via <code>Persistence</code>.
 * </p>
 * 
 *
 * @see org.renvivel.ohs.phase2.apps.ot.gui.CommentDialog
 */

public class OpenCommentsAction extends AbstractAction {

	//// ATTRIBUTES
	private static Logger stdlog_ = Logger.getLogger(OpenCommentsAction.class);

	/**
	 * QueueItemsBView window instance on which to perform the action (assigned
	 * during construction).
	 */
	private QueueItemsBView queueItemView_;
	private static CommentDialog dialog_ = new CommentDialog();
	private JTable table_;

	////// THE METHODS`--------------------------------------

	/**
	 * Constructor
	 * 
	 * @param queueItemView
	 *            QueueItemsBView on which to perform the action
	 */
	public OpenCommentsAction(QueueItemsBView queueItemView) {
		super("Comment...");
		queueItemView_ = queueItemView;
		table_ = queueItemView_.getView().getJTable();

	}

	/**
	 * Creates, opens and closes a CommentDialog for the selected OBs.
	 */

	private void commentOBs() {

		// With no OB selected there is nothing to comment.
		long[] OBIDs = queueItemView_.getView().getAllSelectedOBIds();
		if (OBIDs.length == 0)
			return;

		int j = 0;
		try {
			ObjectManager objMgr = ObjectManager.getObjectManager();

			// The class is taken from the first OB, and every other OB has to be of the same class
			// or the comment is abandoned.
			Class c = queueItemView_.getView().getClassForId(
					Config.getCfg().uniqueToTableId(OBIDs[0]));
			stdlog_.debug("Class " + c);
			if (OBIDs.length>1 ){
			for (int i = 1; i < OBIDs.length; i++) {
				if (!(c.equals(Config.getCfg().getClassFromId(OBIDs[i])))) {
					String message = "The list of OB's/CB's you wish to"
							+ " comment contain \nCalibration Blocks and"
							+ " Observation Blocks \nPlease select only OB's"
							+ " or CB's ";
					JOptionPane.showMessageDialog(table_.getTopLevelAncestor(),
							message, "ERROR", JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
			}
			// The first OB is read as a CalibrationBlock, and its values fill in the dialog's
			// defaults for the whole group.
			CalibrationBlock cb = (CalibrationBlock) objMgr.getBusObj(
					Media.DBASE, OBIDs[0], c);

			// The dialog shows the label of the status code that matches the first OB's current
			// status. If no code matches, the previous label is kept.
			for (int i = 0; i < CalibrationBlock.getStatusValues().size(); i++) {
				if (CalibrationBlock.getStatusCode(i).equals(cb.getStatus())) {
					dialog_.setStatus(CalibrationBlock.markLabels[i]);
					break;
				}

			}
			// The QC grade controls are shown only for observation blocks.
			if (c.equals(ObservationBlock.class)) {
				dialog_.setQCVisible(true);
			} else {
				dialog_.setQCVisible(false);
			}
			dialog_.setObsComment(cb.getObsComments());
			dialog_.setUserComment(cb.getUserComments());
			dialog_.setInstComment(cb.getInstrumentComments());

			if (cb instanceof ObservationBlock) {
				dialog_.setQcGrade(((ObservationBlock) cb).getObsGrade());
			}

			dialog_.setVisible(true);

			// A choice of 2 means the dialog was cancelled, and in that case nothing is saved.
			int returnValue = dialog_.getUserChoice();
			if (returnValue == 2)
				return;

			Persistence persistence = Persistence.getInstance();
			// The same status, observation comment and QC grade are written to every selected OB
			// in a single call.
			persistence.commentOBs(OBIDs, dialog_.getStatus(), dialog_
					.getObsComment(), dialog_.getQcGrade());

		}

		catch (ObjectIOException ex) {
			ErrorMessages.announceIOError(table_, ex);
		} catch (ObjectNotFoundException ex) {
			ErrorMessages.announceNoObject(table_, ex);
		} catch (SQLException e) {
			String message = "Error: " + e.getMessage();

			JOptionPane.showMessageDialog(table_
					.getTopLevelAncestor(), message, "ERROR",
					JOptionPane.ERROR_MESSAGE);
			stdlog_.error(e);
		}

	}

	/**
	 * Implementation of the action (called by Swing). Launches the comment
	 * dialogue.
	 */

	public void actionPerformed(ActionEvent ev) {

		commentOBs();

	}

}
