/*
 * Moves programmes from one user to another after both user ids have been entered and checked.
 * actionPerformedImpl calls getUser, which shows a two-field dialog and stores the parsed ids in
 * oldUserId_ and newUserId_. It then looks up both users and queries for cycles with an
 * affiliation problem between them. Only when getUser returns true does the action run the move
 * update built from those two fields, so getUser must run first on every invocation.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.EsoUser;
import org.renvivel.ohs.gui.SimpleInputDialog;
import org.renvivel.ohs.gui.models.IntListModel;
import org.renvivel.ohs.persistence.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.utilities.DBdataHelper;

/**
 * Move programme, part of move user.
 */
public class MvUserProgAction extends ActionSuperclass {
  private static Category stdlog_ =
    Category.getInstance(MvUserProgAction.class.getName());
  private JFrame parentFrame_;

  /**
   * Constructor.
   */
  public MvUserProgAction(JFrame parentFrame, String buttonName) {
    super(parentFrame, buttonName);
    parentFrame_ = parentFrame;
  }

  /**
   * Called when the button is pressed.
   */
  public void actionPerformedImpl(ActionEvent e) {
    Cursor oldCursor = parentFrame_.getCursor();
    parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    try {
      // getUser both validates the input and fills the two id fields that the update below reads.
      boolean flag = getUser();
      if (flag==true) {
	// move the programmes from the old user to the new user
	String opdate =
	  Phase1SelectStmt.moveProposed(oldUserId_,newUserId_);
	// A single update executed through DBdataHelper; this method opens no transaction of its own.
	DBdataHelper.execUpdate(opdate);
      }

    } catch(ObjectIOException ex) {
      stdlog_.error("ObjectIOException", ex);
    } catch(ObjectNotFoundException ee) {
      stdlog_.error("ObjectNotFoundException", ee);
    } finally {
      parentFrame_.setCursor(oldCursor);
    }
  }//eof method

  public void assignProposalsToNewUser() {
  }

  /**
   * Returns false on cancel, on an unknown user, or when any problem cycle is found. It returns
   * true only when both lookups succeed and the cycle query returns an empty array.
   */
  public boolean getUser()
    throws ObjectIOException, ObjectNotFoundException {
    boolean flag = true;
    PhrsObjectManager manager = PhrsObjectManager.getObjectManager();

    JTextComponent newUserField = new JTextField(new IntListModel(6),
						 null,
						 6);
    JTextComponent oldUserField = new JTextField(new IntListModel(6),
						 null,
						 6);

    SimpleInputDialog editDialog0 = new SimpleInputDialog(parentFrame_,
							  "Assign programs to other user",
							  "Assign programs to other user",
							  new String[] {
							    "old user id:",
							    "new valid user id:",
							  },
							  new Component[] {
							    oldUserField,
							    newUserField
							    });
    editDialog0.show();

    // Choice 0 is taken as confirmation; any other choice sets the flag to false.
    if (editDialog0.getUserChoice() == 0) {
      try {
        StringBuffer problemList = new StringBuffer();
	// The field is set before the lookup, so it keeps this value even if the lookup then fails;
	// the false flag keeps it from being used.
	oldUserId_=Integer.decode(oldUserField.getText()).intValue();
	// looked up only to make sure the user exists
	EsoUser user0 = (EsoUser)manager.getBusObjNoRecursive(oldUserId_,
							      org.renvivel.ohs.dfs.EsoUser.class );

	newUserId_=Integer.decode(newUserField.getText()).intValue();
	EsoUser user =(EsoUser)manager.getBusObjNoRecursive(newUserId_,
							    org.renvivel.ohs.dfs.EsoUser.class );

	//its assumed that users are ok, cycles lables too. Now just affiliation comparison.
	int[] cyclesWithAffilProblem =
	  DBdataHelper.readIntArray(Phase1SelectStmt.selCyclesMissingUser(oldUserId_,
									  newUserId_));
	// One line is appended per problem cycle, so for example two returned cycles give two lines, a
	// non-empty list and a blocked move.
	for (int i = 0; i < cyclesWithAffilProblem.length; i++) {
	  problemList.append("affiliation for cycle ").append("\"")
	    .append("\" must be added.\n");
	}
	if (problemList.length()>0) {
          //inform the user.
          JOptionPane.showMessageDialog(parentFrame_,
                                        new StringBuffer("User id\"").
                                        append(newUserId_).
                                        append("\" missing affiliation:\n").
                                        append(problemList.toString()).
                                        toString());
          flag = false;
	}
      } catch (ObjectNotFoundException ex2) {
	// Reached if either lookup fails; the message does not say which of the two ids was missing.
	JOptionPane.showMessageDialog(parentFrame_,"User id not found.\n It should be both existing user.");
	flag = false;
      }
    } else { flag = false; }
    return flag;
  }
  /**
   * Written by getUser and read by actionPerformedImpl; the values persist between invocations
   * until the next successful parse.
   */
  int oldUserId_;
  int newUserId_;
}
