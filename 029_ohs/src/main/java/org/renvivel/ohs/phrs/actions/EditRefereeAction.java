/*
 * Reuses the add-referee dialog to edit the referee selected in the user action. Saving calls
 * editRefData, and the form is prefilled from the selection with the cycle locked. A save is
 * refused when the acronym clashes with one held by another user in the same cycle.
 */
package org.renvivel.ohs.phrs.actions;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.OpcReferee;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
   This action Allows one to edit some field of the current
   referee form for the current user.<BR>
 */

public class EditRefereeAction extends AddRefereeAction {

  protected boolean update(OpcReferee objEntries)
     throws ObjectIOException, ObjectNotFoundException {
     return updateAction_.editRefData(objEntries);
  }

  protected void setEntryOptions(JComboBox cycleLabel,
                               JTextField firstName,
                                JTextField lastName,
                               JTextField email,
                               JTextField councilNo,
                               JCheckBox canSeeDiag,
                               JCheckBox canEditDiag) {
   
    // With no referee selected, the form is left untouched and the superclass prefill is skipped.
    OpcReferee ref= updateAction_.getSelectedReferee();
    if (ref != null) {
      cycleLabel.setSelectedItem(ref.getCycleLabel());
      cycleLabel.setEnabled(false);
      super.setEntryOptions( cycleLabel,  firstName,
                                   lastName,  email,
                                   councilNo,  canSeeDiag,
                                   canEditDiag) ;
    }
  }




 /**
  * Reads the acronyms matched by this referee's cycle id, user id and acronym. Any match shows a
  * message on the parent frame and throws ObjectIOException with the same text.
  */
 protected void checkRefereeConstrain(OpcReferee ref) throws ObjectIOException {
     DBdataHelper dbHelper = DBdataHelper.getInstance();
     String[] otherRefereeAcronyms = dbHelper.readStringArray( 
                  Phase1SelectStmt.selAcronymOtherUser(
                     ref.getCycleId(),
                     ref.getUserId(),
                     ref.getRefereeAcronym()));
    if (otherRefereeAcronyms.length > 0) {
        String txt = "The referee acronym for this cycle must be unique.";
        JOptionPane.showMessageDialog( super.parentFrame_,txt);
        throw new ObjectIOException(txt);
     }
  }

  public EditRefereeAction(JFrame frame, String svcName, long userId,
                               AddUserAction updAct) {
    super(frame, svcName, userId, updAct);
  }
}
