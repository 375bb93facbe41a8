package org.renvivel.ohs.phrs.actions;

import javax.swing.JFrame;

import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dfs.ObsRun;

/**
 * Action class for setting selected runs as cut off below
 *
 */
public class SetCutOffBelowAction  extends ModPropertyRunAction {
    
    private static final String rcsid = "$Id: SetCutOffBelowAction.java,v 1.15 2003/07/03 08:49:49 maintainer Exp $";

    
    /** Change value of the property  
     */
    protected void changeValue( ObsRun run ) {
	// Marks the run with status "-", the counterpart of "+" in SetCutOffAboveAction.
	run.setStatus( "-" );
    }



    /**
     * Creates a new instance of SetCutOffBelowAction.
     *
     * @param owner              JFrame containing the panel
     * @param view               database view
     * @param actionCommand      name for this action
     */
    public SetCutOffBelowAction( JFrame owner, DbbView view, String actionCommand )  {
	super( owner, view, actionCommand );
	// The confirmation text is the same as the one in SetCutOffAboveAction, although this action
	// sets a different status.
	confirmMsg_ =  "Confirm setting of selected runs as scheduled?";
    }
}
