package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.renvivel.ohs.phase2.apps.ot.gui.OTQueueBrowserView;

/**
 * Remove all the rows from the view.
 *  
 */
public class RemoveAllQueueItemsAction extends AbstractAction {

  private OTQueueBrowserView queueBrowserView_;

  /**
   * Constructor.
   * 
   * @param view  parent view
   */
  public RemoveAllQueueItemsAction(OTQueueBrowserView view) {
    super("Remove All");
    queueBrowserView_ = view;
  }

  /**
   * Removal is delegated entirely to the browser view; nothing here touches the database.
   */
  public void actionPerformed(ActionEvent e) {
    queueBrowserView_.removeAllOBs();
  }
}
