/*
 * Removes the selected items from the queue model, then the same ids from the view's rows. Sharing
 * one id array keeps the model and the view in step.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.renvivel.ohs.phase2.apps.ot.gui.QueueItemsBView;

/**
 * Remove the selected items from the view.
 *  
 */
public class RemoveQueueItemsAction extends AbstractAction {

  private QueueItemsBView queueItemView_;

  /**
   * Constructor.
   * 
   * @param queueItemView  parent view
   */
  public RemoveQueueItemsAction(QueueItemsBView queueItemView) {
    super("Remove");
    queueItemView_ = queueItemView;
  }

  public void actionPerformed(ActionEvent e) {
    long[] obids = queueItemView_.getSelectedOBIDs(false);
	// The model is updated before the view so the rows removed match what the queue now holds.
	queueItemView_.getQueue().removeQueueItems(obids);
    queueItemView_.removeOBs(obids);
  }
}
