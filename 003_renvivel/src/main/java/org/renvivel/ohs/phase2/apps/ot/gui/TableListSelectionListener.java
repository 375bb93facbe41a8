/*
 * Enables a TableMenuEnable target while a table selection holds at least one row and disables it
 * otherwise, ignoring events fired while the selection is still changing.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

public class TableListSelectionListener implements ListSelectionListener {

    private final TableMenuEnable table;
    
    private static Logger stdlog_ = Logger
	.getLogger(TableListSelectionListener.class);
    
    public TableListSelectionListener(TableMenuEnable table) {
	this.table = table;
	
	stdlog_.debug("Table list listener: @@@@@@@@@@@@@@@ Constructor called");
	
    }
    
    public void valueChanged(ListSelectionEvent ev) {
	// Skipping adjusting events means a drag selection toggles the target once, when it ends.
	if (ev.getValueIsAdjusting())
	    return;
	// The cast requires registering this listener on a ListSelectionModel.
	ListSelectionModel lsm = (ListSelectionModel) ev.getSource();
	int selectedRow = lsm.getMinSelectionIndex();

	stdlog_.debug("Table list listener: Value Changed " + ev);
	
	if (!lsm.isSelectionEmpty() && (selectedRow >= 0)) {
	    table.setEnabled(true);
	} else {
	    table.setEnabled(false);
	}
    }
    
}
