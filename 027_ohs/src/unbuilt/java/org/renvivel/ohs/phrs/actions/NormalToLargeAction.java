package org.renvivel.ohs.phrs.actions;

import javax.swing.JFrame;

import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.phrs.common.ProposalType;

/**
 * Turn a group of ordinary proposals into large programs.
 * Check values before to apply the action
 */
public class NormalToLargeAction extends ModPropertyProgrammeAction {
    private final static String rcsid = "$Id: NormalToLargeAction.java,v 1.11 2004/05/04 14:31:28 jdoe Exp $";

    /**
     * @param frame the frame holding the DbbView
     * @param view  the DbbView as displayed in the screen.
     * @param name  the name of the action
     * @param description the description of the action
     */
    public NormalToLargeAction(JFrame frame, DbbView view, String name, String description) {
        super(frame, view, name, description);
        confirmMsg_ = "Confirm setting selected programs to large programs?";
    }

    /**
     * It actually changes the attribute setting the new value.
     * Checks if proposals are ordinary,
     * Converts proposal type to large, and sets the key programme flag.
     */
    protected void changeValue(ObsProgramme prop) {

        // Only ordinary proposals (type 0) are converted; other types are logged and left
        // unchanged.
        if (prop.getGto() == 0) {
            // The key programme flag and the type/code 4 are set together so the proposal is
            // marked as large in both fields.
            prop.setKeyprog(1);
            prop.setGtoAndPropCode(4);
        } else {
            // ProposalType.PROPOSAL_TYPES is indexed by the getGto() value, so this assumes that
            // value is a valid index.
            stdlog_.warn("Action not applied to proposal " + prop.getProposalCode() +
                    ": it is of type " + ProposalType.PROPOSAL_TYPES[prop.getGto()] +
                    "while should be of type " + ProposalType.PROPOSAL_TYPES[0]);
        }
    }
}
