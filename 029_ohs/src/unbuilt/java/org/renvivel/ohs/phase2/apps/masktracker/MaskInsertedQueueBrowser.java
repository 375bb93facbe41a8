/*
 * Mask browser for a queue that adds a mask-status filter over manufactured, pending-insertion and
 * inserted masks to the selection criteria. Construction passes the queue, tree view,
 * execution-sequence view and mask view straight to DefaultMaskBrowser.
 */
package org.renvivel.ohs.phase2.apps.masktracker;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.client.DbbPanel;
import org.renvivel.ohs.dbb.client.DbbSelectionList;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.phase2.apps.ot.gui.OBTreeView;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueItemsBView;

public class MaskInsertedQueueBrowser extends DefaultMaskBrowser
{
    private static Category stdlog_ = Category.getInstance(MaskInsertedQueueBrowser.class);

    public MaskInsertedQueueBrowser(Queue queue,OBTreeView view, MaskExecSequence maskExecSequence, MaskQueueView mView)
    {
        super(queue,view,maskExecSequence,mView);
    }

        public void buildRows() 
        {
                // The base rows are built first, so the status list joins the existing criteria
                // panel.
                super.buildRows();

                DbbSqlOperator in = null;
                try{
                        in = new DbbSqlOperator("in");
                }catch(Exception e){
                        stdlog_.error(e);
                }
 
                String name = "Status";
        // Create widgets for scalar queries"
                DbbSqlChunk chunk = new DbbSqlChunk
                                (
                                        masks_table,"mask_status",
                                       name,in, String.class
                                );
                // Parallel to viewData: viewData[i] is the display label for data[i].
                Object data[] =
                        {
                                Mask.MASK_MANUFACTURED,
                                Mask.PENDING_INSERTION,
                                Mask.MASK_INSERTED
                        };
                String viewData[] =
                        {
                                Mask.getDisplayStatusValue(Mask.MASK_MANUFACTURED),
                                Mask.getDisplayStatusValue(Mask.PENDING_INSERTION),
                                Mask.getDisplayStatusValue(Mask.MASK_INSERTED)
                        };
                DbbSelectionList multiList = new DbbSelectionList
                        (
                                name,chunk,data,viewData
                        );
                // The preset values list the same three statuses in data order, and all three
                // entries are then selected at indexes 0 to 2.
                multiList.set(Mask.MASK_MANUFACTURED+","+Mask.PENDING_INSERTION+","+Mask.MASK_INSERTED);
                // The widget goes into the panel held in QueueItemsBView's static rowPanel_ field,
                // which is then set as the where panel.
                DbbPanel newRowPanel = QueueItemsBView.rowPanel_;
                newRowPanel.addWidget(multiList);
                multiList.getList().addSelectionInterval(0,2);


                view_.setWherePanel(newRowPanel,"North");
        }

}
