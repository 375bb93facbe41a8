/*
 * For each selected browser row, reads the user id from the "Login" column and runs the
 * insertWotPermissionFlag update for that id. getValidRows checks the selection first, shows "No
 * rows selected" and returns null when nothing valid is selected. A failed update is logged and
 * the loop goes on with the next row, so one bad row does not stop the others.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.utilities.ObjectIOException;

public class WebRolesToReferees extends ActionSuperclass {
    
    private static final String  rcsid="$Id: WebRolesToReferees.java,v 1.4 2003/11/18 08:39:24 jdoe Exp $";
    protected static Category stdlog_ =
            Category.getInstance(WebRolesToReferees.class);
    
    
    private JFrame parentFrame_;
    protected DbbView view_;
    
    /**
     * Returns the selected indices, or null after a message when none is selected or the first
     * index is beyond the view's row count.
     */
    protected int[] getValidRows() {
        //TBD this code can be moved to common action superclass for MultiSelectActions
        int[]selectedRows = view_.getSelectedRows();
        //if nothing seleted, return without error
        if (selectedRows == null || selectedRows.length == 0 ||
                selectedRows[0] > view_.getRows()) {
            JOptionPane.showMessageDialog(parentFrame_, "No rows selected");
            selectedRows = null;
        }//if selection
        return selectedRows;
    }
    public void actionPerformedImpl(ActionEvent e) {
        
        PhrsObjectManager objectManager_=PhrsObjectManager.getObjectManager();
        int[] selectedRows = getValidRows();
        // A null result means the user was already told; nothing is changed.
        if (selectedRows == null) return;
        
        // create patterns to substitute user, login and password
        // TBD patterns could be read from propety files
        Pattern user_pat  = Pattern.compile("%user%");
        Pattern login_pat = Pattern.compile("%login%");
        Pattern pass_pat  = Pattern.compile("%passwd%");
        
        int previousRowBug = 1;
        Object previousRowId;
        HashSet refereeIds = new HashSet();
        StringBuffer ListRefNames = new StringBuffer();
        // Each selected row is handled on its own, in selection order.
        for(int i =0; i<selectedRows.length; i++){
            
            long searchDBid;
            //get the user id from the login column
            long dbId=((Integer)view_.getValueAt(selectedRows[i], "Login")).longValue();
            stdlog_.debug(" DB id "+dbId);
            //set the permission flag of the user

            
            try{
                // One update statement per user id, built by insertWotPermissionFlag.
                DBdataHelper.getInstance().execUpdate(Phase1SelectStmt.insertWotPermissionFlag(dbId));
            }catch(ObjectIOException ex){
                // The error is only logged; no dialog tells the user which rows failed.
                stdlog_.error(ex);
            }
        }
        
    }
    
    public WebRolesToReferees(JFrame parentFrame, DbbView view, String name){
        super(parentFrame, name);
        parentFrame_ = parentFrame;
        // Stores the view whose selection and "Login" cells actionPerformedImpl reads.
        view_ = view;
    }
}
