package org.renvivel.ohs.phrs.actions;

import java.awt.Cursor;
import java.io.File;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.utilities.CommandExecutionException;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.core.utilities.RunCommand;
import org.renvivel.ohs.dfs.ProposalFile;
import org.renvivel.ohs.persistence.ProposalPrintableRetriever;

/**
 *
 * Action to print, send to view the proposals.
 * It uses to method "execAction" that calls "getCmdList"
 * to get the command that should be run for each file
 */

public abstract class ProposalPsPdfMgmtAction extends ActionSuperclass {

	protected JFrame parentFrame_ = null;

	private DbbView view_ = null;

	/**
	 * Destination directory
	 */
	protected String outputDirectory_ = null;

	//id and rcs header
	private final static String rcsid = "$Id: ProposalPsPdfMgmtAction.java,v 1.1 2004/03/02 15:57:28 asmith Exp $";

	//std logger
	protected static Category stdlog_ = Category
			.getInstance(ProposalPsPdfMgmtAction.class);

	//command to run
	private static String cmd_ = null;

	/**
	 * Constructor
	 * @param parentFrame
	 * Frame that will by at top of modal dialog
	 * @param view
	 * The view for the proposals
	 * @param name
	 * The name of the action
	 */
	public ProposalPsPdfMgmtAction(JFrame parentFrame,
			DbbView view, String name) {

		// Output directory is the configured beginPath with a separator appended.
		super(parentFrame, name);

		parentFrame_ = parentFrame;
		view_ = view;

		//get the ohs config
		OHSConfig ohsConfig = OHSConfig.getInstance();

		outputDirectory_ =
				ohsConfig.getValue("phrs.latex.beginPath") +
				File.separator;

	}//constructor ProposalPsPdfMgmtAction

	/**
	 * Process the proposals selected in the view
	 * @param e
	 * action event
	 */
	public void actionPerformedImpl(java.awt.event.ActionEvent e) {

		//get the proposal ids selected in the view
		int[] rows = view_.getSelectedRows();

		//check that some proposals are selected
		if ((rows == null) || (rows.length == 0) ||
				(rows[0] > view_.getRows())) {
			// The selection is also refused when the first selected row lies beyond the row count
			// of the view.
			JOptionPane.showMessageDialog(parentFrame_, "No rows selected");
			return;
		}//if

		//proposal retriever
		ProposalPrintableRetriever ppr = new ProposalPrintableRetriever();

		//get the cursor and show the wait one
		Cursor cursor = parentFrame_.getCursor();

		//set the wait cursor
		parentFrame_.setCursor(Cursor.getPredefinedCursor(
				Cursor.WAIT_CURSOR));

		//for log
		long id_log = -1;
		String prop_file_name = null;

		try {

			//optional preliminary action
			if (doPreliminary()) {

				//id to be retrieved
				long[] ids = new long[rows.length];
				//proposal
				ProposalFile proposal = null;

				// Proposals are handled one at a time; an exception stops the loop, and the
				// message names the id that failed.
				for (int i = 0; i < rows.length; i++) {
					//get the id in DB and store it
					ids[i] = ((Integer) view_.
							getValueAt(rows[i], "DB ID")).intValue();

					// Remembered so the error message can tell which proposal failed.
					id_log = ids[i];

					//get it
					proposal = ppr.getProposal(ids[i]);

					//do the  action (print, view, ...)
					execAction(proposal);

					//delete file
					proposal.getFile().delete();
				}//for

			}//if

		}//try
		catch (Exception ex) {
			JOptionPane.showMessageDialog(parentFrame_,
					"Error showing proposal " + id_log + "\n" +
					ex.getMessage());
			stdlog_.error("Error showing proposal " + id_log,
					ex);
		}//catch
		finally {
			//restore the cursor
			parentFrame_.setCursor(cursor);
		}//finally

	}//actionPerformedImpl


	/**
	 * Actually do the action
	 * @param pf
	 * proposal file
	 */
	public void execAction(ProposalFile pf) {

		try {

			//get de command and arguments to execute the file
			String[] argList = getCmdList(pf);

			//run the command
			RunCommand rcmd = new RunCommand(argList);

			//try to execute the command
			try {
				// Command failures are only logged, so the loop continues and the file is still
				// deleted.
				rcmd.executeCmd();
			}
			//exception in excuting the command
			catch (CommandExecutionException ex) {
				//log the error
				stdlog_.error(ex.getMessage(), ex);
			}//catch

		}//try
		catch (IOException ex1) {

			//log
			stdlog_.error(ex1);

		}//catch

	}//execAction


	/**
	 * Gets the array of the command to manage ps or pdf
	 * @param pf
	 * proposal file
	 * @throws IOException
	 * some problem in getting info
	 */
	protected abstract
			String[] getCmdList(ProposalFile pf)
			throws IOException;

	/**
	 * Do preliminary action
	 * ie set up the printer
	 * @return
	 * <B>true</B>
	 * the preliminary action has been performed
	 * <BR>
	 * <B>false</B>
	 * the preliminary action has not been performed
	 */
	protected boolean doPreliminary() {
		// Default is no preliminary step; subclasses such as printing override it to ask first.
		return true;
	}//doPreliminary

}//ProposalPsPdfMgmtAction
