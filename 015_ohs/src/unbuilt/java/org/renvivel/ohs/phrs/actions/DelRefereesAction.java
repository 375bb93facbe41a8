/*
 * Deletes the referee ratings of the runs selected in the table view, then reloads the view. It
 * requires the RunidHide column and at least one selected row. After a yes/no confirmation, it
 * reads each selected row's run id and runs the delete statement built by
 * Phase1SelectStmt.delRated.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.persistence.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.utilities.DBdataHelper;

/**
 * Delete referres..
 *
 */
public class DelRefereesAction extends ActionSuperclass {

    private JFrame parentFrame_;
    private DbbView view_;
    private static Category stdlog_ = Category.getInstance(DelRefereesAction.class);
    /**  Constructor of this class  */
    public DelRefereesAction(JFrame parentFrame, DbbView view,
			   String actionName) {
	super(parentFrame, actionName);
	
	parentFrame_ = parentFrame;
	view_ = view;
    }
    public void actionPerformedImpl(ActionEvent evnt) {
//check that the Id column is included
      if(view_.getTable().getColIdFromName("RunidHide") == -1 ){    
        JOptionPane.showMessageDialog(parentFrame_, "Selected Colums-Run box \n must be selected for this operation");
	return;
      }
      int[] selIndexs = view_.getSelectedRows();
      
      // A first selected index past the row count is treated the same as no selection.
      if( selIndexs == null || selIndexs.length==0 || selIndexs[0] > view_.getRows() ){
	  JOptionPane.showMessageDialog(parentFrame_, "No rows selected");
	  return;
      }
      Cursor cursor = parentFrame_.getCursor();
      parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      
      PhrsObjectManager.getObjectManager();
      Integer runId = null;
      long id=-1;
      String message = "Confirm removal of referees from run";
      int answer = JOptionPane.showConfirmDialog(null,message, message, JOptionPane.YES_NO_OPTION);
 
     
      try{
          if(answer == JOptionPane.YES_OPTION){
             // Each run is deleted by its own statement. An exception stops the loop, leaves
             // earlier deletions in place and skips the refresh.
             for(int i=0; i<selIndexs.length; i++){
                   runId = (Integer)view_.getValueAt(selIndexs[i], "RunidHide");
		   id = runId.longValue();
		   stdlog_.debug(new StringBuffer(" id ").append(id).toString());
		   delReferees(id);
               }
      
              // The view is reloaded only after a confirmed delete in which every run succeeded.
              endOfAction();  
          }
      }
      catch(ObjectNotFoundException onf){
	  // runId still holds the id of the row whose delete failed.
	  stdlog_.error("Error: run id: "+runId.longValue(), onf);
      }
      catch(ObjectIOException oio){
	  stdlog_.error("Error: run id: "+runId.longValue(), oio);
      }
      finally{
	  // stop wait cursor
	  parentFrame_.setCursor(cursor); 
      }    
    }

   public void delReferees(long orunId)throws ObjectIOException, ObjectNotFoundException{
      DBdataHelper.execUpdate(Phase1SelectStmt.delRated(orunId));
   }
  
   public void endOfAction(){
       //refresh the view
       view_.fireDbbQueryStartedAction(); 
   }
}
