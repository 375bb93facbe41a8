package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.phase2.apps.ot.dbb.OTDbbView;
import org.renvivel.ohs.phase2.apps.ot.gui.OTQueueBrowserView;

/**
 * Move down all selected rows in the OTDbbView
 * 
 *
 */
public class MoveDownRowsAction extends AbstractAction {
  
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
  public MoveDownRowsAction(OTDbbView otDbbView,Queue queue) {
    super("Move Down");
    queue_=queue;
    otDbbView_=otDbbView;
  }
  /**
   * On a queue browser: its view and queue
   */
  public MoveDownRowsAction(OTQueueBrowserView browser) {
    this(browser.getView(), browser.getQueue());
  }
  public void actionPerformed(ActionEvent ev)
  { 
      moveDownRowsQueueItems();
  }
  
  /**
   * Move all selected rows
   */
  public void moveDownRowsQueueItems()
  {
     
     // The code assumes the selected row indices are in ascending order, so the last one is the
     // lowest row in the selection.
     int[] rows = otDbbView_.getDbbView().getSelectedRows();
     if(rows.length>0) {
       //check if there would be possible to move down the rows
       if(rows[rows.length-1]+1 < otDbbView_.getDbbView().getTable().getRowCount()) {
         //Data can be moved down
         long destOBID=otDbbView_.getOBID(rows[rows.length-1]+1);
         long[] selOBIDs=otDbbView_.getOBIDs(rows);
         // The queue is updated first and the view second, with the OB just below the selection as
         // the anchor for both.
         queue_.moveDownQueueItems(selOBIDs,destOBID);
         otDbbView_.moveDownOBs(rows,rows[rows.length-1]+1);
       }
     }
  }
}
