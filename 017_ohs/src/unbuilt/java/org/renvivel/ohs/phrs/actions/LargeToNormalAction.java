/*
 * Turns the selected large programmes into normal ones, using the confirm-and-store loop of
 * ModPropertyProgrammeAction. changeValue clears the key-programme flag and the type code only for
 * type 4. Any other programme is logged with a warning and left as it was, although the superclass
 * loop still stores it.
 */
package org.renvivel.ohs.phrs.actions;

import javax.swing.JFrame;

import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.phrs.common.ProposalType;

public class LargeToNormalAction extends ModPropertyProgrammeAction {

    private final static String rcsid = "$Id: LargeToNormalAction.java,v 1.11 2004/05/04 14:31:28 devuser Exp $";

    public LargeToNormalAction(JFrame parentFrame, DbbView view, String actionName, String progColName) {
        super(parentFrame, view, actionName, progColName);
        // Replaces the superclass prompt that the confirmation dialog shows.
        confirmMsg_ = "Confirm setting selected programs to normal programs?";
    }

    // Proposal type 4 is a large programme, 0 a normal one.
    protected void changeValue(ObsProgramme prog) {
        if (prog.getGto() == 4) {
            prog.setKeyprog(0);
            prog.setGtoAndPropCode(0);
        } else {
            // The type name is looked up in PROPOSAL_TYPES by the programme's own type value.
            stdlog_.warn("Action not applied to proposal " + prog.getProposalCode() + ": it is of type "
                    + ProposalType.PROPOSAL_TYPES[prog.getGto()]
                    + "while should be of type " + ProposalType.PROPOSAL_TYPES[4]
                  ) ;
          }

      }
}
