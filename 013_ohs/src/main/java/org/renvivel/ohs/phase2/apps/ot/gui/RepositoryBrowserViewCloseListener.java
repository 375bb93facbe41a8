/*
 * When the window it listens to starts closing, logs a warning through the browser view's shared
 * logger and then disposes that view.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class RepositoryBrowserViewCloseListener extends WindowAdapter 
{
  private final RepositoryBrowserView view;
  
  RepositoryBrowserViewCloseListener(RepositoryBrowserView view)
  {
    this.view = view;
  }
  
  public void windowClosing(WindowEvent e) {
    RepositoryBrowserView.stdlog_.warn("OT browser closing");
    view.dispose();
  }
}
