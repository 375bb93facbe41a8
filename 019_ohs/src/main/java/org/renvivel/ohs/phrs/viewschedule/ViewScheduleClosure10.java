/*
 * Swing action that forwards each firing to the schedule view's duplicateDetailRun method,
 * ignoring the event's contents.
 */
package org.renvivel.ohs.phrs.viewschedule;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ViewScheduleClosure10 extends AbstractAction {
  private final ViewSchedule viewSchedule;

  ViewScheduleClosure10(ViewSchedule viewSchedule) {
    this.viewSchedule = viewSchedule;
  }

  public void actionPerformed(ActionEvent ae) {
    this.viewSchedule.duplicateDetailRun();
  }
}
