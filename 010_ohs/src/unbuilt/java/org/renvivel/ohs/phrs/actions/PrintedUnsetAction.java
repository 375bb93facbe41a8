package org.renvivel.ohs.phrs.actions;

import javax.swing.JFrame;

import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.phrs.common.ProposalType;

public class PrintedUnsetAction extends ModPropertyProgrammeAction {

	//id and rcs header
	private final static String rcsid = "$Id: PrintedUnsetAction.java,v 1.7 2004/02/17 11:16:24 jdoe Exp $";

	public PrintedUnsetAction(JFrame parentFrame,
			DbbView view, String name) {
		super(parentFrame, view, name);

		confirmMsg_ = "Confirm setting of selected program as NOT printed?";
	}//PrintedUnsetAction

	/**
	 * Change the value for the current field of interest
	 * @param prog
	 * obs programme
	 */
	protected void changeValue(ObsProgramme prog) {
		// Index 1 of PRINT_VALUES is the value this action writes for not printed.
		prog.setPrinted(ProposalType.PRINT_VALUES[1]);
	}//changeValue

}//PrintedUnsetAction
