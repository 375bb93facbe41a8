/*
 * Maps rows of a database browser table to the unique ids of blocks. Each row gives a table id in
 * column 0 and a type code in column 1. The code "O" selects ObservationBlock, and any other code
 * selects CalibrationBlock. Config.tableToUniqueId then converts the pair into a unique id. The
 * selected rows, the single selected row and all rows are each mapped this way, and
 * selectAllObjects extends the selection over every row.
 */
package org.renvivel.ohs.apps.dbb;

import java.awt.Container;

import javax.swing.CellEditor;
import javax.swing.ListSelectionModel;

import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.ot.gui.MenuGroups;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;

/** 
 * AppsDbbView.java
 * extends the base class DbbView by the
 * getAllSelected methods, which map the
 * selected table rows to the unique ids of
 * the Blocks in the databaseBrowser
 */

public class AppsDbbView extends DbbView implements ObjectContainer {
    private MenuGroups menuGroups;

    public AppsDbbView (DbbSqlEngine engine,  MenuGroups menuGroups) {
        super(engine);
        this.menuGroups = menuGroups;
    }

    public java.awt.Container getTopLevelAncestor() {
        return summaryTable_.getTable().getTopLevelAncestor();
    }

    public Long [] getAllSelected(){
        int [] ids = getSelectedRows();
        // The result array matches the selected rows one to one: uids[i] belongs to row ids[i].
        Long [] uids = new Long[ids.length]; 
        for (int i = 0; i < ids.length; i++) {
            // Column 0 must hold an Integer and column 1 a String; a null type code makes equals
            // throw a NullPointerException.
            Integer tid = (Integer) getValueAt(ids[i],0);// tableId
            String type = (String)  getValueAt(ids[i],1);// type
            // The comparison is exact and case-sensitive, so "o" or any code other than "O" is
            // treated as a calibration block.
            if (type.equals("O")) {
                uids[i] = new Long(Config.getCfg().tableToUniqueId(tid.longValue(),
                                                                   org.renvivel.ohs.dfs.ObservationBlock.class));
            }
            else {
                uids[i] = new Long(Config.getCfg().tableToUniqueId(tid.longValue(),
                                                                   org.renvivel.ohs.dfs.CalibrationBlock.class));
            }
        }
       
        return uids;
    }

    public void selectAllObjects()
    {
        CellEditor editor = null;

        ListSelectionModel model
	    = summaryTable_.getTable().getSelectionModel();

        editor = summaryTable_.getTable().getCellEditor();
        // Ends an edit still in progress so its pending value is finished before the selection
        // changes.
        if(editor != null) editor.stopCellEditing();
	
        // The interval is inclusive: with three rows it selects indices 0 to 2.
        model.addSelectionInterval(0,summaryTable_.getModel().getRowCount()-1);
    }

    public Long getSelected(){
        int id = getSelectedRow();
        Object adapter = null;
        int tid = ((Integer) getValueAt(id,0)).intValue();
        String type = (String) getValueAt(id,1);
        Long uid = null;
        if (type.equals("O")) {
            uid =  new Long(Config.getCfg().tableToUniqueId((long) tid,
                                                            org.renvivel.ohs.dfs.ObservationBlock.class));
            
        }
        else {
            uid = new Long(Config.getCfg().tableToUniqueId((long) tid,
                                                           org.renvivel.ohs.dfs.CalibrationBlock.class));
        }
        return uid;
        
        
    }
    
    public Media getMedia(){
        return Media.DBASE;
    }
    
    public Long [] getAll(){
        // The array is sized by the table's row count, so ids[i] holds the unique id for row i.
        Long [] ids= new Long[getTable().getRows()];
        for (int i=0; i < ids.length;i++) {
            int tid = ((Integer) getValueAt(i,0)).intValue();
            String type = (String) getValueAt(i,1);
            if (type.equals("O")) {
                ids[i] = new Long(Config.getCfg().tableToUniqueId((long) tid,
                                                                  org.renvivel.ohs.dfs.ObservationBlock.class));
            }
            else {
                ids[i] = new Long(Config.getCfg().tableToUniqueId((long) tid,
                                                                  org.renvivel.ohs.dfs.CalibrationBlock.class));
            }
        }
        return ids;
    }
}
