/*
 * Menu action that lets the user choose a cycle, reads all referees of that cycle and gives every
 * one of them the ddt role with a single update statement built from their user ids. The hourglass
 * cursor stays on while the dialog, the query and the update run, and the finally block restores
 * the saved cursor on every exit. An ObjectIOException or ObjectNotFoundException is only logged,
 * so the user then sees no confirmation and no error dialog.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.Cycle;
import org.renvivel.ohs.dfs.OpcReferee;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phrs.common.SimpleGuiUtil;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Allows to assign a ddt role to the referees of a cycle.
 */
public class AssignRefDdtRole extends ActionSuperclass {
    // main window parent frame
    private JFrame parentFrame_;

    private static final String rcsid = "$Id: AssignRefDdtRole.java,v 1.1 2004/01/15 13:21:22 ddorigo Exp $";

    private static Category stdlog_ = Category.getInstance(AssignRefDdtRole.class);

    /**
     * Constructor. Creates the action with a listener for the menu item.
     * 
     * @param parentFrame
     *      Frame (usually main GUI frame)
     * @param statusBar
     *      StatusBar
     */
    public AssignRefDdtRole(JFrame parentFrame, String statusBar) {
        super(parentFrame, statusBar);
        parentFrame_ = parentFrame;
    }

    public void actionPerformedImpl(ActionEvent e)
    {
        
        boolean doit=true;
        // Note that this operation
        // might take some time
        // so change the cursor into an hourglass
        Cursor cursor = parentFrame_.getCursor();
        // The current cursor was kept in a local variable just before this line so it can be put
        // back afterwards.
        parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            Cycle cycle = SimpleGuiUtil.getCycleViaDialog(parentFrame_, "   Apply Ddt role to cycle :");
            // A null cycle means the dialog was cancelled; the early return still passes through
            // the finally block below.
            if (cycle == null) return;
            
            StorableObject[] allRefereesArray = OpcDbaseMgr.getInstance().getObj(null, Phase1SelectStmt.wcRefereesByCycle(cycle.getCycleId()), OpcReferee.class);
            // User ids are converted to strings in query order, one per referee, since the role
            // insert statement takes a String array; user id 7 turns into "7".
            String[] userIdArray = new String[allRefereesArray.length];
            for (int i = 0; i < allRefereesArray.length; ++i) {
                OpcReferee selectedRef = (OpcReferee) allRefereesArray[i];
                long selectedUserId =  selectedRef.getUserId();
                userIdArray[i] = String.valueOf(selectedUserId);
            }
            
            DBdataHelper db = DBdataHelper.getInstance();
            db.execUpdate(Phase1SelectStmt.insertRefDdtRole(userIdArray));          
            // Only reached if execUpdate did not throw.
            JOptionPane.showMessageDialog(parentFrame_, "The referees of the cycle " + cycle.getLabel()+" have now the ddt role.");
            
        }
        catch (ObjectIOException e1){
            stdlog_.error(e1);
        }
        catch (ObjectNotFoundException e2){
            stdlog_.error(e2);
        }
        finally
        {
            parentFrame_.setCursor(cursor);
        }
    }
    
}
