/*
 * Gives the inherited run action its confirmation prompt and its change for one run, which sets
 * the run's scheduled flag to "S".
 */
package org.renvivel.ohs.phrs.actions;

import javax.swing.JFrame;

import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dfs.ObsRun;

/**
 *  Sets the run scheduled
 *
 */
public class ScheduleAction extends ModPropertyRunAction{
  
  private static final String rcsid = 
  "$Id: ScheduleAction.java,v 1.7 2003/01/14 10:22:42 jdoe Exp $";
  
  public ScheduleAction(JFrame parentFrame_, DbbView view, String name)
  {
    super(parentFrame_, view, name);
    // Assigned after the super call, so this text replaces any prompt the superclass constructor
    // set.
    confirmMsg_ = "Confirm setting of selected runs as scheduled?";
  }
  
  protected void changeValue(ObsRun obsRun)
  {
    obsRun.setScheduled("S");
  }
}
