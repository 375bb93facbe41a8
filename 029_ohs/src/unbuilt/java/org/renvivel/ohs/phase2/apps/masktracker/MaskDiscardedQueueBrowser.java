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
   Class which allows an ExecSequence to be attached to the 
   QueueBrowser to modify the top panel
   

 */
public class MaskDiscardedQueueBrowser extends DefaultMaskBrowser {
  
  static private Category stdlog_ = Category.getInstance("org.renvivel.ohs.phase2.apps.masktracker.MaskDiscardedQueueBrowser");

  public MaskDiscardedQueueBrowser(Queue q, OBTreeView view, 
			      MaskExecSequence execSequence,
			      MaskQueueView maskQueueView) {
    
    super(q, view, execSequence, maskQueueView);

  }

  /**
   * Unlike the exec sequence filter, this one also offers discarded masks. Only manufactured and
   * pending discarded masks are selected by default.
   */
  public void buildRows() {
    super.buildRows();

    // Now add a select by filter list
    // Locate those masks that can be discarded, ie masks manufactured and not discarded already

    //Create new Select By Mask status

    DbbSqlOperator inOp = null;
    DbbSqlOperator equalOp = null;
    try {
      inOp = new DbbSqlOperator("in");
      equalOp = new DbbSqlOperator("=");
    } catch (Exception e) {
      stdlog_.error(e);
    }

    
    String displayName = "Mask status";
    DbbSqlChunk chunk = 
      new DbbSqlChunk(masks_table, "mask_status", 
		      displayName, inOp, String.class);
    
    // The values and display names are matched by position. The default selection covers indexes 0
    // and 1, so discarded must stay third to start unselected.
    Object values[] = {Mask.MASK_MANUFACTURED, 
		       Mask.PENDING_DISCARDED, 
		       Mask.MASK_DISCARDED};
    String[] displayValues = {Mask.getDisplayStatusValue(Mask.MASK_MANUFACTURED), 
			      Mask.getDisplayStatusValue(Mask.PENDING_DISCARDED),
			      Mask.getDisplayStatusValue(Mask.MASK_DISCARDED) };

    // Add a where clause for the mask statuses
    DbbSelectionList dbbSelectionList = 
      new DbbSelectionList(displayName, chunk, values, displayValues);
    dbbSelectionList.set(""+Mask.MASK_MANUFACTURED+","+Mask.PENDING_DISCARDED);

    // rowPanel_ is shared by QueueItemsBView, so the widget goes onto the same panel that every
    // such browser shows.
    QueueItemsBView.rowPanel_.addWidget(dbbSelectionList);

    // Select the manufactured and pending discarded masks as the default
    dbbSelectionList.getList().addSelectionInterval(0,1);

    view_.setWherePanel(QueueItemsBView.rowPanel_,BorderLayout.NORTH);


  }
}
