/*
 * Named action built on ActionSuperclass from a frame and a name, whose implementation step has an
 * empty body.
 */
package org.renvivel.ohs.phrs.viewschedule;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;

class ViewScheduleClosure7 extends ActionSuperclass {
  private final ViewSchedule viewSchedule;

  /**
   * The frame and name go to ActionSuperclass, and the schedule view is kept in a final field.
   */
  ViewScheduleClosure7(ViewSchedule viewSchedule, JFrame frame, String name) {
    super(frame, name);
    this.viewSchedule = viewSchedule;
  }

  public final void actionPerformedImpl(ActionEvent ae) {
    // does nothing
  }
}
