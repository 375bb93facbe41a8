package org.renvivel.ohs.phrs.actions;

import java.io.IOException;

import javax.swing.JFrame;

import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.utilities.CommandExecutionException;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.RunCommand;
import org.renvivel.ohs.dfs.ProposalFile;

/**
 * Implementation of the action necessary to view the proposal with an external software
 * 
 * @see org.renvivel.ohs.phrs.actions.ProposalPsPdfMgmtAction
 *  
 */

public class ProposalViewAction extends ProposalPsPdfMgmtAction {

    public ProposalViewAction(JFrame parentFrame_, DbbView v, String name) {
        super(parentFrame_, v, name);

    }

    /**
     * Defines the action view. It calls the utility method defined in the superclass to execute the command line
     * needed to view the proposal
     *  
     */
    public void execAction(ProposalFile proposal)

    throws ObjectIOException {

        try {
            // The command comes from the format-specific view key, with %file% replaced by the
            // proposal path.
            String[] line = getCmdViewList(proposal);
            RunCommand printCommand = new RunCommand(line);
            try {
                // A failed command and a failed command lookup are both logged and wrapped in
                // ObjectIOException. That exception stops the worker loop for the remaining
                // proposals.
                printCommand.executeCmd();
            } catch (CommandExecutionException e) {
                stdlog_.error(e.getMessage(), e);
                throw new ObjectIOException(e);
            }
        } catch (IOException e) {
            stdlog_.error("", e);
            throw new ObjectIOException(e);
        }
    }
}
