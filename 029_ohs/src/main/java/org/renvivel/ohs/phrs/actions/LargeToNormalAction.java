package org.renvivel.ohs.phrs.actions;

import javax.swing.JFrame;

import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.phrs.common.ProposalType;

/**
 * Turns the selected large programmes into normal programmes.
 */
public
class LargeToNormalAction
extends
	ModPropertyProgrammeAction
{
    /** Checked out versions Tags.
     */
    private static final String rcsid = "$Id: LargeToNormalAction.java,v 1.9 2003/07/03 08:49:49 jdoe Exp $";

    //----------------------------------------------------------------------

    protected
    void
        changeValue(
            ObsProgramme obsProgramme
        )
    {
        // type 4 is the large programme type
        if (obsProgramme.getGto() == 4) {
            // set to normal proposal, i.e. set both proposal type and key
            // program flag to 0
            obsProgramme.setKeyprog(0);
            // Must come after setKeyprog so that both the type and the proposal code are reset
            // together.
            obsProgramme.setGtoAndPropCode(0);
        } else {
            // Only programmes of type 4 are converted; other types are left unchanged with a
            // warning.
            stdlog_.warn(
                "Action not applied to proposal " +
                obsProgramme.getProposalCode() + ": it is of type " +
                ProposalType.PROPOSAL_TYPES[obsProgramme.getGto()] + "while should be " +
                "of type " +
                ProposalType.PROPOSAL_TYPES[4]);

        }
    }

    public
    LargeToNormalAction ( JFrame frame,
                            DbbView view,
                            String label )
    {
        super(frame, view, label ) ;
        // Shown by the superclass before changeValue runs on each selected programme.
        confirmMsg_ = "Confirm setting selected programs to normal programs?";
    }

    //----------------------------------------------------------------------
}
