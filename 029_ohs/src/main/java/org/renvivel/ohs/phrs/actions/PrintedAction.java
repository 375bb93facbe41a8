package org.renvivel.ohs.phrs.actions;

import javax.swing.JFrame;

import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.phrs.common.ProposalType;

/**
 * This class extends the abstract class ModPropertyProgrammeAction.
 * It provides a method to mark selected rows as printed.
 */
public class PrintedAction extends ModPropertyProgrammeAction {
    /**
     * CVS source code version id.
     */
    private static final String rcsid = "$Id: PrintedAction.java,v 1.6 2003/07/03 08:49:49 devuser Exp $";

    /**
     * create the action.
     * @param parentFrame parent frame
     * @param programmeView reference to ProgrammeView component
     * that is used to get reference to selected rows
     * @param title menu item title
     */
    public PrintedAction(JFrame parentFrame, DbbView programmeView, String title) {
	super(parentFrame, programmeView, title);
	confirmMsg_ = "Confirm setting of selected program as printed?";
    }

    /**
     * Method to change value of selected ProgrammeTableModel
     * @param selectedProgramme programme to change
     */
    protected void changeValue(ObsProgramme selectedProgramme) {
	// Index 2 of PRINT_VALUES is the printed value; PrintedUnsetAction uses index 1 for the
	// opposite.
	selectedProgramme.setPrinted(ProposalType.PRINT_VALUES[2]);
    }
}
