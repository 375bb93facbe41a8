/*
 * Deletes the database masks behind the selected rows of a table view once the user confirms.
 * Columns 0 to 2 of each selected row are combined by Mask.combineIds into one id per row. An
 * empty selection shows an error dialog and stops there. After confirmation, the ids go to an
 * IncrementalActionAutomaton, which drives the inner IncrementalDeletion and deletes one id per
 * step.
 */
package org.renvivel.ohs.masktracker.actions;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.IncrementalAction;
import org.renvivel.ohs.apps.actions.IncrementalActionAutomaton;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.ot.gui.MenuGroups;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ObjUtils;
import org.renvivel.ohs.utilities.ObjectIOException;

public class DeleteMaskAction extends ActionSuperclass
{
 
 private static final int DELETION_THRESHOLD = 1;

 DbbView dbbView_;

 public DeleteMaskAction(DbbView dbbView)
 {
  super(dbbView, "Delete");
  dbbView_ = dbbView;
 }

 public void actionPerformedImpl(ActionEvent ev)
 {
   int selectedRows[] = dbbView_.getSelectedRows();
   // get the key number from the data model.
   
   Long ids[] = new Long[selectedRows.length];
   for(int i=0; i < selectedRows.length; i++)
   {
       // Columns 0, 1 and 2 must hold Integer values, or the casts throw ClassCastException.
       long ob_id = ((Integer) dbbView_.getValueAt(selectedRows[i], 0)).longValue();
       int ts_index = ((Integer) dbbView_.getValueAt(selectedRows[i], 1)).intValue();
       int param_index = ((Integer) dbbView_.getValueAt(selectedRows[i], 2)).intValue();
       ids[i] = new Long(Mask.combineIds(ob_id, ts_index, param_index));
   }

   // ids has one slot per selected row, so a length of zero means no rows are selected.
   if(ids.length==0)
   {
    JOptionPane.showMessageDialog(
        this.dbbView_.getTopLevelAncestor(), 
        new Object[] { 
            "There are no selected objects of this type.", 
            "Which objects should be deleted?"},
        "Nothing selected",
        JOptionPane.ERROR_MESSAGE);
    return;
   }
   // Depending on how many objects were selected,
   // make the string more specific or less specific. 
   StringBuffer sBuf = new StringBuffer();
   sBuf.append("Are you sure you want to delete ");
   // With three rows selected, for example, the prompt reads "Are you sure you want to delete all
   // 3 objects ?".
   if(ids.length > 1)
   {
    sBuf.append("all ");
    sBuf.append(ids.length);
    sBuf.append(" objects ?");
   }
   else
   {
    sBuf.append(" this mask ?");
   }
   int answer = JOptionPane.showConfirmDialog(
          this.dbbView_.getTopLevelAncestor(), 
          sBuf.toString(),         
          "Delete",
          JOptionPane.OK_CANCEL_OPTION,
          JOptionPane.QUESTION_MESSAGE,
          null);
   // The dialog offers only OK and Cancel, so the default branch is reached on OK.
   switch (answer)
   {
    case JOptionPane.CANCEL_OPTION:
    case JOptionPane.CLOSED_OPTION:
     return;
    // Building the automaton starts the deletion, and the cast requires the view's top-level
    // ancestor to be a MenuGroups.
    default:
     // confirmed : do deletion
     new IncrementalActionAutomaton(
   	    new IncrementalDeletion(Media.DBASE, Mask.class, ids), 
   	    (MenuGroups) this.dbbView_.getTopLevelAncestor(), 
   	    "Deleting...");
     break;
   }
   
  }
 
 /**
  * Each step index selects one combined id from the array built in actionPerformedImpl.
  */
 public class IncrementalDeletion implements IncrementalAction
 {
     private ObjectManager objMgr = ObjectManager.getObjectManager();     
     private Class objType_;
     private Media device_;
     private Long[] idLongs_;
     
     public IncrementalDeletion(Media device, Class objType, Long[] idLongs)
     {
      device_ = device;
      objType_ = objType;
      idLongs_ = idLongs;
     }
     
     public int getNumStepsRemaining(int currentStepNum)
     {
      return ObjUtils.howManyNotNull(idLongs_, currentStepNum);
     }

     public void startOfAction()
     {
     }
     public void endOfAction()
     {
     }
 
     public void performStep(int stepNum)
     {
      // A null entry makes its step a no-op.
      if(idLongs_[stepNum] != null) doDeletion(idLongs_[stepNum]);
     }
     
     public void doDeletion(Long id)
     {
      try
      {
    	// The combined id is turned into a unique id for the Mask table before it is deleted from
    	// the database.
    	ObjectManager.getObjectManager().deleteBusObj(
    			    Media.DBASE, 
    			    Config.getCfg().tableToUniqueId(id, Mask.class), 
    			    Mask.class);
      }
      catch(ObjectIOException ioE){} // do nothing
      catch(ObjectNotFoundException nfE){} // this should not happen
     }
 }
 
}
