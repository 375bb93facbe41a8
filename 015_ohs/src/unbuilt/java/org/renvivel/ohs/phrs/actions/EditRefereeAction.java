/*
 * Reuses the add-referee form to edit an existing referee. update sends the data through
 * editRefData. setEntryOptions pre-fills the form from the selected referee and locks the cycle
 * choice. checkRefereeConstrain rejects an acronym already used by another user in the same cycle.
 */
package org.renvivel.ohs.phrs.actions;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.OpcReferee;
import org.renvivel.ohs.persistence.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.DBdataHelper;

/**
 * Edits referres..
 *
 */
public class EditRefereeAction  extends  AddRefereeAction {


  public EditRefereeAction(JFrame parentFrame, String actionName,
			    long orgRecId, AddUserAction updateAction) {
	
	super(parentFrame, actionName, orgRecId, updateAction);
    }

        //send referee to server
    protected boolean update(OpcReferee referee)throws ObjectIOException, ObjectNotFoundException {


	// The boolean from editRefData is returned unchanged as the result of the edit.
	boolean editflag = updateAction_.editRefData(referee);

        return editflag;
    }

  protected void setEntryOptions(JComboBox cycleOption, JTextField obslogn, JTextField utrnneed, JTextField aff_id, JTextField aff_sd,  JCheckBox allCheckBox_, JCheckBox indCheckBox_){
     OpcReferee referee = updateAction_.getSelectedReferee();
     // With no selected referee, the parent's setEntryOptions is skipped and the fields keep their
     // initial contents.
     if(referee != null){
         cycleOption.setSelectedItem(referee.getCycleLabel());
         cycleOption.setEnabled(false); //cycle cannot be changed
	 super.setEntryOptions(cycleOption, obslogn, utrnneed, aff_id, aff_sd, allCheckBox_, indCheckBox_);
     }
   }

  protected void checkRefereeConstrain(OpcReferee referee)throws ObjectIOException{
    
     // The query returns matching acronyms held by other users in the referee's cycle, so any row
     // means a clash.
     String[] acros = DBdataHelper.readStringArray(Phase1SelectStmt.selAcronymOtherUser(referee.getCycleId(), referee.getUserId(), referee.getRefereeAcronym()));
     if(acros.length > 0){
        String errMess =" The referee acronym for this cycle  must be unique.";
        JOptionPane.showMessageDialog(parentFrame_, errMess);
        // The message is shown first, then ObjectIOException is thrown so the caller sees the
        // rejection.
        throw new ObjectIOException(errMess);
      }
    
   }

}
