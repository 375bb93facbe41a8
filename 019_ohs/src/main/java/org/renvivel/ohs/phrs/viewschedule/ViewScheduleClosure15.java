/*
 * Swing action that, on each firing, makes three calls on the shared schedule view in a fixed
 * order.
 */
package org.renvivel.ohs.phrs.viewschedule;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ViewScheduleClosure15 extends AbstractAction {
  private final ViewSchedule viewSchedule;

  ViewScheduleClosure15(ViewSchedule viewSchedule) {
    this.viewSchedule = viewSchedule;
  }

  /**
   * The detailed run is copied before clearDetailedView runs, and the view_ field then fires its
   * query-started action.
   */
  public void actionPerformed(ActionEvent ae) {
    this.viewSchedule.copyDetailedSchedPlusObsRun();
    this.viewSchedule.clearDetailedView();
    this.viewSchedule.view_.fireDbbQueryStartedAction();
  }
}
