package org.renvivel.ohs.phrs.actions;

import javax.swing.JFrame;

import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.phrs.common.PrintProposalType;

/**
 * Reset the printed property for the selected programs.
 */
public class PrintedUnsetAction extends ModPropertyProgrammeAction {
    private final static String rcsid = "$Id: PrintedUnsetAction.java,v 1.10 2004/09/01 10:23:22 jdoe Exp $";
    
    /**
     * @param frame the frame holding the DbbView
     * @param view the DbbView as displayed in the screen.
     * @param name the name of the action
     * @param description the description of the action
     */
    public PrintedUnsetAction(JFrame frame, DbbView view, String name, String description) {
        super(frame, view, name, description);
        confirmMsg_ = "Confirm setting of selected program as NOT printed?";
    }
    
    /**
     * Set the printed field in the proposal to not printed.
     * @param prop the proposal
     */
    protected void changeValue(ObsProgramme prop) {
        // Mirror of PrintedAction: the flag is set to NOT_PRINTED_INT and saving is left to the
        // superclass.
        prop.setPrinted(PrintProposalType.NOT_PRINTED_INT);
    }
}
