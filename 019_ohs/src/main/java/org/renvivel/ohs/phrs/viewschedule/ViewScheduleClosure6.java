/*
 * Named action built on ActionSuperclass from a frame and a name.
 */
package org.renvivel.ohs.phrs.viewschedule;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.phrs.common.ExitPanel;

class ViewScheduleClosure6 extends ActionSuperclass {
  private final ViewSchedule viewSchedule;

  ViewScheduleClosure6(ViewSchedule viewSchedule, JFrame frame, String name) {
    super(frame, name);
    this.viewSchedule = viewSchedule;
  }

  /**
   * Neither the event nor the stored schedule view is read; each firing delegates to
   * ExitPanel.exitAction in the same way.
   */
  public final void actionPerformedImpl(ActionEvent ae) {
    ExitPanel.exitAction();
  }
}
