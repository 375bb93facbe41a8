/*
 * A queue browser for mask manufacturing. It adds a Status filter limited to NO_MASK,
 * PENDING_MANUFACTURED and MASK_REMANUFACTURE, with all three preselected, to the row panel held
 * by QueueItemsBView. The toolbar is left as the superclass builds it.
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

public class MaskManQueueBrowser extends DefaultMaskBrowser {

   private  static Category stdlog_ = Category.getInstance(MaskManQueueBrowser.class);

   /**
    * Constructor for MaskManQueueBrowser.
    */
   public MaskManQueueBrowser(Queue queue,
                              OBTreeView treeView,
                              MaskExecSequence maskSeq,
                              MaskQueueView view){
   	  super(queue, treeView, maskSeq, view);
   }




   /**
    * Same Status filter as in MaskManExecSequence.buildRows, but the list goes into the static
    * QueueItemsBView.rowPanel_, which is held at class level rather than by this browser. That
    * panel is then placed north of the view.
    */
   public void buildRows() {
        super.buildRows();
        DbbSqlOperator op = null;

        try{
          // A failure is only logged, leaving op null when the chunk is built.
          op = new DbbSqlOperator ("in");
		}catch(Exception e){
           stdlog_.error(e);
		}

		String label = "Status";
        DbbSqlChunk chunk =
        new DbbSqlChunk(masks_table , "mask_status", label, op,
                        java.lang.String.class);
        Object[] selections =  { Mask.NO_MASK,
                                 Mask.PENDING_MANUFACTURED,
                             	 Mask.MASK_REMANUFACTURE };

        String[] displays = { Mask.getDisplayStatusValue(Mask.NO_MASK),
                              Mask.getDisplayStatusValue(Mask.PENDING_MANUFACTURED),
                              Mask.getDisplayStatusValue(Mask.MASK_REMANUFACTURE) };
        DbbSelectionList list = new DbbSelectionList(label, chunk, selections, displays);
        String filter = Mask.NO_MASK + "," + Mask.PENDING_MANUFACTURED + "," +
                             Mask.MASK_REMANUFACTURE;
        list.set(filter);
        QueueItemsBView.rowPanel_.addWidget(list);
        // Selects all three entries, indices 0 to 2, to match the filter string set above.
        list.getList().addSelectionInterval(0, 2);
        view_.setWherePanel(QueueItemsBView.rowPanel_,
         BorderLayout.NORTH);


    }

   public void buildToolBar(){
   		super.buildToolBar();

   	 

   }


   
}
