package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.phase2.apps.ot.dbb.OTDbbView;
import org.renvivel.ohs.phase2.apps.ot.gui.OTQueueBrowserView;

/**
 * Move up all selected rows in the OTDbbView
 * 
 *
 */
public class MoveUpRowsAction extends AbstractAction {
  
  /**
   * OTDbbView 
   */
  private OTDbbView otDbbView_;
  
  /**
   * Associated DFS Queue
   */
  private Queue queue_;
  
  /**
   * Constructor
   */
  public MoveUpRowsAction(OTDbbView otDbbView,Queue queue) {
    super("Move Up");
    otDbbView_=otDbbView;
    queue_=queue;
  }
  /**
   * On a queue browser: its view and queue
   */
  public MoveUpRowsAction(OTQueueBrowserView browser) {
    this(browser.getView(), browser.getQueue());
  }
  public void actionPerformed(ActionEvent ev)
    {
      moveUpRowsQueueItems();
    }
  
  /**
   * Move up all selected rows
   */
  private void moveUpRowsQueueItems()
  {
    // The code assumes the selected row indices are in ascending order, so the first one is the
    // top of the selection.
    int[] rows = otDbbView_.getDbbView().getSelectedRows();
    //check if there is possible to move up the rows
    if(rows.length>0) {
      // Nothing happens when the selection starts at row 0, because there is no row above it.
      if(rows[0]-1 >= 0) {
        //Data can be moved up
        long destOBID=otDbbView_.getOBID(rows[0]-1);
        long[] selOBIDs=otDbbView_.getOBIDs(rows);
        // The queue is updated first and the view second, with the OB just above the selection as
        // the anchor for both.
        queue_.moveUpQueueItems(selOBIDs,destOBID);
        otDbbView_.moveUpOBs(rows,rows[0]-1);
      }
    }
  }
}
