/*
 * Runs the SendLetterToUsers mailing for the selected referees and, for each recipient, inserts a
 * comment card permission flag keyed by the user's table id just before that user's mail is
 * posted.
 */
package org.renvivel.ohs.phrs.actions;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.Cycle;
import org.renvivel.ohs.dfs.EsoUser;
import org.renvivel.ohs.persistence.DBdataHelper;

/**
 * this action assign designed referees the comment card permission
 */
public class SendCCNotifyToReferees extends SendLetterToUsers {

	public SendCCNotifyToReferees(Cycle cycle, JFrame parent, DbbView view,
			String name, String templateKey) {
		super(cycle, parent, view, name, templateKey);
	}

	/**
	 * A failed insert is shown and logged but does not stop the mail to this user or to the
	 * remaining users.
	 */
	protected void execOperationOnUser(EsoUser user) {
		try {

			DBdataHelper.getInstance().execUpdate(
					Phase1SelectStmt.insertCommentCardPermissionFlag(user.getTableId()));

		} catch (ObjectIOException oioe) {

			JOptionPane.showMessageDialog(view_,
					"Error cannot assign comment card role"
							+ oioe.getMessage());

			stdlog_.error(oioe);

		} // end try/catch

	}

}
