package org.renvivel.ohs.phrs.actions;

import javax.swing.JFrame;

import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dfs.ObsRun;

/**
 * Implements Set cut off above for selected runs
 *
 */
public class SetCutOffAboveAction extends  ModPropertyRunAction {

    private static final String rcsid = "$Id: SetCutOffAboveAction.java,v 1.11 2003/07/03 08:49:49 maintainer Exp $";

    /**
     * Marks the run with status "+".
     */
    protected void changeValue( ObsRun run ) {
	run.setStatus( "+" );
    }

    /**
     * Creates a new instance of SetCutOffAboveAction.
     *
     * @param owner              JFrame containing the panel
     * @param view               database view
     * @param actionCommand      name for this action
     */
    public SetCutOffAboveAction( JFrame owner, DbbView view, String actionCommand )  {
	super( owner, view, actionCommand );
	// The confirmation text is the same as the one in SetCutOffBelowAction, although this action
	// sets a different status.
	confirmMsg_ =  "Confirm setting of selected runs as scheduled?";
    }
}
