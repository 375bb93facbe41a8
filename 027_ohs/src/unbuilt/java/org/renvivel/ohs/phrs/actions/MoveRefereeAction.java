/*
 * Moves the referee selected in updateAction_ to another user, along with that referee's ratings,
 * inside one database transaction. actionPerformedImpl first calls getUser to ask for the new
 * user's id and load that user. It then counts the proposals the referee holds in the cycle to
 * build a confirmation message, and stops if the new user is already a referee in that cycle.
 * Otherwise it runs the referee update and the ratings update and commits. Checked SQL, I/O and
 * not-found failures roll back, and the finally block restores autocommit, closes the statement,
 * releases the connection and puts back the cursor.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.core.gui.models.IntListModel;
import org.renvivel.ohs.core.gui.widgets.SimpleInputDialog;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.EsoUser;
import org.renvivel.ohs.dfs.OpcReferee;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

public class MoveRefereeAction extends ActionSuperclass {

  /**
   * CVS version tag.
   */
  private static final String rcsid = "$Id: MoveRefereeAction.java,v 1.14 2004/10/01 09:14:00 jdoe Exp $";

  /**
   * Static fields initialise in textual order, so moveRefereeActionClass is still null here and
   * the ternary stores the loaded class into it; its later declaration has no initializer, so that
   * value is kept.
   */
  private static Logger stdlog_ =
      Logger.getLogger(MoveRefereeAction.moveRefereeActionClass == null ? (MoveRefereeAction.moveRefereeActionClass = classForName(
      "org.renvivel.ohs.phrs.actions.MoveRefereeAction")) : MoveRefereeAction.moveRefereeActionClass);

  protected JFrame parentFrame_;
  JComboBox cycleId_ = null;
  JTextField panel_ = null;
  JTextField opcSubpanel_ = null;
  JTextField email_ = null;
  JTextField refAcronym_ = null;
  JCheckBox opcMember_ = null;
  JCheckBox chair_ = null;
  /**
   * Supplies the referee to move and is told to drop it from its tree once the updates have run.
   */
  AddUserAction updateAction_;
  long userId_ = 0;

  protected static final String CYCLE_COL = "Cycle";
  protected static final String PANEL_COL = "Panel";
  protected static final String OPCSUBPANEL_COL = "OpcSubpanel";
  protected static final String EMAIL_COL = "Email";
  protected static final String ACRONYM_COL = "Acronym";
  protected static final String CHAIR_COL = "Chair";
  protected static final String MEMBER_COL = "Opc member";

  //
  // SECTION constructors
  //

  /**
   * Constructor.
   *
   * @param parent the parent frame component.
   * @param label the action label.
   * @param esoUser the user id.
   * @param updateAction the action holding the selected referee.
   */
  public MoveRefereeAction(JFrame parent, String label, long esoUser,
                           AddUserAction updateAction) {
    super(parent, label);
    parentFrame_ = parent;
    updateAction_ = updateAction;
    userId_ = esoUser;

  }

  /**
   * Method required by the Action interface.
   *
   * @param evt ActionEvent
   */
  public void actionPerformedImpl(ActionEvent evt) {
    // get the cursor
    Cursor beforeCursor = parentFrame_.getCursor();
    // The wait cursor is set before the user dialog opens; the outer finally restores it on every
    // path, including the early return when no user is chosen.
    parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;

    try {

      // getUser returns null when the dialog is cancelled, the entry is blank or the id is
      // unknown; the return still passes through finally, where conn is null, so no connection is
      // released.
      EsoUser newOwner = getUser();
      if (newOwner == null) {
        return;
      }
      // The user object carries a unique id, while the SQL statements and messages use the table
      // id, so it is converted back here.
      long newOwnerId = Config.getCfg().uniqueToTableId(newOwner.getId());
      if (newOwner != null) {
        OpcReferee actualOpcRef = updateAction_.getSelectedReferee();
        if (actualOpcRef != null) {
          // get a DB connection
          conn = DBdataHelper.getInstance().acquireConnection();
          // set autocommit off
          conn.setAutoCommit(false);
          stmt = conn.createStatement();

          //
          // count the ongoing prop. for this referee

          ResultSet rsPropCount = stmt.executeQuery(Phase1SelectStmt.
              selCountProposals
              (actualOpcRef.getUserId(), actualOpcRef.getCycleLabel()));
          // An empty count result is treated as an error; the ObjectIOException is caught below,
          // which rolls back and logs it.
          if (! (rsPropCount.next())) {
            stdlog_.error(
                "Sql statement error: " +
                Phase1SelectStmt.selCountProposals
                (actualOpcRef.getUserId(), actualOpcRef.getCycleLabel()));
            throw new ObjectIOException("No data retreived from select");
          }
          int propCount = rsPropCount.getInt(1);
          String alertMsg = "Referee " + actualOpcRef.getRefereeAcronym() +
              " has " + propCount + " proposals assigned.\n" +
              " Confirm move of referee from user " +
              actualOpcRef.getUserId() + " to user " + newOwnerId;
          // showConfirmDialog returns 0 for YES; NO or closing the dialog takes the else branch
          // and rolls back.
          if (JOptionPane.showConfirmDialog(null,
                                            alertMsg,
                                            "Confirmation",
                                            JOptionPane.YES_NO_OPTION) == 0) {
            // OK . Do it
            //
            // check if the new referee is already the referee for the same period
            ResultSet rsNewRefAlready = stmt.executeQuery(Phase1SelectStmt.
                selUserRefereeAcronym(actualOpcRef.getCycleId(), newOwnerId));
            stdlog_.debug("Sql statement Referee end ");
            // A row here means the new user already holds a referee acronym in that cycle; the
            // message is shown, then the throw sends control to the rollback handler.
            if (rsNewRefAlready.next()) {
              String sAcrImpoCycle = rsNewRefAlready.getString(1);
              String msgError = " The userid " + newOwnerId +
                  " is already the referee " + sAcrImpoCycle +
                  " for cycle " + actualOpcRef.getCycleLabel() + "." +
                  "\n " +
                  " Operation aborted.";
              JOptionPane.showMessageDialog(parentFrame_, msgError);
              throw new ObjectIOException(msgError);

            }
            // update the referee
            String updStrRef = Phase1SelectStmt.moveReferee(actualOpcRef.
                getUserId(), newOwnerId,
                actualOpcRef.getCycleId());

            stdlog_.debug("Sql statement Referee " + updStrRef);
            // The referee row is moved first and its ratings second, both through the same
            // statement and transaction.
            int count = stmt.executeUpdate(updStrRef);
            stdlog_.debug("Sql statement Referee end2 ");
            // move the associated ratings of this referee.
            updStrRef = Phase1SelectStmt.moveRatedAll(actualOpcRef.getUserId(),
                newOwnerId,
                actualOpcRef.getCycleId());

            stdlog_.debug("Sql statement Referee " + updStrRef);
            count = stmt.executeUpdate(updStrRef);
            stdlog_.debug("Sql statement Referee end3 ");
            // then remove the referee from the tree
            updateAction_.forgetReferee(actualOpcRef);
            conn.commit();
          }
          else {
            conn.rollback();
          }
        }
        else {
          // say that you need to select the referee
          JOptionPane.showMessageDialog(parentFrame_, " The referee is not selected ");
        }
      }
    }
    catch (SQLException ex) {
      // Each of the three handlers rolls back and logs; a rollback failure is logged only, and
      // exceptions of other types are not caught here.
      if (conn != null) {
        try {
          conn.rollback();
        }
        catch (SQLException ex1) {
          stdlog_.error("No Rollback ", ex1);
        }
      }
      stdlog_.error("SQLException ", ex);
    }
    catch (ObjectIOException ex) {
      if (conn != null) {
        try {
          conn.rollback();
        }
        catch (SQLException ex1) {
          stdlog_.error("No Rollback ", ex1);
        }
      }
      stdlog_.error("ObjectIOException ", ex);
    }
    catch (ObjectNotFoundException ex) {
      if (conn != null) {
        try {
          conn.rollback();
        }
        catch (SQLException ex1) {
          stdlog_.error("No Rollback ", ex1);
        }
      }
      stdlog_.error("ObjectNotFoundException ", ex);
    }
    finally {
      if (conn != null) {
        try {
          // Autocommit is restored before release so the connection goes back in its default mode.
          conn.setAutoCommit(true);
          if (stmt != null) {
            stmt.close();
          }
        }
        catch (SQLException ex) {
          stdlog_.error("SQLException ", ex);
        }
        finally {
          // The nested finally releases the connection even when restoring autocommit or closing
          // the statement throws.
          try {
            DBdataHelper.getInstance().releaseConnection(conn);
          }
          catch (ObjectIOException ex1) {
            stdlog_.error("No RELEASE connection ", ex1);
          }
        }
      }
      // set the original cursor
      parentFrame_.setCursor(beforeCursor);
    }
  }

  /**
   * Asks for the new user id and reads that user.
   *
   * @return the selected user, or null if none was chosen.
   */

  protected EsoUser getUser() throws ObjectIOException, ObjectNotFoundException {
    JTextField acroOfUser = new JTextField(new IntListModel(6), null, 6);
    SimpleInputDialog dialog = new SimpleInputDialog(parentFrame_,
        "Enter new user for selected referee",
        "Enter user id: ", new String[] {"user id:"}, new Component[] {acroOfUser});
    dialog.show();
    EsoUser selUser = null;
    // Only choice 0 from the dialog reads the field; any other choice returns null.
    if (dialog.getUserChoice() == 0) {
      try {
        final String acronymS = acroOfUser.getText();
        // A blank or empty entry returns null without a lookup, which makes the caller stop
        // quietly.
        if ( (acronymS == null) || acronymS.trim().equals("")) {
          return selUser;
        }
        int idUser = Integer.parseInt(acroOfUser.getText());
        // The typed number is a table id; tableToUniqueId turns it into the unique id that getObj
        // needs to load the EsoUser.
        selUser = (EsoUser)OpcDbaseMgr.getInstance().getObj(Config.getCfg()
            .tableToUniqueId(idUser,EsoUser.class) ,EsoUser.class);
      }
      // an unknown user id shows an error message.
      catch (ObjectNotFoundException e) {
        // An unknown id shows an error and leaves selUser null, so the caller stops as if nothing
        // had been entered.
        JOptionPane.showMessageDialog(parentFrame_, acroOfUser.getText() + " is not a valid User ID");
      }
    }
    return selUser;
  }

  /**
   * Loads the class with the given name.
   */
  static Class classForName(String className) {
    // A ClassNotFoundException is rethrown as NoClassDefFoundError, an Error, so a failure while
    // the static logger is being set up stops the class from loading.
    try {
      return (Class.forName(className));
    }
    catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

  // static variables

  static Class moveRefereeActionClass;
}
