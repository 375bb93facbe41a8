/*
 * Opens the stored, verified output of proposals that are picked in a DbbView by summary id, using
 * the viewer command configured for each file's format. The base class reads the selected ids
 * through getColRow and hands each one to getProposal. getProposal refuses a proposal whose cached
 * figures are empty or whose summary status is not accepted. For each returned file, execAction
 * then runs on a worker thread.
 */
package org.renvivel.ohs.phrs.actions;

import java.io.IOException;
import java.math.BigDecimal;

import javax.swing.JComponent;
import javax.swing.JFrame;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.utilities.CommandExecutionException;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.RunCommand;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.ProposalFile;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ProposalPrintableRetriever;
import org.renvivel.ohs.phrs.common.ProposalSummaryStatus;

public class ProposalViewCacheAction extends ProposalPsPdfMgmtAction {
	private static final String rcsid = "$Id: ProposalViewCacheAction.java,v 1.3 2004/06/25 13:01:19 devuser Exp $";

	/**
	 * Hides the base class logger, so messages from this class's own methods are logged under this
	 * class's name, while inherited code keeps using the base logger.
	 */
	protected static Logger stdlog_ = Logger.getLogger(ProposalViewCacheAction.class);

	private static String cmd_ = null;

	public ProposalViewCacheAction(JComponent parentFrame, String name) {

		super(parentFrame, name);

	}

	public ProposalViewCacheAction(JFrame parentFrame, String name) {

		super(parentFrame, name);

	}

	/**
	 * Calls the two-argument base constructor, which leaves view_ and parentFrame_ unset, so this
	 * constructor assigns them itself. It also points the id column at "Id" instead of the base
	 * default "DB ID".
	 */
	public ProposalViewCacheAction(JFrame parentFrame, DbbView view, String name) {

		super(parentFrame, name);

		view_ = view;

		parentFrame_ = parentFrame;

		setProposalIdCol("Id");

	}

	protected Long getColRow(int[] selectedRows, int i) {
		// The "Id" column holds BigDecimal values, unlike the Integer cast in the base version;
		// longValue drops any fraction, so 1234 becomes 1234L.
		BigDecimal pId = (BigDecimal) view_.getValueAt(selectedRows[i],
				getProposalIdCol());
		return new Long(pId.longValue());
	}

	/**
	 * Returns the verified proposal from the cache, if its figures are
	 * complete and its summary status allows it.
	 */
	protected ProposalFile getProposal(long l, ProposalPrintableRetriever ppr)
			throws Exception {
		ProposalFile proposalFile = null;
		// A nonzero count from the empty-figures query rejects the proposal before its status is
		// even read.
		if (DBdataHelper.getInstance().readIntValue(Phase1SelectStmt.selEmptyFiguresInCache(l)) != 0)
			throw new ObjectIOException(
					"The pdf output of the verified proposal,\n having summary_id " + l
					+ ", is not available.\n There are empty figures in cache. ");
		int status = DBdataHelper.getInstance().readIntValue(
				Phase1SelectStmt.selProposalSummaryStatus(l));
		// Only statuses 2 through 6 pass; for example, 1 or 7 throws, and the message carries the
		// status text from ProposalSummaryStatus.
		if (status != 2
				&& status != 3
				&& status != 6
				&& status != 4
				&& status != 5)
			throw new ObjectIOException(
					"The pdf output of the verified proposal,\n having summary_id " + l
					+ ", is not available.\n The status is: "
					+ ProposalSummaryStatus.convertIntStatusToString(status));

		// Loads the verified file, instead of building it from the ObsProgramme record as the base
		// getProposal does.
		proposalFile = ppr.getProposalVerified(l);

		return (proposalFile);
	}

	public void execAction(ProposalFile file) throws ObjectIOException {
		try {
			// An IOException while building the command, such as an empty pdf view key, is logged
			// and wrapped below, which makes ForkAction stop and show the message.
			String[] cmd = getCmdViewList(file);

			RunCommand rc = new RunCommand(cmd);

			try {
				rc.executeCmd();
			} catch (CommandExecutionException e) {
				stdlog_.error(e.getMessage(), e);
				throw new ObjectIOException(e);
			}
		} catch (IOException e) {
			stdlog_.error(e);
			throw new ObjectIOException(e);
		}
	}
}
