/*
 * Swing action that forwards each firing to the schedule view's saveDetailedRun method, ignoring
 * the event's contents.
 */
package org.renvivel.ohs.phrs.viewschedule;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ViewScheduleClosure9 extends AbstractAction {
  private final ViewSchedule viewSchedule;

  ViewScheduleClosure9(ViewSchedule viewSchedule) {
    this.viewSchedule = viewSchedule;
  }

  public void actionPerformed(ActionEvent ae) {
    this.viewSchedule.saveDetailedRun();
  }
}
