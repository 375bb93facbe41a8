package org.renvivel.ohs.phrs.actions;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dfs.EsoUser;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

/**
 *    This is the superclass for the actions of User Editing,
 *    it reads the selected user from the dbase (getUser method) and
 *    offers the writeUserToDB method that performs the export of the
 *    user data into the dbase once all the user data have been collected.
 */
public class EditUserAction extends AddUserAction {

    /* ----------------------Log Information --------------------------- */
    private static Logger stdlog_ = Logger.getLogger(EditUserAction.class);

    /** The parent frame reference */
    private JFrame parentFrame_;

    /**
     * Set only by the constructor that takes a view. With the other constructor it stays null, so
     * getUserId must then be overridden.
     */
    private DbbView view_;

    /* --------------------Constructor Section ------------------------- */
    /**
     * Construct the EditUserAction using a JFrame as a parent gui
     */
    public EditUserAction(JFrame parent, DbbView dbbView, String editUserCmdName) {
        // Call base multiple arguments constructor
        super(parent, editUserCmdName);
        parentFrame_ = parent;
        view_ = dbbView;
    }

    /**
     * Construct the EditUserAction. It is possible to pass specific parent gui
     * preserving the properties of the JFrame.
     */
    public EditUserAction(JFrame frame, String editUserCmdName) {
        // Call base multiple arguments constructor
        super(frame, editUserCmdName);
        // view_ is left null here; a subclass built through this constructor cannot use the
        // inherited getUserId.
        parentFrame_ = frame;
    }

    /**
     * This method reads the selected user from the dbase.
     *
     * @return the user, or null if no valid user was selected or found
     */
    public EsoUser getUser() throws ObjectIOException {
        long uniqueUserId = -1;
        EsoUser esoUser = null;
        // Read the user with the selected ID from the dbase
        long userId = getUserId();
        // A negative id means no usable selection; null is returned without querying the database.
        if (userId >= 0) {
            try {
                // The table id is converted to the unique id the database manager expects before
                // the lookup.
                uniqueUserId = Config.getCfg().tableToUniqueId(userId, EsoUser.class);
                esoUser = (EsoUser) OpcDbaseMgr.getInstance().getObj(uniqueUserId, EsoUser.class);
            } catch (ObjectNotFoundException ton) {
                // A missing user yields a message and a null result; an ObjectIOException still
                // propagates to the caller.
                stdlog_.error("User not found: " + ton.toString());
                JOptionPane.showMessageDialog(parentFrame_, "User ID " + userId + " not found");
            }
        }
        return esoUser;
    }

    /**
     * Retrieve the ID of the single selected user, if not one the user
     * is prompted to select a single one
     * @return -1 if was not possible to select a row or the user Id
     */
    protected long getUserId() {
        long userId = -1;

        int[] selRows = view_.getSelectedRows();
        // Exactly one row must be selected; zero or several rows give an error dialog and -1.
        if (selRows.length == 1) {
            // Column 0 must hold an Integer, otherwise the cast throws ClassCastException; the
            // value is widened to long.
            userId = ((Integer) view_.getValueAt(selRows[0], 0)).intValue();
        } else {
            JOptionPane.showMessageDialog(parentFrame_, "Please select a single row to perform " + "this operation", "Bad Selection", JOptionPane.ERROR_MESSAGE);
        }
        return userId;

    }

    /**
     * This method writes the user data to the dbase.
     *
     * @exception ObjectNotFoundException if the user is not found in the dbase.
     * @exception ObjectIOException if the dbase update fails.
     */
    protected void writeUserToDB() throws ObjectNotFoundException, ObjectIOException {

        // Writes user_ as it is now. Throws ObjectNotFoundException if the user is no longer in
        // the database.
        OpcDbaseMgr.getInstance().updateObj(user_, EsoUser.class);
    }

}
