/*
 * Opens a comment dialog for the observation or calibration blocks selected in a queue view, then
 * saves the user's status, comment and QC grade for all of them. The dialog is static and shared,
 * and it is filled in from the first selected block only. The save goes through Persistence for
 * every selected id. Load and database errors are shown to the user in dialogs rather than thrown.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;
import java.sql.SQLException;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.apache.log4j.Category;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.ot.Persistence;
import org.renvivel.ohs.phase2.apps.ot.gui.CommentDialog;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueItemsBView;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjectIOException;

public class OpenCommentsAction extends AbstractAction {

    private static Category stdlog_ = Category.getInstance(org.renvivel.ohs.phase2.apps.ot.actions.OpenCommentsAction.class.getName());

    private QueueItemsBView queueItemView_;
    /**
     * Shared by all instances, so any field not reset below keeps its value from the previous use;
     * for example, the status label stays as it was when no status code matches.
     */
    private static CommentDialog dialog_ = new CommentDialog();
    private JTable table_;

    public OpenCommentsAction(QueueItemsBView queueItemView){
	super("Comment...");
	queueItemView_=queueItemView;
	table_= queueItemView_.getView().getTable().getTable();
    }
    
    private void commentOBs(){
	// get the obs to comment about
	long [] ids=queueItemView_.getSelectedOBIDs(false);
	if(ids.length==0)
	    return;
	int status;
	try{
	    status=-1;
	    ObjectManager om=ObjectManager.getObjectManager();
	    // The class is taken from the first id, and every other id must resolve to the same class,
	    // because one dialog and one save call serve the whole selection.
	    Class obclass=queueItemView_.getView().getClassForId(Config.getCfg().uniqueToTableId(ids[0]));
	    stdlog_.debug("Class "+obclass);
	    //check that obs/cbs are of the same class
	    if(ids.length>1){
		for(int i=1;i<ids.length;i++){
		    if(!obclass.equals(Config.getCfg().getClassFromId(ids[i]))){
			JOptionPane.showMessageDialog(table_.getTopLevelAncestor(),"The list of OB's/CB's you wish to comment contain \nCalibration Blocks and Observation Blocks \nPlease select only OB's or CB's ","ERROR",JOptionPane.ERROR_MESSAGE);
			return;
		    }
		}
	    }
	    // Only the first block is loaded; its values fill the dialog even when several blocks are
	    // selected.
	    CalibrationBlock ob=
		(CalibrationBlock)om.getBusObj(Media.DBASE,ids[0],obclass);
	    // Set old values in dialog
	    for(int i=0;i<CalibrationBlock.getStatusValues().size();i++){
		// Finds the index whose status code equals the block's status and shows the label at the
		// same index in markLabels; for example, a status matching code 2 shows markLabels[2].
		if(CalibrationBlock.getStatusCode(i).equals(ob.getStatus())){
		    dialog_.setStatus(CalibrationBlock.markLabels[i]);
		    break;
		}
	    }
	    // Get classname 
	    Class classname=ObservationBlock.class;
	    // remove quality control button for non-OBs
	    if (obclass.equals(classname)){
		dialog_.setQCVisible(true);
	    }
	    else{
		dialog_.setQCVisible(false);
	    }
	    // Set comment in dialog
	    dialog_.setObsComment(ob.getObsComments());
	    if(ob instanceof ObservationBlock){
		// Set QC Grade in dialog
		dialog_.setQcGrade(((ObservationBlock)ob).getObsGrade()); 
	    }
	    
	    dialog_.setVisible(true);
	    // 2 means the dialog was cancelled
	    if(dialog_.getUserChoice()==2) return;
	    // Applies the dialog's values to every selected id, not only the first.
	    Persistence.getInstance().commentOBs(ids, dialog_.getStatus(),
						 dialog_.getObsComment(),
						 dialog_.getQcGrade());
	}
        catch(ObjectIOException exc){
            ErrorMessages.announceIOError(table_,exc);
	}
	catch (ObjectNotFoundException exc) {
	    ErrorMessages.announceNoObject(table_,exc);
	}
	catch (SQLException exc) {
        String errmsg = "Error: "+exc.getMessage();
        JOptionPane.showMessageDialog(
        table_.getTopLevelAncestor(),errmsg, "ERROR",
        JOptionPane.ERROR_MESSAGE);
        stdlog_.error(exc);
	}
    }

    public void actionPerformed(ActionEvent event) {
	commentOBs();
    }
}
