package org.renvivel.ohs.phrs.actions;

import javax.swing.JFrame;

import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.phrs.common.ProposalType;

public class NormalToLargeAction extends ModPropertyProgrammeAction {

	//id and rcs header
	private final static String rcsid = "$Id: NormalToLargeAction.java,v 1.10 2004/02/17 11:16:24 jdoe Exp $";

	public NormalToLargeAction(JFrame parentFrame,
			DbbView view, String name) {
		super(parentFrame, view, name);

		confirmMsg_ = "Confirm setting selected programs to large programs?";
	}//NormalToLargeAction

	/**
	 * Change the value for the current field of interest
	 * @param prog
	 * obs programme
	 */
	protected void changeValue(ObsProgramme prog) {
		// Only proposals of type 0 become large programmes; the others are logged and left with
		// their type.
		if (prog.getGto()==0) {
			prog.setKeyprog(1);
			prog.setGtoAndPropCode(4);
		} else {
			stdlog_.warn("Action not applied to proposal "
				+prog.getProposalCode()+
				": it is of type "
				+ProposalType.PROPOSAL_TYPES[prog.getGto()] +
				"while should be of type "+
				ProposalType.PROPOSAL_TYPES[0]	);
		}
	}//changeValue

}//NormalToLargeAction
