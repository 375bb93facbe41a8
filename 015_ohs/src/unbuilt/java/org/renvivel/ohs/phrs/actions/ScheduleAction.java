/*
 * Run-modification action with its own confirmation text, whose changeValue sets the scheduled
 * flag to "S" on the run it is given.
 */
package org.renvivel.ohs.phrs.actions;

import javax.swing.JFrame;

import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dfs.ObsRun;

public class ScheduleAction extends ModPropertyRunAction {
    
    public ScheduleAction(JFrame parentFrame, DbbView dbbView, String inMessage) {
	super(parentFrame, dbbView, inMessage);
	confirmMsg_ = "Confirm setting of selected runs as scheduled?";
    }
    
    /**
     * Marks the run as scheduled.
     */
    protected void changeValue(ObsRun inRun) {
	inRun.setScheduled("S");
    }
    
}// end of class
