/*
 * Loads the first observing block selected in an OTDbbView from the database and shows it in an OB
 * tree view. One constructor takes the database view and requires both arguments. The other takes
 * a queue browser, whose tree view may be null. On each action the first selected id picks the
 * object's class, ObjectManager loads the object, and any tree view present is updated. Load
 * errors are announced in dialogs parented on the table.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;

import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.ot.dbb.OTDbbView;
import org.renvivel.ohs.phase2.apps.ot.gui.OBTreeView;
import org.renvivel.ohs.phase2.apps.ot.gui.OTQueueBrowserView;

/**
 * Action for displaying the first selected observing block
 * in the OB tree view.
 */

public class DisplayOBAction extends AbstractAction {
    
    private OTDbbView otDbbView_;
    
    private OBTreeView treeView_;
    
    private JTable table_;
    
    public DisplayOBAction (OTDbbView otDbbView, OBTreeView treeView) {
        
        super ("Display");
        
        // Both collaborators are required up front for an action built on a database view.
        if (otDbbView == null || treeView == null) {
            throw new IllegalArgumentException ("OtdbbView is " + otDbbView +
            " ObTreeView is " + treeView);
        }
        
        otDbbView_ = otDbbView;
        treeView_ = treeView;
        table_ = otDbbView.getJTable();
    }
    
    /**
     * On a queue browser; its tree view may be none (MaskTracker's execution sequences).
     */
    public DisplayOBAction (OTQueueBrowserView browser, OBTreeView treeView) {
        super ("Display");
        // No null checks are made here, so the browser's view must be non-null or the next line
        // fails.
        otDbbView_ = browser.getView();
        treeView_ = treeView;
        table_ = otDbbView_.getJTable();
    }
    
    public void actionPerformed(ActionEvent ev) {
        
        // When nothing is selected the action does nothing.
        long[] selectedOBsId = otDbbView_.getAllSelectedOBIds();
        
        if (selectedOBsId.length > 0) {
            
            try {
                
                CalibrationBlock cb = null;
                
                ObjectManager objMgr = ObjectManager.getObjectManager();
                // The unique id is converted to a table id only to look up the class. The unique
                // id itself is used for the load.
                Class c = otDbbView_.getClassForId(Config.getCfg().
                uniqueToTableId (selectedOBsId[0]));
                // The loaded object must be a CalibrationBlock or a subclass of it, or the cast
                // throws.
                cb = (CalibrationBlock) objMgr.getBusObj
                (Media.DBASE, selectedOBsId[0], c);
                
                // With no tree view, the object is still loaded but nothing is displayed.
                if (treeView_ != null) {
                    treeView_.updateView(cb);
                }
                
            } catch (ObjectIOException ex) {
                
                // Errors are shown in dialogs parented on the table, and the tree view keeps its
                // previous content.
                ErrorMessages.announceIOError(table_, ex);
            
            } catch (ObjectNotFoundException ex) {
                
                ErrorMessages.announceNoObject(table_, ex);
            }
        }
    }
    
}
