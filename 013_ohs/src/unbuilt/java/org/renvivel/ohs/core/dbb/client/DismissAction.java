package org.renvivel.ohs.core.dbb.client;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;

/**
 * A simple action class which disposes the specified
 * window.
 */
public class DismissAction extends ActionSuperclass {

  private JFrame window_;

  public DismissAction(JFrame wdw) {
    super(wdw, "Close");
    window_ = wdw;
  }

  public void actionPerformedImpl(ActionEvent evt) {
    // Disposes the frame given at construction, whatever the source of the event.
    window_.dispose();
  }

}
