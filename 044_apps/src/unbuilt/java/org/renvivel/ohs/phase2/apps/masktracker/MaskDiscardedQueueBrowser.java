/*
 * Extends the default mask browser so that its where panel also filters the masks table by
 * mask_status. The filter offers the manufactured and pending-discarded statuses, and both start
 * out selected.
 */
package org.renvivel.ohs.phase2.apps.masktracker;

import java.awt.BorderLayout;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.client.DbbSelectionList;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.phase2.apps.ot.gui.OBTreeView;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueItemsBView;

/**
 * generate queue browser for Mask Tracker
 */
public class MaskDiscardedQueueBrowser extends DefaultMaskBrowser {


     /**
      * Logger that records failures while the SQL operators are built in buildRows.
      */
     private static Category stdlog_ = Category.getInstance(MaskDiscardedQueueBrowser.class);



    /**
     * Constructor
     * @param queue Queue to display
     * @param view OBTreeView reference
     * @param execSeq MaskExecSequence reference to monitor update status changes
     * @param rv reference to QueueView
     */
    public MaskDiscardedQueueBrowser( Queue queue, OBTreeView view,
                                      MaskExecSequence execSeq, final MaskQueueView rv) {
        super( queue, view, execSeq, rv);
    }//constructor


    /**
     * build list of rows
     */
    public void buildRows(){

        // The base class rows are built first, and this method then adds the status filter widget
        // to the same shared row panel.
        super.buildRows();
        DbbSqlOperator sqlOp = null;
	DbbSqlOperator sqlOp1 = null;

        try {
            sqlOp = new DbbSqlOperator("in");
	    sqlOp1 = new DbbSqlOperator("=");
        } catch (Exception ee){
                // A failure here is only logged, and the chunk below is still built with whatever
                // operator value is left.
                stdlog_.error(ee);
        } // try/catch

        String tmpString="Mask status";

        // The "in" operator lets one condition on mask_status match any of the statuses chosen in
        // the list.
        DbbSqlChunk chunk = new DbbSqlChunk( masks_table,
                                             "mask_status", 
                                             tmpString,
                                             sqlOp, 
                                             String.class );

	Object[] maskStatusValues = {
	    Mask.MASK_MANUFACTURED, Mask.PENDING_DISCARDED} ; 

	String[] maskStatusNames = {
	    Mask.getDisplayStatusValue(Mask.MASK_MANUFACTURED),Mask.getDisplayStatusValue(Mask.PENDING_DISCARDED)}; 

        DbbSelectionList slist = new DbbSelectionList( tmpString, chunk, 
                                         maskStatusValues,maskStatusNames );


        // The preset value joins the two raw status values with a comma, which suits the "in"
        // operator of the chunk.
        slist.set(Mask.MASK_MANUFACTURED + "," + Mask.PENDING_DISCARDED);

        QueueItemsBView.rowPanel_.addWidget(slist);

	// Rows 0 and 1 are the two entries of maskStatusValues, so the list opens with both statuses
	// highlighted.
	slist.getList().addSelectionInterval(0,1);

        view_.setWherePanel(QueueItemsBView.rowPanel_, BorderLayout.NORTH);

    }//buildRows

}//MaskDiscardedQueueBrowser
