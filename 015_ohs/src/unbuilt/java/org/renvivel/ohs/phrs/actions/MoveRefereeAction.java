/*
 * Reassigns a selected referee, within that referee's cycle, to another existing user chosen
 * through a dialog. When triggered, the action first asks for the target user id and looks that
 * user up. It then takes the currently selected referee from the AddUserAction it was built with,
 * counts that referee's assigned proposals and asks for confirmation. Next it checks that the
 * target user holds no referee for that cycle yet. Finally it runs two updates, moving the referee
 * and its rated entries, inside one transaction on a connection with auto-commit switched off. SQL
 * and persistence failures roll back, and the finally block restores auto-commit, releases the
 * connection and resets the cursor.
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

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.EsoUser;
import org.renvivel.ohs.dfs.OpcReferee;
import org.renvivel.ohs.dfs.SimpleStorableObject;
import org.renvivel.ohs.gui.SimpleInputDialog;
import org.renvivel.ohs.gui.models.IntListModel;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.utilities.DBdataHelper;

/**
 * MoveRefereeAction
 * An action to re-assign referee.
 */
public class MoveRefereeAction extends ActionSuperclass {
  protected JFrame parentFrame_;
  private static Category stdlog_ = Category.getInstance(MoveRefereeAction.class.getName());
  //which referee?
  AddUserAction updateAction_;
  long userId_;//users uniqueId.

  JComboBox cycleId_;
  JTextField panel_;
  JTextField opcSubpanel_;
  JTextField email_;
  JTextField refAcronym_;
  JCheckBox opcMember_;
  JCheckBox chair_;
  public MoveRefereeAction(JFrame parentFrame, String buttonName,long uniqueId,
			 AddUserAction action) {
    super(parentFrame, buttonName);
    parentFrame_ = parentFrame;
    updateAction_ = action;
    userId_ = uniqueId;
  }

