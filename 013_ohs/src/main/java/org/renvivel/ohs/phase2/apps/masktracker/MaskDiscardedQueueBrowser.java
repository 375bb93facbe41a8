/*
 * Mask browser that adds a mask-status filter with three choices after the parent's rows:
 * manufactured, pending discarded and discarded. Only the first two are preselected, so discarded
 * masks appear only when the user adds that choice. The filter goes into the static
 * QueueItemsBView.rowPanel_, and that panel is then placed at the top of the view.
 */
package org.renvivel.ohs.phase2.apps.masktracker;

import java.awt.BorderLayout;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbbSelectionList;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.phase2.apps.ot.gui.OBTreeView;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueItemsBView;

/**
 ** Mask browser filtering the masks by their discarding status.
 */
public class MaskDiscardedQueueBrowser extends DefaultMaskBrowser
{
    private static Logger stdlog_ = Logger.getLogger(MaskDiscardedQueueBrowser.class);

    public MaskDiscardedQueueBrowser(Queue        newQueue,
                              OBTreeView maskQueueViewer,
                              MaskExecSequence exec_sequence,
                              MaskQueueView maskQueueView)
    {
	super(newQueue, 
            maskQueueViewer,
            exec_sequence,
	        maskQueueView);
    }
	
    public void buildRows()
    {
        // Parent rows are built before the status filter is added.
        super.buildRows();

        DbbSqlOperator op_in=null;
        DbbSqlOperator op_equals=null;
        try 
        {
            op_in     = new DbbSqlOperator("in");
            op_equals = new DbbSqlOperator("=");
        } 
        catch (Exception e) 
        {
            stdlog_.error(e);
        }

        String label_name = "Mask status";
        String column_name = "mask_status";
        // In-list filter on the mask_status column of masks_table, with the discarded status
        // available as a third choice.
        DbbSqlChunk c = new DbbSqlChunk(masks_table,column_name,
                                label_name,op_in,
                                String.class);
        Object[] statusValues = {Mask.MASK_MANUFACTURED, Mask.PENDING_DISCARDED, Mask.MASK_DISCARDED}; 
        String[] statusDispValues = {Mask.getDisplayStatusValue(Mask.MASK_MANUFACTURED),
                                         Mask.getDisplayStatusValue(Mask.PENDING_DISCARDED),
                                         Mask.getDisplayStatusValue(Mask.MASK_DISCARDED)}; 

        DbbSelectionList status =
                new DbbSelectionList(label_name,c,
                                statusValues,statusDispValues);
        // rowPanel_ is a static field of QueueItemsBView, so the widget goes into the one panel
        // held by that class rather than a panel owned by this browser.
        QueueItemsBView.rowPanel_.addWidget(status);
        // The preset names only two of the three values, as ('A','B'), so the initial filter
        // leaves out discarded masks until the user selects them.
        status.set("('" + Mask.MASK_MANUFACTURED + "'" + "," +
                    "'" + Mask.PENDING_DISCARDED + "'" + ")");
        status.fireDbbWidgetAction();
        view_.setWherePanel(QueueItemsBView.rowPanel_,BorderLayout.NORTH);
    }
}
