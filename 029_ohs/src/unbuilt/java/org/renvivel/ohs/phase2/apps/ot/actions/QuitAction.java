/*
 * A menu action titled Quit whose only work is to call OTViewManager.askAndQuit when triggered.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.phase2.apps.ot.gui.OTViewManager;

public class QuitAction extends ActionSuperclass {

  public QuitAction(JFrame frame) {
    super(frame,"Quit");
  }

  public void actionPerformedImpl(ActionEvent event) {
    OTViewManager.getOTViewMgr().askAndQuit();
  }

}
