package org.renvivel.ohs.phrs.actions;

import java.io.IOException;

import javax.swing.JFrame;

import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.dfs.ProposalFile;

/**
 * Action to view the proposals
 * @see ProposalPsPdfMgmtAction
 **/
public class ProposalViewAction extends ProposalPsPdfMgmtAction {

	//key for the pdf view command in the config file
	private static final String PROPOSAL_PDF_VIEW_KEY =
			"proposal.pdf.view";
	//key for the postscript view
	private static final String PROPOSAL_PS_VIEW_KEY =
			"proposal.ps.view";

	/**
	 * Constructor
	 * @param parentFrame
	 * Frame that will by at top of modal dialog
	 * @param view
	 * The view for the proposals
	 * @param name
	 * The name of the action
	 */
	public ProposalViewAction(JFrame parentFrame,
			DbbView view, String name) {

		super(parentFrame, view, name);

	}//constructor ProposalViewAction

	/**
	 * Gets the array of the command to manage ps or pdf
	 * @param pf
	 * proposal file
	 * @throws IOException
	 * some problem in getting info
	 */
	protected String[] getCmdList(ProposalFile pf)
			throws IOException {

		//format of the file
		String format = pf.getFormat();

		//array of strings
		String[] argList = null;

		//command to be run
		String cmd = null;

		//get the ohs config
		OHSConfig ohsConfig = OHSConfig.getInstance();

		//get
		if (format.equals("pdf")) {
			cmd = ohsConfig.getValue(PROPOSAL_PDF_VIEW_KEY);
		}//if
		else if (format.equals("ps")) {
			cmd = ohsConfig.getValue(PROPOSAL_PS_VIEW_KEY);
		}//else if
		else {
			String err = "Proposal " +
					pf.getProposalId() +
					" Format \"" + format +
					"\" not recognized ";
			stdlog_.error(err);
			throw new IOException(err);
		}//else

		//define the command
		argList = new String[2];
		//first command
		argList[0] = cmd;
		//put the file
		argList[1] = pf.getFile().getAbsolutePath();

		// The result holds just two entries, the viewer command from config and the absolute path
		// of the proposal file.
		return argList;

	}//getCmdList

}//ProposalViewAction
