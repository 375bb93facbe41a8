/*
 * Opens each selected proposal file with the viewer command configured for its pdf or ps format,
 * one file after another on the ForkAction thread started by the superclass.
 */
package org.renvivel.ohs.phrs.actions;

import java.io.IOException;

import javax.swing.JFrame;

import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.utilities.CommandExecutionException;
import org.renvivel.ohs.core.utilities.RunCommand;
import org.renvivel.ohs.dfs.ProposalFile;

/**
 * Views the specified proposals from cache.
 * ProposalViewAction extends ProposalPsPdfMgmtAction.
 */
public class ProposalViewAction
    extends ProposalPsPdfMgmtAction {

    public ProposalViewAction(JFrame parentFrame, DbbView view, String name) {
        super(parentFrame, view, name);
    }


    public void execAction(ProposalFile propFile) {

        try {
            // An unrecognised format or an empty pdf view key throws IOException here; it is only
            // logged, so no dialog appears and the thread goes on to the next file.
            String cmdList[] = getCmdViewList(propFile);
            RunCommand runCmd = new RunCommand(cmdList);
            try {
                runCmd.executeCmd();
            } catch (CommandExecutionException ex) {
                stdlog_.error(ex.getMessage(), ex);
            }
        } catch (IOException ex) {
            stdlog_.error(ex);
        }
    }
}
