/*
 * Swing action that forwards each firing to the schedule view's copyDetailedRunToPrivate method,
 * ignoring the event's contents.
 */
package org.renvivel.ohs.phrs.viewschedule;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ViewScheduleClosure14 extends AbstractAction {
  private final ViewSchedule viewSchedule;

  ViewScheduleClosure14(ViewSchedule viewSchedule) {
    this.viewSchedule = viewSchedule;
  }

  public void actionPerformed(ActionEvent ae) {
    this.viewSchedule.copyDetailedRunToPrivate();
  }
}
