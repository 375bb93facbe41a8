/*
 * Shows each selected proposal in the viewer configured for its pdf or ps format. Ids come from
 * the Integer "DB ID" column and files from the base getProposal. A failing view command is logged
 * with its stack trace and wrapped in ObjectIOException, which makes ForkAction skip the remaining
 * proposals.
 */
package org.renvivel.ohs.phrs.actions;

import java.io.IOException;

import javax.swing.JFrame;

import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.utilities.CommandExecutionException;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.RunCommand;
import org.renvivel.ohs.dfs.ProposalFile;

public class ProposalViewAction extends ProposalPsPdfMgmtAction {

	public ProposalViewAction(JFrame parentFrame, DbbView view, String name) {
		super(parentFrame, view, name);
	}

	public void execAction(ProposalFile file) throws ObjectIOException {
		try {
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
