/*
 * Reuses the add-affiliation dialog to edit the affiliation selected in the user action. Saving
 * goes through editAffData, and the form is prefilled from the selection with its cycle fixed.
 */
package org.renvivel.ohs.phrs.actions;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTextField;

import org.renvivel.ohs.dfs.Affiliation;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
   This action Allows one to edit some field of the current
   affiliation form for the current user.<BR>
 */

public class EditAffiliationAction extends AddAffiliationAction {

  protected boolean update(Affiliation objEntries)
     throws ObjectIOException, ObjectNotFoundException {
    return updateAction_.editAffData(objEntries);
  }

  protected void setEntryOptions(JComboBox cycleLabel,
                               JComboBox  affType,
                                JTextField affLabel) {

    // With no affiliation selected, the fields are left as they are and the superclass prefill is
    // not called; otherwise the cycle is locked before the rest is filled.
    Affiliation objEntries = updateAction_.getSelectedAffiliation();
    if (objEntries != null) {
      cycleLabel.setSelectedItem(objEntries.getCycleLabel());
      cycleLabel.setEnabled(false);
      super.setEntryOptions(cycleLabel, affType, affLabel);
    }
  }

  public EditAffiliationAction(JFrame frame, String svcName, long userId,
                               AddUserAction updAct) {
    super(frame, svcName, userId, updAct);
  }

}
