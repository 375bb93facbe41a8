/*
 * Swing action that hands each firing, event included, to the schedule view's deleteDetailedRun
 * method.
 */
package org.renvivel.ohs.phrs.viewschedule;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ViewScheduleClosure13 extends AbstractAction {
  private final ViewSchedule viewSchedule;

  ViewScheduleClosure13(ViewSchedule viewSchedule) {
    this.viewSchedule = viewSchedule;
  }

  public void actionPerformed(ActionEvent ae) {
    this.viewSchedule.deleteDetailedRun(ae);
  }
}
