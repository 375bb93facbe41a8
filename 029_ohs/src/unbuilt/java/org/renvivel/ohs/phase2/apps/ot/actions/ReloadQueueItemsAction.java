/*
 * Writes the queue's current item order back to the database, then reloads the view from it. Each
 * item's id is mapped to a unique id according to its type, QueueManager stores that id order for
 * the queue, the view is re-queried, and its dirty flag is cleared. A storage failure shows an
 * error dialog and leaves the flag set.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.renvivel.ohs.dbase.phase2.QueueManager;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.QueueItem;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueItemsBView;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Restores the items in a QueueItemsBView to the list already in the database.
 *  
 */
public class ReloadQueueItemsAction extends AbstractAction {

  private QueueItemsBView queueItemView_;

  public ReloadQueueItemsAction(QueueItemsBView queueItemView) {
    super("Revert");
    queueItemView_ = queueItemView;
  }

  public void actionPerformed(ActionEvent e) {
    try {
      QueueItem[] items = queueItemView_.getQueue().getQueueSequenceList();
      // Parallel to items: newOrder[i] holds the unique id for items[i], so the stored sequence
      // keeps the list's order.
      long[] newOrder = new long[items.length];
      for (int i = 0; i < items.length; i++) {
        // Type "O" is looked up through the ObservationBlock table; any other type code goes
        // through the CalibrationBlock table.
        if (items[i].getType().equals("O")) {
          newOrder[i] = Config.getCfg().tableToUniqueId(items[i].getObId(), 
                                       ObservationBlock.class);
        } else {
          newOrder[i] = Config.getCfg().tableToUniqueId(items[i].getObId(), 
                                       CalibrationBlock.class);
        }
      }
      // QueueManager.sch_tmp is passed through unchanged alongside the queue id.
      QueueManager.updateOBsSequences(newOrder, queueItemView_.getQueue().getId(), 
                                      QueueManager.sch_tmp);
      queueItemView_.startQuery();
      // The flag is cleared only after the update and re-query both succeed; an exception skips
      // this line.
      queueItemView_.setOrderDirtyFlag(false);
    }
    catch (ObjectIOException ex) {
      JOptionPane.showMessageDialog(null,"Error: " +ex.getMessage() , 
                                        "ERROR",JOptionPane.ERROR_MESSAGE);
    }
  }
}
