package org.renvivel.ohs.phrs.actions;

import javax.swing.JFrame;

import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.phrs.common.ProposalType;

public class PrintedAction extends ModPropertyProgrammeAction {

	//id and rcs header
	private final static String rcsid = "$Id: PrintedAction.java,v 1.7 2004/02/17 11:16:24 jdoe Exp $";

	public PrintedAction(JFrame parentFrame,
			DbbView view, String name) {
		super(parentFrame, view, name);

		confirmMsg_ = "Confirm setting of selected program as printed?";
	}//PrintedAction

	/**
	 * Change the value for the current field of interest
	 * @param prog
	 * obs programme
	 */
	protected void changeValue(ObsProgramme prog) {
		// Index 2 of PRINT_VALUES is the value this action writes for printed.
		prog.setPrinted(ProposalType.PRINT_VALUES[2]);
	}//changeValue

}//PrintedAction
