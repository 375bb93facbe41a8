/*
 * Counterpart of PrintedAction with the same confirmation-then-changeValue shape, but changeValue
 * writes ProposalType.PRINT_VALUES[1] into the programme's printed field.
 */
package org.renvivel.ohs.phrs.actions;

import javax.swing.JFrame;

import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.phrs.common.ProposalType;

/**
 * Marks the selected programme as not printed.
 * $Revision: 1.8 $
 */
public class PrintedUnsetAction extends ModPropertyProgrammeAction {

    private static final String rcsid = "$Id: PrintedUnsetAction.java,v 1.8 2004/05/04 14:31:29 jdoe Exp $";

    public PrintedUnsetAction(JFrame parentFrame, DbbView view, String name,
                              String colName) {
        super(parentFrame, view, name, colName);
        // Runs after super(), so it overrides any message the superclass constructor set.
        confirmMsg_ = "Confirm setting of selected program as NOT printed?";
    }

    protected void changeValue(ObsProgramme prog) {

        // Only the index differs from PrintedAction, which uses entry 2 of the same table.
        prog.setPrinted(ProposalType.PRINT_VALUES[1]);
    }
}
