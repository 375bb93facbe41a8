/*
 * For each proposal file, sends the first page and then every page to the printer held in
 * printer_; selection, the printer dialog and the post-print step are inherited, and only
 * execAction differs.
 */
package org.renvivel.ohs.phrs.actions;

import java.io.IOException;

import javax.swing.JFrame;

import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.utilities.CommandExecutionException;
import org.renvivel.ohs.core.utilities.RunCommand;
import org.renvivel.ohs.dfs.ProposalFile;

/**
 * Prints the first page and then all the pages of the selected proposals.
 */
public class ProposalPrintSubmission
    extends ProposalPrintAction {
    public ProposalPrintSubmission(JFrame parentFrame, DbbView view, String name) {
        super(parentFrame, view, name);
    }

    public void execAction(ProposalFile propFile) {

        try {

            // Both lists are built before either runs, so an unknown format or an empty configured
            // command throws IOException and nothing is printed.
            String[] cmd = getCmdPrintAllList(propFile, printer_);
            String[] cmdFirstPage = getCmdPrintFirstList(propFile, printer_);
            RunCommand runCmdAll = new RunCommand(cmd);

            RunCommand runCmdFirst = new RunCommand(cmdFirstPage);

            try {
                // If this fails, the exception skips the all-pages run below.
                runCmdFirst.executeCmd();

                runCmdAll.executeCmd();


            } catch (CommandExecutionException ex) {
                stdlog_.error(ex);
            }

        } catch (IOException ex) {
            stdlog_.error(ex);
        }
    }

}
