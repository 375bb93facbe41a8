package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.phase2.apps.ot.gui.OTViewManager;

/**
 * Action that catches the quit event within the OT
 *
 */
public class QuitAction extends ActionSuperclass {



  public QuitAction(JFrame frm) {
  super(frm,"Quit");
  }

  /**
   * Handle the event and do the actual and necessary actions.
   **/
  @Override
  public void actionPerformedImpl(ActionEvent evt)
  {
      // Ask for confirmation of Quit
      OTViewManager.getOTViewMgr().askAndQuit();
  }
} // class QuitAction
