package org.renvivel.ohs.phrs.actions;

import javax.swing.JFrame;

import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dfs.ObsRun;

/**
 * UnscheduleAction reverts the <code>'scheduled'</code> status of
 * all selected runs back to <code>'N'o</code>
 */
public
class UnscheduleAction
  extends ModPropertyRunAction
{

  //
  // static class data:
  //
  private static final String rcsid = "$Id: UnscheduleAction.java,v 1.8 2003/07/03 08:49:49 jdoe Exp $";

  protected void changeValue(ObsRun run) {
    // "N" is the value that marks a run as not scheduled; the superclass applies this to each
    // selected run after the confirmation.
    run.setScheduled("N");
  }

  /**
   * Standard constructor.
   */
  public UnscheduleAction(JFrame parentFrame, DbbView view, String name) {
    super(parentFrame, view, name);
    confirmMsg_ = "Confirm setting of selected runs as NOT scheduled?";
  }

}
