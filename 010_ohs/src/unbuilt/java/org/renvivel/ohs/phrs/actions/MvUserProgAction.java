package org.renvivel.ohs.phrs.actions;

import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.core.gui.models.IntListModel;
import org.renvivel.ohs.core.gui.widgets.SimpleInputDialog;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.EsoUser;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.PhrsObjectManager;

/**
 * Action for the user managemente.
 * It remove the user and move all the proposals to other existing user
 *
 */
public class MvUserProgAction extends ActionSuperclass {

	private JFrame parentFrame_ = null;

	//id and rcs header
	private static final String rcsid = "$Id: MvUserProgAction.java,v 1.14 2004/02/17 14:31:55 jdoe Exp $";

	//std logger
	private static Category stdlog_ = Category
			.getInstance(MvUserProgAction.class);

	/**
	 * Old user that should be replaced
	 */
	int oldUserId_ = 0;
	/**
	 * new user that substitutes it
	 */
	int newUserId_ = 0;

	/**
	 * Cycles that should be automatically added to the affiliations
	 * for the new user
	 */
	String[] cyclesUserMissing_ = null;

	/**
	 * Constructor
	 * @param parentFrame
	 *            parent frame
	 * @param name
	 *            The name of the action
	 */
	public MvUserProgAction(JFrame parentFrame, String name) {
		super(parentFrame, name);

		//define parent frame
		parentFrame_ = parentFrame;

	}//constructor

	public void actionPerformedImpl(java.awt.event.ActionEvent e) {

		PhrsObjectManager om = PhrsObjectManager.getObjectManager();

		//get the cursor and show the wait one
		java.awt.Cursor cursor = parentFrame_.getCursor();

		//set the wait cursor
		parentFrame_.setCursor(java.awt.Cursor.getPredefinedCursor(
				java.awt.Cursor.WAIT_CURSOR));

		//string buffer
		StringBuffer sql = new StringBuffer();

		// The SQL for affiliations, proposal move and user deletion is built in one buffer and
		// sent in a single execUpdate call, so nothing is written unless getUser returned true.
		try {

			//init the affiliations to automatically add
			cyclesUserMissing_ = new String[0];

			//get the two users
			if (getUser()) {

				//create the automatical affiliation assginments
				for (int i = 0; i < cyclesUserMissing_.length; i++) {
					// One insert per cycle found missing for the new user; with no missing cycles
					// the array stays empty and only the move and delete are sent.
					sql.append(Phase1SelectStmt.insertCyclesMissingUser(
							cyclesUserMissing_[i],
							oldUserId_,
							newUserId_));

				}//for

				//move proposals
				sql.append(Phase1SelectStmt.moveProposed(
						oldUserId_,
						newUserId_));

				//delete user
				sql.append(Phase1SelectStmt.deleteUser(oldUserId_));

				//execute in multi update
				DBdataHelper.getInstance().execUpdate(sql.toString());

				//un-cache the two users
				om.forgetBusObj(oldUserId_, EsoUser.class);

				// Both users are dropped from the object manager cache after the update, so later
				// reads reflect the moved proposals and the deleted user.
				om.forgetBusObj(newUserId_, EsoUser.class);

			}//if

		}//try
		catch (ObjectIOException ex) {
			// An error leaves the user as before, since execUpdate is only reached after all reads
			// succeed.
			JOptionPane.showMessageDialog(parentFrame_,
					"Error :\n " + ex.getMessage());
			stdlog_.error("ObjectIOException", ex);
			return;
		}//catch
		catch (ObjectNotFoundException ex) {
			JOptionPane.showMessageDialog(parentFrame_,
					"Error :\n " + ex.getMessage());
			stdlog_.error("ObjectNotFoundException", ex);
			return;
		}//catch
		finally {
			//restore the cursor
			parentFrame_.setCursor(cursor);
		}
	}//actionPerformedImpl


