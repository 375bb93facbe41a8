/*
 * Limits a mask queue browser's rows to masks whose status is manufactured, pending insertion or
 * inserted. It does so by adding a fixed "in" filter on the mask status column after the inherited
 * row criteria are built. The filter is preset to all three statuses and fired at once, so the
 * where clause takes effect without user input. The widget goes into the row panel that
 * QueueItemsBView holds as a static field.
 */
package org.renvivel.ohs.phase2.apps.masktracker;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbbSelectionList;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.phase2.apps.ot.gui.OBTreeView;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueItemsBView;

/**
 * 
 * A queue browser restricted to masks that are manufactured, pending insertion or inserted
 */
public class MaskInsertedQueueBrowser extends DefaultMaskBrowser
{
	/**
	 * Apache logging
	 */
	private static Logger stdlog_ = Logger.getLogger(MaskInsertedQueueBrowser.class);

	public MaskInsertedQueueBrowser(Queue newQueue, OBTreeView tree,
			MaskExecSequence maskExecSequence, MaskQueueView mkView)
	{						
		super(newQueue, tree, maskExecSequence, mkView);
	}
	   

    /** Builds the row panel.
     * Overridden to include mandatory where chunk on the 
     * Mask Status (MASK_MANUFACTURED, PENDING_INSERTION or MASK_INSERTED).
     */
    public void buildRows() {
                               
        // The inherited row criteria are built first; the status filter is then appended to the
        // same panel.
        super.buildRows();
    	
    	DbbSqlOperator op_in = null;
    	
    	try {    
		
    		op_in = new DbbSqlOperator("in");     
    	}
    	catch(Exception e) {
    	    stdlog_.error(e);    
    	}
		
	// Mask Status  
	String label_name = "Status";
	String column_name = "mask_status";
	
	DbbSqlChunk c = new DbbSqlChunk(masks_table, 
					column_name, 
					label_name,
					op_in,
					String.class);                        
	
	// The stored values and the display strings are matched by index, so both arrays must keep the
	// same order.
	Object[] statusValues = {
	    Mask.MASK_MANUFACTURED,
	    Mask.PENDING_INSERTION,
	    Mask.MASK_INSERTED};
	
	String[] statusDispValues = {
	    Mask.getDisplayStatusValue(Mask.MASK_MANUFACTURED),
	    Mask.getDisplayStatusValue(Mask.PENDING_INSERTION),
	    Mask.getDisplayStatusValue(Mask.MASK_INSERTED)
	};
	
	DbbSelectionList status = new DbbSelectionList(label_name,
						       c,
						       statusValues,
						       statusDispValues);
		
		
	QueueItemsBView.rowPanel_.addWidget(status);
	// The preset is a parenthesised, single-quoted, comma-separated list of the three constants,
	// in the same order as statusValues.
	status.set("('"+Mask.MASK_MANUFACTURED+"'"+",'"+
		   Mask.PENDING_INSERTION+"'"+",'"+Mask.MASK_INSERTED+"'"+")");
	// Firing the action applies the preset to the query before the panel is placed in the view.
	status.fireDbbWidgetAction();
    	view_.setWherePanel(QueueItemsBView.rowPanel_,"North");
    } //buildRows
	
	
}