  /**
   * Called when the button is pressed to move the selected referee to another user.
   */
  public void actionPerformedImpl(ActionEvent e) {
    // The old cursor is restored in the outer finally, so it is reset on every exit, including
    // exceptions not caught here.
    Cursor oldCursor = parentFrame_.getCursor();
    parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    // Declared outside the try so the catch and finally blocks can roll back, close and release
    // them.
    ResultSet rs = null;
    Connection conn = null;
    Statement s = null;
    try {
      SimpleStorableObject obj = getUser();
      // getUser returns null on cancel or when the id is unknown; then nothing else happens and no
      // connection is acquired.
      if (obj != null) {
	// The user's unique id is converted to the table id used by the referee SQL; this value
	// becomes the new owner and appears in the messages.
	long identityId = Config.getCfg().uniqueToTableId(obj.getId());
	OpcReferee referee_ = updateAction_.getSelectedReferee();
	if (referee_ != null) {
	  conn = DBdataHelper.acquireConnection();
	  // With auto-commit off, the referee move and the rated move commit or roll back together.
	  conn.setAutoCommit(false);
	  s = conn.createStatement();
          rs = s.executeQuery(Phase1SelectStmt.selCountProposals(referee_.getUserId(),  referee_.getCycleLabel()));
          // The count query is expected to return one row; no row is treated as an error and
          // thrown as ObjectIOException, which rolls back.
          if (rs.next()) {
	    int propCount = rs.getInt(1);
	    // do we really want to move it?
	    int result0 = JOptionPane.showConfirmDialog(null,
		    new StringBuffer("Referee ").append(referee_.getRefereeAcronym()).append(" has ")
                        .append(propCount).append(" proposals assigned.\n").
                        append(" Confirm move of referee from user ")
                        .append(referee_.getUserId()).append(" to user ").append(identityId).toString(),
						"Confirmation",JOptionPane.YES_OPTION);
	    // Any answer other than yes, including closing the dialog, rolls back; nothing has been
	    // written at this point.
	    if (result0!=JOptionPane.YES_OPTION) {
	      conn.rollback();
	    }
	    else {
	      //first check if not already exists.
	      rs = s.executeQuery(Phase1SelectStmt.selUserRefereeAcronym(referee_.getCycleId(),identityId));
	      stdlog_.debug("Sql statement Referee "+ "end ");
	      // A row means the target user already holds a referee acronym in this cycle; the thrown
	      // exception reaches the ObjectIOException handler, which rolls back and logs it.
	      if (rs.next()) {
		String acronym = rs.getString(1);
		String msg = new StringBuffer(" The userid ").append(identityId).
		  append(" is already the referee ").append(acronym).append(" for cycle ").
                        append(referee_.getCycleLabel()).append(".\n ").append(" Operation aborted.").toString();
		JOptionPane.showMessageDialog(parentFrame_,msg);
		throw new ObjectIOException(msg);
	      }
	      // Arguments are the old user id, the new table id and the cycle id.
	      String sqlUpd = Phase1SelectStmt.moveReferee(referee_.getUserId(),identityId,referee_.getCycleId());
	      stdlog_.debug("Sql statement Referee "+sqlUpd);
	      s.executeUpdate(sqlUpd);
	      stdlog_.debug("Sql statement Referee "+ "end2 ");
	      // changing rated.
	      sqlUpd = Phase1SelectStmt.moveRated(referee_.getUserId(),identityId,referee_.getCycleId());
	      stdlog_.debug("Sql statement Referee "+sqlUpd);
	      s.executeUpdate(sqlUpd);
	      stdlog_.debug("Sql statement Referee "+ "end3 ");
	      // Runs before commit, so if the commit throws, the handler rolls back after the referee
	      // has already been forgotten.
	      updateAction_.forgetReferee(referee_);
	      conn.commit();
	    }
          } else {
            stdlog_.error(new StringBuffer("Sql statement error: ")
                          .append(Phase1SelectStmt.
                                  selCountProposals(identityId, referee_.getCycleLabel()))
                          .toString());
            throw new ObjectIOException("No data retreived from select");
          }
	}//eoif referee_!=null
	else {//referee not selected.
	  JOptionPane.showMessageDialog(parentFrame_," The referee is not selected ");
	}
      }//eoif obj!=null
    }//eotry
    catch(SQLException ex) {
      // A failing rollback is only logged, so the original exception is still logged below.
      if (conn!= null) {
	try {
	  conn.rollback();
	}
	catch (SQLException ex2) {
	  stdlog_.error("No Rollback ", ex2);
	}
      }//eoif conn !=null
      stdlog_.error("SQLException ", ex);
    }//eocatch
    catch (ObjectIOException e1) {
      if (conn!= null) {
	try {
	  conn.rollback();
	}
	catch (SQLException ex2) {
	  stdlog_.error("No Rollback ", ex2);
	}
      }//eoif conn !=null
      stdlog_.error("ObjectIOException ", e1);
    } catch (ObjectNotFoundException e2) {
      if (conn!= null) {
	try {
	  conn.rollback();
	}
	catch (SQLException ex2) {
	  stdlog_.error("No Rollback ", ex2);
	}
      }//eoif conn !=null
      stdlog_.error("ObjectNotFoundException ", e2);
    }
    finally {
      // Restores auto-commit and closes the statement; the nested finally releases the connection
      // even if either of those throws.
      if (conn!= null) {
	try {conn.setAutoCommit(true);
	  if (s!=null) {
	    s.close();
	  }
	}
	catch (SQLException ex1) {
	  stdlog_.error("SQLException ", ex1);
	}
	finally {
	  try{
	    DBdataHelper.releaseConnection(conn);
	  }
	  catch (ObjectIOException ex2) {
	    stdlog_.error("No RELEASE connection ", ex2);
	  }
	}
      }//eoif conn !=null

      parentFrame_.setCursor(oldCursor);
    }
  }//endlocalsection

  /**
   * Returns the EsoUser for the entered id when the dialog choice is 0, or null on any other
   * choice. A lookup that throws ObjectNotFoundException shows a message and also returns null.
   * Integer.decode reads a leading 0 as octal, so "010" looks up user 8, and text that is not a
   * number throws NumberFormatException, which this method does not catch.
   */
  protected EsoUser getUser() throws ObjectIOException, ObjectNotFoundException {
    PhrsObjectManager manager = PhrsObjectManager.getObjectManager();
    JTextField userField = new JTextField(new IntListModel(6),
					  null,
					  6);
    SimpleInputDialog editDialog0 =
      new SimpleInputDialog(parentFrame_,
			    "Enter new user for selected referee",
			    "Enter user id: ",
			    new String[] {
			      "user id:"
			    },
			    new Component[] {
			      userField
			    });
    editDialog0.show();

    EsoUser user = null;
    if (editDialog0.getUserChoice() == 0) {
      try {
	user =
	  (EsoUser)manager.getBusObjNoRecursive
	  (Integer.decode(userField.getText()).intValue(),
	   org.renvivel.ohs.dfs.EsoUser.class);
      } catch (ObjectNotFoundException ex2) {
	JOptionPane.showMessageDialog(parentFrame_,
				      new StringBuffer("User id \"").
				      append(userField.getText()).
				      append("\"not found. It should be already existing user.").
				      toString());
      }
    }
    return user;
  }
  protected static final String CYCLE_COL  = "Cycle";
  protected static final String PANEL_COL  = "Panel";
  protected static final String OPCSUBPANEL_COL  = "OpcSubpanel";
  protected static final String EMAIL_COL  = "Email";
  protected static final String ACRONYM_COL  = "Acronym";
  protected static final String CHAIR_COL  = "Chair";
  protected static final String MEMBER_COL  = "Opc member";
}
