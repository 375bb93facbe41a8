package org.renvivel.ohs.phrs.actions;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dfs.ProposalFile;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.ProposalPrintableRetriever;

/**
 * Perform management/display operations on postscript and/or pdf proposals.
 *
 * The following features of the extending classes are the same and are
 * therefore obtained from this superclass:
 * -Conditions behavior, management of multiple or one proposal only
 * -Launch a command on the operating system
 * -The command used to carry on the operation
 *
 * The view from which management operations are performed has to contain the
 * database key which is used to get the proposal.
 * $Revision: 1.19 $
 */
public abstract class ProposalPsPdfMgmtAction
    extends ActionSuperclass {

    /**
     * Set to false by doPreconditions and to true by the worker thread once the whole set of
     * proposals is processed.
     */
    protected boolean operationCompleted_ = false;
    protected JFrame parentFrame_;
    protected DbbView view_;
    private String proposalIdCol_;

    protected static final String PROPOSAL_TAR_CMD = "proposal.tar.cmd";
    protected static final String PROPOSAL_ZIP_CMD = "proposal.zip.cmd";

    /*
     * These are the keys to be used to retrieve the actual commands for launching the operation
     */
    protected static final String PROPOSAL_PDF_PRINT_KEY =
        "proposal.pdf.print.all";
    protected static final String PROPOSAL_PS_PRINT_KEY =
        "proposal.ps.print.all";
    protected static final String PROPOSAL_PDF_PRINT_FIRST =
        "proposal.pdf.print.firstpage";
    protected static final String PROPOSAL_PS_PRINT_FIRST =
        "proposal.ps.print.firstpage";
    protected static final String PROPOSAL_PDF_VIEW_KEY = "proposal.pdf.view";
    protected static final String PROPOSAL_PS_VIEW_KEY = "proposal.ps.view";


    private static final String rcsid =
        "$Id: ProposalPsPdfMgmtAction.java,v 1.19 2004/06/22 13:32:46 jdoe Exp $";

    protected static Logger stdlog_ = Logger. getLogger(ProposalPsPdfMgmtAction.class);

    // the actual command to execute
    private static String cmd_ = null;

    public ProposalPsPdfMgmtAction(JComponent c, String arg1) {
        super(c, arg1);
    }

    public ProposalPsPdfMgmtAction(JFrame parentFrame, String arg1) {
        super(parentFrame, arg1);
    }

    public ProposalPsPdfMgmtAction(JFrame parentFrame,
                                   DbbView view, String name) {
        super(parentFrame, name);
        parentFrame_ = parentFrame;
        view_ = view;
        // Subclasses that use the other constructors must set the id column themselves, otherwise
        // getColRow looks up a null column name.
        setProposalIdCol("DB ID");
    }

    public void actionPerformedImpl(java.awt.event.ActionEvent e) {

        int[] selRows = getView().getSelectedRows();
        if (selRows != null && selRows.length != 0) {
            // A first selected index beyond the view's row count is handled the same way as an
            // empty selection.
            if (selRows[0] > view_.getRows()) {
                JOptionPane.showMessageDialog(parentFrame_,
                                              "No rows selected");
                return;
            }

        } else {
            JOptionPane.showMessageDialog(parentFrame_, "No rows selected");
            return;
        }

        Cursor oldCursor = parentFrame_.getCursor();
        // The wait cursor only spans the dialog and the retrieval; the commands themselves run
        // later on ForkAction's thread.
        parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        if (doPreconditions()) {
            long[] ids = new long[selRows.length];
            Object[] rowData = null;
            // A LinkedHashSet drops duplicate ids while keeping the order of the selection.
            Set proposalSumIdSet = new LinkedHashSet();
            for (int i = 0; i < selRows.length; i++) {
                Long colRow = getColRow(selRows, i);
                proposalSumIdSet.add(colRow);
            } // end for
            applyActionToPropList(proposalSumIdSet);
        } else {
            JOptionPane.showMessageDialog(parentFrame_,
                                          "Preconditions failed. Action cannot be performed");
        }

        parentFrame_.setCursor(oldCursor);
    }


    protected Long getColRow(int[] a, int i) {
        // Here the id column has to hold Integer values; ProposalViewCacheAction overrides this
        // for BigDecimal columns.
        Integer colRow = (Integer) view_.getValueAt(a[i],
            getProposalIdCol());
        return new Long(colRow.longValue());
    }

    /**
     * In this method for every proposal id a proposal is retrieved and provided to
     * the execAction method for performing the actual operation on the retrieved proposal.
     */
    protected void applyActionToPropList(Set list) {
        /*
         * The operations on all the proposals is carried out in a new thread
         */

        long propId = -1;
        // One proposal that cannot be retrieved cancels the whole batch; no thread is started and
        // the error names the id that failed.
        try {
            Set proposalFiles = new LinkedHashSet();
            ProposalPrintableRetriever propRetriever = new ProposalPrintableRetriever();
            Long idL;
            for (Iterator iter = list.iterator(); iter.hasNext(); ) {
                idL = (Long)iter.next();
                propId = idL.longValue();

                proposalFiles.add(getProposal(propId, propRetriever));
            }
            // This action acts as both the owner, which supplies the frame for error dialogs, and
            // the executor.
            ForkAction forkAction = new ForkAction(this, this,
                proposalFiles);
            forkAction.start();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(parentFrame_,
                                          "Error showing proposal " + propId +
                                          "\n" + e.getMessage());
            stdlog_.error(
                "Error showing proposal " + propId, e);
        }
    }

    protected ProposalFile getProposal(long id,
                                       ProposalPrintableRetriever propRetriever) throws
        Exception {
        return propRetriever.getProposal(id);
    }

    protected DbbView getView() {
        return view_;
    }

    /**
     * Gets you a command to print all the pages of a PDF or PS proposal
     */
    protected String getCmdPrintAll(ProposalFile propFile, String printer)
        throws IOException {
        String type = propFile.getFormat();
        String cmd = null;
        OHSConfig cfg = OHSConfig.getInstance();
        // Format matching is case-sensitive, so only "pdf" and "ps" are accepted.
        if (type.equals("pdf")) {
            cmd = cfg.getValue(PROPOSAL_PDF_PRINT_KEY);
        } else if (type.equals("ps")) {
            cmd = cfg.getValue(PROPOSAL_PS_PRINT_KEY);
        } else {
            String msg = "getCmdPrintAll Proposal  " +
                propFile.getProposalId() +
                " Format \"" + type +
                "\" not recognized ";
            stdlog_.error(msg);
            try {
                throw new IOException(msg);
            }
            catch (IOException e) {
                e.printStackTrace();
                throw new IOException(msg);
            }
        }
        // An empty configured value is rejected. The command string is later split at commas into
        // argv, so every argument has to be comma-separated in the configuration.
        if (cmd.length() <= 0) {
            throw new IOException("command not available from configuration");
        }

        return buildCmd(propFile, printer, cmd);
    }

    protected String[] getCmdPrintAllList(ProposalFile propFile,
                                          String printer) throws
        IOException {
        return TextUtils.stringToStringArray(getCmdPrintAll(propFile, printer),
                                             ",", true);
    }

    /**
     * Gets you a command to print just the first page of PDF or PS proposal
     */
    protected String getCmdPrintFirst(ProposalFile propFile, String printer)
        throws IOException {
        String type = propFile.getFormat();
        String cmd = null;
        OHSConfig cfg = OHSConfig.getInstance();
        if (type.equals("pdf")) {
            cmd = cfg.getValue(PROPOSAL_PDF_PRINT_FIRST);
        } else if (type.equals("ps")) {
            cmd = cfg.getValue(PROPOSAL_PS_PRINT_FIRST);
        } else {
            String msg = "getCmdPrintFirst Proposal " +
                propFile.getProposalId() +
                " Format \"" + type +
                "\" not recognized ";
            stdlog_.error(msg);
            try {
                throw new IOException(msg);
            }

            catch (IOException e) {
                e.printStackTrace();
                throw new IOException(msg);
            }
        }
        if (cmd.length() <= 0) {
            throw new IOException("command not available from configuration");
        }

        return buildCmd(propFile, printer, cmd);
    }

    /**
     * @return the first page print command split at the commas.
     */
    protected String[] getCmdPrintFirstList(ProposalFile propFile,
                                            String printer) throws
        IOException {
        return TextUtils.stringToStringArray(getCmdPrintFirst(propFile, printer),
                                             ",", true);
    }

    /**
     * Get the command defined in the key PROPOSAL_PDF_VIEW_KEY or PROPOSAL_PS_VIEW_KEY
     * which depends on the type of the proposal.
     */
    protected static String[] getCmdViewList(ProposalFile propFile) throws
        IOException {
        String type = propFile.getFormat();
        String cmd = null;
        OHSConfig cfg = OHSConfig.getInstance();
        if (type.equals("pdf")) {
            cmd = cfg.getValue(PROPOSAL_PDF_VIEW_KEY);
            if (cmd.length() <= 0) {
                stdlog_.debug (" ************* "+cfg.toString());
                throw new IOException("key \"" + PROPOSAL_PDF_VIEW_KEY +
                                      "\" not found");
            }
        } else if (type.equals("ps")) {
            // Unlike the pdf branch, an empty ps view command is not rejected here.
            cmd = cfg.getValue(PROPOSAL_PS_VIEW_KEY);
        } else {
            String msg = "getCmdViewList Proposal " + propFile.getProposalId() +
                " Format \"" + type +
                "\" not recognized ";
            stdlog_.error(msg);
            try {
                throw new IOException(msg);
            }

            catch (IOException e) {
                e.printStackTrace();
                throw new IOException(msg);
            }
        }
        // Windows backslashes become forward slashes. Both the pattern and the replacement go
        // through regex handling, so a "$" or "\" left in a path would change what gets
        // substituted.
        cmd = cmd.replaceAll("%file%",
                             propFile.getFile().getAbsolutePath().replaceAll(
                                 "\\\\", "/"));

        // generate the list of commands
        return TextUtils.stringToStringArray(cmd, ",", true);
    }

    /**
     * Get the zipped command.
     */
    public static String[] getCmdZipList(File toBeZipped, File zippedFile) throws
        IOException {

        OHSConfig cfg = OHSConfig.getInstance();
        String cmd = cfg.getValue(PROPOSAL_ZIP_CMD);
        // Only the bare file name is substituted, so the command has to run in that file's
        // directory.
        cmd = cmd.replace("%file%", toBeZipped.getName());
        cmd = cmd.replace("%fileZip%", zippedFile.getAbsolutePath());
        return TextUtils.stringToStringArray(cmd, ",", true);
    }

    /**
     * Get the tar command.
     */
    public static String[] getCmdTarList(File[] fileList, File tarredFile) throws
        IOException {

        OHSConfig cfg = OHSConfig.getInstance();
        String cmd = cfg.getValue(PROPOSAL_TAR_CMD);
        StringBuffer fileListSb = new StringBuffer();
        for (int i = 0; i < fileList.length; i++) {
            // Names are joined with spaces into a single token; since the split happens at commas,
            // the tar tool receives them as one argument, including a trailing space.
            fileListSb.append(fileList[i].getName()).append(" ");
        }
        cmd = cmd.replace("%fileTar%", tarredFile.getAbsolutePath());
        cmd = cmd.replace("%fileList%", fileListSb.toString());

        return TextUtils.stringToStringArray(cmd, ",", true);

    }

    /**
     * Some parameters on the command asked are replaced by what specified:
     * %printer% and %file%
     */
    private String buildCmd(ProposalFile propFile, String printer, String cmd) {
        // The printer name and path are inserted literally.
        cmd = cmd.replace("%printer%", printer);
        cmd = cmd.replace("%file%",
                             propFile.getFile().getAbsolutePath());
        return cmd;
    }

    /**
     * This operation is implemented by the extending classes.
     */
    protected abstract void execAction(ProposalFile propFile);

    /**
     * Overrides should call super so the cached file still gets removed on exit.
     */
    protected void execPostAction(ProposalFile propFile) throws
        ObjectNotFoundException,
        ObjectIOException {
        // By default, the file in the cache dir is deleted when the JVM exits.
        propFile.getFile().deleteOnExit();
    }

    protected boolean doPreconditions() {
        // Overriding classes that skip super leave the completed flag unchanged.
        setOperationCompleted(false);
        return true;
    }

    public void doEndOperation() {
        setOperationCompleted(true);
    }

    public void setOperationCompleted(boolean operationCompleted) {
        operationCompleted_ = operationCompleted;
    }

    public boolean isOperationCompleted() {
        return operationCompleted_;
    }


    public static class ForkAction extends Thread {
        /*
         *   This nested class is the thread that carries on the operation on the list of
         *   proposals.
         */
        private Set proposalFileSet_;
        ProposalPsPdfMgmtAction propAction_ = null;
        private final ProposalPsPdfMgmtAction mainAction_;

        public ForkAction(ProposalPsPdfMgmtAction mainProgram, ProposalPsPdfMgmtAction propAction,
                          Set proposalFileSet) {
            mainAction_ = mainProgram;
            propAction_ = propAction;
            proposalFileSet_ = proposalFileSet;
        }

        /**
         * Proposals are handled one at a time in selection order. A failed command is only logged,
         * and a failed post-action shows a dialog and moves on to the next proposal.
         */
        public void run() {
            ProposalFile propFile = null;
            for (Iterator iter = proposalFileSet_.iterator(); iter.hasNext(); ) {
                propFile = (ProposalFile)iter.next();
                stdlog_.debug(
                    "proposalId " + propFile.getProposalId());
                propAction_.execAction(propFile);
                try {
                    propAction_.execPostAction(propFile);
                }
                catch (Exception e) {
                    // The dialog is shown from this worker thread, not the Swing event thread.
                    JOptionPane.showMessageDialog(mainAction_.parentFrame_,
                                                  "Error with proposal " +
                                                  propFile.getProposalId() +
                                                  "\n" + e.getMessage());

                }
            }
            // Reached even when individual proposals failed.
            propAction_.doEndOperation();
        }
    }


    public void setProposalIdCol(String proposalIdCol) {
        proposalIdCol_ = proposalIdCol;
    }

    public String getProposalIdCol() {
        return proposalIdCol_;
    }
}
