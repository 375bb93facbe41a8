package org.renvivel.ohs.phase2.apps.ipacman.actions;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.phase2.apps.ipacman.IPACMAN;

/**
 * File Menu->Quit Action.
 */
public class QuitAction extends ActionSuperclass
{
  public QuitAction(JFrame frame)
  {
    super(frame, "Quit");
  }

  /**
   * Confirmation and shutdown happen in IPACMAN.askAndQuit(); this action only forwards the menu
   * event.
   */
  public void actionPerformedImpl(ActionEvent event)
  {
     // Close the main class (this will first confirm quit)
     IPACMAN.askAndQuit();
  }
}
