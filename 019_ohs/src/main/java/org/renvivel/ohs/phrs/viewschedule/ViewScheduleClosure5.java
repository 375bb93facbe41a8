/*
 * Named action built on ActionSuperclass from a frame and a name.
 */
package org.renvivel.ohs.phrs.viewschedule;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.phrs.common.LoginVerify;

class ViewScheduleClosure5 extends ActionSuperclass {
  private final ViewSchedule viewSchedule;

  ViewScheduleClosure5(ViewSchedule viewSchedule, JFrame frame, String name) {
    super(frame, name);
    this.viewSchedule = viewSchedule;
  }

  /**
   * Neither the event nor the stored schedule view is read; each firing calls
   * LoginVerify.resetLoginFile in the same way.
   */
  public final void actionPerformedImpl(ActionEvent ae) {
    LoginVerify.resetLoginFile();
  }
}
