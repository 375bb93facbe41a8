/*
 * Swing action that forwards each firing to the schedule view's resetDetailedRun method, ignoring
 * the event's contents.
 */
package org.renvivel.ohs.phrs.viewschedule;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ViewScheduleClosure11 extends AbstractAction {
  private final ViewSchedule viewSchedule;

  ViewScheduleClosure11(ViewSchedule viewSchedule) {
    this.viewSchedule = viewSchedule;
  }

  public void actionPerformed(ActionEvent ae) {
    this.viewSchedule.resetDetailedRun();
  }
}
