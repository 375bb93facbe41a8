package org.renvivel.ohs.phrs.actions;

import javax.swing.JFrame;

import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dfs.ObsRun;

/**
 * The UnscheduleAction class represent an action to mark the runs selected in the table
 * as not scheduled
 *   
 */
public class UnscheduleAction extends ModPropertyRunAction {


	public UnscheduleAction(JFrame parentFrame, DbbView dbbView, 
	                 String action) {
		super(parentFrame, dbbView,  action);
          // Shown by the superclass before changeValue is applied to each selected run.
          confirmMsg_ = "Confirm setting of selected runs as NOT scheduled?";
	}

	protected void changeValue(ObsRun run) {
        run.setScheduled("N");
	}

}
