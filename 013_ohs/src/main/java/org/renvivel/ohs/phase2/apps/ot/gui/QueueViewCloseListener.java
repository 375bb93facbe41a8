/*
 * Forwards the closing of the window it is registered on to the queue view's closeQueue method.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class QueueViewCloseListener extends WindowAdapter 
{
  private final QueueView view;
  QueueViewCloseListener(QueueView view)
  {
    this.view = view;
  }
  public void windowClosing(WindowEvent e) {
    view.closeQueue();
  }
}
