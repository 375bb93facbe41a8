package org.renvivel.ohs.phrs.actions;

import javax.swing.JFrame;

import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.dfs.ObsRun;

/**
 * Action class for  <code>JMenuItem</code> 
 * for the unschedule menu option.
 *<BR>
 * Called from 
 * <code>org.renvivel.ohs.apps.actions.ActionSuperclass</code>
 * for details see the attributes pf 
 * the class <code>JMenuItem</code>
 * @see javax.swing.JMenuItem
 */
public class UnscheduleAction  extends ModPropertyRunAction
{
  private static final String rcsid = "$Id: UnscheduleAction.java,v 1.9 2004/02/17 11:16:24 devuser Exp $";

  /**
   * Constructor -- calls the superclass constructor
   * and sets the confirmation message.
   * 
   * @param frame the parent frame
   * @param view the view with the selected runs
   * @param title the label of the action
   */
  public UnscheduleAction(JFrame frame, DbbView view, String title) {
    super(frame,view,title);
    // Shown by the superclass before changeValue is applied to the selected runs.
    confirmMsg_ = "Confirm setting of selected runs as NOT scheduled?";
  }

  /**
   * @see org.renvivel.ohs.phrs.actions.ModPropertyRunAction#changeValue(ObsRun)
   */
  protected void changeValue(ObsRun run) {
    // "N" marks the run as not scheduled.
    run.setScheduled("N");
  }


} //class
