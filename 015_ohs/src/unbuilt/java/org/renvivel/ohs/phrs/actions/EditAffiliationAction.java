/*
 * Reuses the add-affiliation form to edit an existing affiliation. update sends the data through
 * editAffData instead of an insert. setEntryOptions pre-fills the form from the currently selected
 * affiliation and locks the cycle choice.
 */
package org.renvivel.ohs.phrs.actions;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTextField;

import org.renvivel.ohs.dfs.Affiliation;
import org.renvivel.ohs.persistence.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

/**
 * Edits a selected affiliation
 *
 */

public class EditAffiliationAction extends  AddAffiliationAction {
  public EditAffiliationAction(JFrame parentFrame, String actionName, 
                               long orgRecId, AddUserAction activity){
       
      super(parentFrame, actionName, orgRecId, activity);
  }

/** 
 * Send the affiliation information to the server where it will be 
 * stored in the database.<br>
 */
   protected boolean update(Affiliation affiliation)throws ObjectIOException, ObjectNotFoundException {
      // The boolean from editAffData is passed straight back to the caller.
      return updateAction_.editAffData(affiliation);
 }

  protected void setEntryOptions(JComboBox cycleOption, JComboBox agenOption, JTextField startDate){
     Affiliation affiliation = updateAction_.getSelectedAffiliation();
     // With no selected affiliation, the parent's setEntryOptions is not called, so the fields
     // keep their initial contents.
     if(affiliation != null){
       cycleOption.setSelectedItem(affiliation.getCycleLabel());
       cycleOption.setEnabled(false); //cycle cannot be changed
        super.setEntryOptions(cycleOption, agenOption, startDate);
     }
   }
  
}
