/*
 * Gives ModPropertyProgrammeAction a confirmation text and a changeValue that writes
 * ProposalType.PRINT_VALUES[2] into the programme's printed field.
 */
package org.renvivel.ohs.phrs.actions;

import javax.swing.JFrame;

import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.phrs.common.ProposalType;

/**
 * Marks the selected programme as printed.
 * $Revision: 1.8 $
 */
public class PrintedAction extends ModPropertyProgrammeAction {

    private static final String rcsid = "$Id: PrintedAction.java,v 1.8 2004/05/04 14:31:28 jdoe Exp $";

    public PrintedAction(JFrame parentFrame, DbbView view, String name,
                         String colName) {
        super(parentFrame, view, name, colName);
        // Assigned after super(), so it replaces any message the superclass constructor left.
        confirmMsg_ = "Confirm setting of selected program as printed?";
    }

    protected void changeValue(ObsProgramme prog) {

        // Only the index into the shared table separates this from PrintedUnsetAction, which
        // writes entry 1.
        prog.setPrinted(ProposalType.PRINT_VALUES[2]);
    }
}