	/**
	 * Gets the user from a dialog
	 * @throws ObjectIOException error in reading data
	 * @throws ObjectNotFoundException
	 * user not found
	 * @return
	 * <B>false</B> operation canceled <BR>
	 * <B>true</B> all done
	 */
	public boolean getUser()
			throws ObjectIOException, ObjectNotFoundException {

		boolean ret = false;

		PhrsObjectManager om = PhrsObjectManager.getObjectManager();

		//fields for the user ids
		JTextField oldUser = new JTextField(new IntListModel(6), null, 6);
		JTextField newUser = new JTextField(new IntListModel(6), null, 6);

		//get the user
		SimpleInputDialog d = new SimpleInputDialog(parentFrame_,
				"Assign programs to other user",
				"Assign programs to other user",
				new String[] {"old user id:", "new valid user id:"},
				new Component[] {oldUser, newUser});

		d.show();

		// Choice 0 means the dialog was accepted; any other choice returns false and nothing is
		// changed.
		if (d.getUserChoice() == 0) {

			try {

				//message for the confirmation
				StringBuffer msg = new StringBuffer();

				//get the id of the old user
				oldUserId_ = Integer.decode(oldUser.getText()).intValue();
				// Both ids are read and both users fetched before any check, so an unknown id ends
				// in the not-found message below and the method returns false.
				EsoUser oldU = (EsoUser) om.getBusObjNoRecursive(oldUserId_,
						EsoUser.class);

				//get the id of the new user
				newUserId_ = Integer.decode(newUser.getText()).intValue();
				if (newUserId_ == oldUserId_) {
					JOptionPane.showMessageDialog(parentFrame_,
							"Old and new user id should be different.");
					return false;
				}//if
				// Integer.decode also accepts hex and octal forms such as "0x1A", and a text it
				// cannot parse throws NumberFormatException, which is not caught here.
				EsoUser newU = (EsoUser) om.getBusObjNoRecursive(newUserId_,
						EsoUser.class);

				//determine if the old user was a rater or referee
				boolean refOrRat = wasRefereeOrRated(oldUserId_);

				//if no rater or referee
				if (!refOrRat) {
					//check the missing affiliations
					//get the cycle automatically to add to the new user
					cyclesUserMissing_ = DBdataHelper.getInstance()
							.readStringArray(Phase1SelectStmt
							.selCyclesMissingUser(oldUserId_, newUserId_));

					//set the message
					if (cyclesUserMissing_.length > 0) {
						// The list of missing affiliations is shown only when there is at least
						// one, ahead of the confirmation question.
						msg.append("Affiliations to be automatically added for the user \"" +
								newU.getSurnameDL() + "\": \n ");
					}//if

					//write them
					for (int i = 0; i < cyclesUserMissing_.length; i++) {
						msg.append(cyclesUserMissing_[i]);
						//newline
						msg.append("\n");
					}//for

					//confirm
					if (JOptionPane.showConfirmDialog(null,
							msg.toString() +
							"\n Sure to move all the proposals \nfrom user " +
							oldU.getSurnameDL() + "[" + oldUserId_ +
							"] to user " +
							newU.getSurnameDL() + "[" + newUserId_ +
							"] ?",
							"Confirmation", JOptionPane.YES_NO_OPTION) ==
							JOptionPane.YES_OPTION) {
						//all done
						ret = true;
					}//if

				}//if

			}//try
			//user not found
			catch (ObjectNotFoundException ex) {
				// A user that cannot be found leaves ret false, so the caller runs no update.
				JOptionPane.showMessageDialog(parentFrame_,
						"User id not found.\n It should be both existing user.");
			}//catch

		}//if

		// True only when neither user is a referee or rater and the operator answered Yes.
		return ret;

	}//getUser


	/**
	 * Gets if the user is a referee or if has rated runs
	 * or if has rated runs.
	 * It advises the use that for referee and ratings manual assist can be
	 * provided by distribute the referee to other
	 * person for each cycles.
	 * @param userId user id
	 * @throws ObjectIOException
	 * error in reading data
	 * @return
	 * <B>true</B> if the user was referee or has rated runs <BR>
	 * <B>false</B> otherwise
	 */
	protected boolean wasRefereeOrRated(long userId)
			throws ObjectIOException {

		// Referees are checked first; rated runs are only counted when the user is a referee in no
		// cycle.
		boolean ret = false;

		//get the cycles where the user is referee
		String[] referees = DBdataHelper.getInstance()
				.readStringArray(
				Phase1SelectStmt.selUserReferees(userId));

		StringBuffer msg = new StringBuffer();

		//the user is referee for some cycles
		if (referees.length > 0) {

			msg.append("User \"" + userId +
					"\" to be removed was referee with acronym:\n");
			for (int i = 0; i < referees.length; i++) {
				msg.append(referees[i]);
				msg.append("\n");
			}

			//signal error
			msg.append("before deleting user you should move the referee to new user\n");
			msg.append(" or delete the referee (if it has not rated runs) ");
			ret = true;
		}//if
		else {
			//check if the user has rated run
			int countRated = DBdataHelper.getInstance().readIntArray(
					Phase1SelectStmt.selRatedCount(userId))[0];

			//if the user has rated run
			if (countRated > 0) {

				msg.append("User \"" + userId +
						"\" to be removed has rated runs in cycles:\n");

				//get the rated referee runs
				String[] cyclesRat = DBdataHelper.getInstance()
						.readStringArray(
						Phase1SelectStmt.selRatedCycles(userId));
				for (int i = 0; i < cyclesRat.length; i++) {
					msg.append(cyclesRat[i]);
					msg.append("\n");
				}

				//signal error
				msg.append(
						"before deleting user you should create the referee for the" +
						"listed cycles.\n");
				msg.append("Then move the created referees to other user");
				ret = true;
			}

		}//else

		// A single message explains the blocking reason to the operator before false is returned
		// to the caller.
		if (ret == true)
			JOptionPane.showMessageDialog(parentFrame_, msg.toString());

		return ret;

	}//wasRefereeOrRated

}//MvUserProgAction
