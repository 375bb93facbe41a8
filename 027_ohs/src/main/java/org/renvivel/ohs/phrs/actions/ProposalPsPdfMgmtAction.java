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

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.dfs.ProposalFile;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.ProposalPrintableRetriever;
import org.renvivel.ohs.phrs.viewpro.ViewPro;

/**
 * This class is the common supperclass for all the action needed to manage the PDF and PS format of the print reports.
 * The parent class executes a few common actions: <ul> <li> set the switch wait cursor <li> get all the proposals of
 * the selected rows <li> call the description of the action <li> calls the post action common transactions <li> update
 * the cursor to the previous one and refresh the DbbView Not all the actions are implemented in the child classes:
 * <ul> <li> description of the action (what to do on one single proposal) This method is implemented for example in
 * ProposalPrintSubmission. <li> post action common transactions This methods can be overload if the child action
 * requires that some actions must be performed. </ul>
 *  
 */

public abstract class ProposalPsPdfMgmtAction extends ActionSuperclass {

    // This variable is set to true when the thread executing the print command completes its work
    protected boolean operationCompleted_;

    // The parent frame accessed through the action
    protected JFrame parentFrame_;

    // The DbbView accessed through the action
    protected DbbView view_;

    // This is the name of the column containing the proposal id
    private String proposalIdCol_;

    /**
     * Configuration keys whose values are command templates. The placeholders between percent
     * signs are replaced, and then the text is split at commas into the program and its arguments.
     */
    protected static final String PROPOSAL_TAR_CMD = "proposal.tar.cmd";

    protected static final String PROPOSAL_ZIP_CMD = "proposal.zip.cmd";

    // The system keys for the PDF-view actions
    protected static final String PROPOSAL_PDF_PRINT_KEY = "proposal.pdf.print.all";

    protected static final String PROPOSAL_PS_PRINT_KEY = "proposal.ps.print.all";

    protected static final String PROPOSAL_PDF_PRINT_FIRST = "proposal.pdf.print.firstpage";

    protected static final String PROPOSAL_PS_PRINT_FIRST = "proposal.ps.print.firstpage";

    protected static final String PROPOSAL_PDF_TO_PS_ALL = "proposal.pdftops.print.all";

    protected static final String PROPOSAL_PDF_TO_PS_FIRST = "proposal.pdftops.print.first";

    protected static final String PROPOSAL_PDF_VIEW_KEY = "proposal.pdf.view";

    protected static final String PROPOSAL_PS_VIEW_KEY = "proposal.ps.view";

    private static final String rcsid = "$Id: ProposalPsPdfMgmtAction.java,v 1.26 2004/10/25 15:46:39 jdoe Exp $";

    // The logger
    protected static Logger stdlog_ = Logger.getLogger(ProposalPsPdfMgmtAction.class);

    //Unused
    private static String cmd_ = null;

    public ProposalPsPdfMgmtAction(JComponent comp, String name) {
        super(comp, name);
    }

    public ProposalPsPdfMgmtAction(JFrame parentFrame, String name) {
        super(parentFrame, name);
    }

    public ProposalPsPdfMgmtAction(JFrame parentFrame, DbbView v, String name) {
        super(parentFrame, name);
        operationCompleted_ = false;
        parentFrame_ = parentFrame;
        view_ = v;
        // Ids are read from the "DB ID" column unless a subclass or caller sets another column
        // name.
        setProposalIdCol("DB ID");
    }

    /**
     * Gets the proposal column (from its model index) of the selected row from the DbbView
     * 
     *  
     */
    protected Long getColRow(int[] selRows, int index) {

        // The cell is cast to Integer, so the id column must hold Integer values; a null cell
        // throws NullPointerException when it is widened to Long.
        Integer retId = (Integer) view_.getValueAt(selRows[index], this.getProposalIdCol());

        return new Long(retId.longValue());
    }

    /**
     * Collects the proposal ids of the selected rows and applies the action to them
     * 
     * @param evt
     *            the triggering event
     */
    public void actionPerformedImpl(ActionEvent evt) {

        //Set of the proposal ids the action is applied to
        Set proposalFileSet = null;

        //The selected rows in the proposal list
        int[] selRows = getView().getSelectedRows();
        // The row index is compared against the view's row count; an empty or missing selection
        // shows a message and leaves the cursor unchanged.
        if (selRows == null || selRows.length == 0 || selRows[0] > view_.getRows()) {
            JOptionPane.showMessageDialog(parentFrame_, "No rows selected");
            //Quit
            return;
        }
        // The current cursor is saved so that it can be restored at the end. It is restored here
        // as soon as the worker thread starts, not when that thread finishes.
        Cursor waitCursor = parentFrame_.getCursor();
        parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        //If the preconditions of the action are satisfied then execute the
        //action itself
        if (doPreconditions()) {
            //Get the proposal ids from the selected rows
            long[] proposalIds = new long[selRows.length];
            Long retId = null;
            // LinkedHashSet keeps the selection order and drops duplicate ids, so a proposal
            // selected twice is processed only once.
            proposalFileSet = new LinkedHashSet();
            for (int i = 0; i < selRows.length; i++) {
                retId = getColRow(selRows, i);
                proposalFileSet.add(retId);
            }

            //Execute the action
            applyActionToPropList(proposalFileSet);
        } else {
            //Otherwise exit
            JOptionPane.showMessageDialog(parentFrame_, "Preconditions failed. Action cannot be performed");
        }
        parentFrame_.setCursor(waitCursor);
    }

    protected void applyActionToPropList(Set proposalFileSet) {

        //Proposal ids for the Set of all the proposals has been created is
        //transmitted as input to the fork action
        long proposalId = -1;
        // All proposals are retrieved before the thread starts. A single failed retrieval cancels
        // the whole action, and the message names the id that failed.
        try {
            Set retrievedProposalSet = new LinkedHashSet();
            Iterator iterPrintProposal = proposalFileSet.iterator();
            ProposalPrintableRetriever retriever = new ProposalPrintableRetriever();
            ProposalFile iProposal = null;
            while (iterPrintProposal.hasNext()) {
                proposalId = ((Long) iterPrintProposal.next()).longValue();
                iProposal = getProposal(proposalId, retriever);
                retrievedProposalSet.add(iProposal);
            }
            // The same object is passed as both the parent and the action, so the thread reports
            // errors on this action's frame.
            new ForkAction(this, this, retrievedProposalSet).start();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(parentFrame_, "Error in proposal " + proposalId + "\n" + e.getMessage());

            stdlog_.error("Error in proposal " + proposalId, e);
        }
        return;
    }

    /**
     * Retrieves the proposal file from the data model layer. It gives only the file associated with the proposal without
     * building the separate proposals sections, needed for the print action.
     * 
     * @param lpropId
     *            is the table id of the proposal
     * @param retriever
     *            is the retriever needed to get the proposal file
     * @return the ProposalFile object of the proposal.
     * @throws Exception
     *             if the proposal cannot be retrieved
     */
    protected ProposalFile getProposal(long lpropId, ProposalPrintableRetriever retriever)

    throws Exception {

        ObsProgramme opcProposal = null;
        ProposalFile proposalWithFile = null;
        // The table id is mapped to the database unique id before the ObsProgramme is loaded.
        opcProposal = (ObsProgramme) OpcDbaseMgr.getInstance().getObj(
                Config.getCfg().tableToUniqueId(lpropId, ObsProgramme.class), ObsProgramme.class);

        //Here we are not dealing with a DOSProposal but with a plain
        //proposal file and temporary files
        proposalWithFile = retriever.getProposal(opcProposal, new File(ViewPro.getCurrentDirectory()));
        return proposalWithFile;
    }

    /**
     * Internal method to access the view of the DB layer
     * 
     *  
     */
    protected DbbView getView() {
        return view_;
    }

    protected String[] getCmdPrintAllList(ProposalFile proposal, String printer)

    throws IOException {

        String str = getCmdPrintAll(proposal, printer);
        // The command is split at commas into separate arguments, so a comma inside a path or
        // argument also splits it.
        String[] list = TextUtils.stringToStringArray(str, ",", true);
        return list;
    }

    /**
     * Returns the proper cmd line for printing the first page of the proposal file
     *  
     */
    protected String getCmdPrintFirst(ProposalFile proposal, String printer) throws IOException {

        String format = proposal.getFormat();
        String cmd = null;
        OHSConfig config = OHSConfig.getInstance();
        // Only "pdf" and "ps" are accepted. Any other format raises an IOException, and the stack
        // trace is also printed to stderr.
        if (format.equals("pdf")) {
            cmd = config.getValue(PROPOSAL_PDF_PRINT_FIRST);
        } else if (format.equals("ps")) {
            cmd = config.getValue(PROPOSAL_PS_PRINT_FIRST);
        } else {
            String msg = "getCmdPrintFirst " + "Proposal " + proposal.getProposal().getTableId() + " Format \""
                    + format + "\" not recognized " + "";
            stdlog_.error(msg);
            try {
                throw new IOException(msg);
            } catch (IOException e) {
                e.printStackTrace();
                throw new IOException(msg);
            }
        }
        // An empty configuration value is rejected here. A null value would instead throw
        // NullPointerException at this point.
        if (cmd.length() <= 0) {
            throw new IOException("command not available from configuration");
        }

        return buildCmd(proposal, printer, cmd);
    }

    protected String getCmdPrintAll(ProposalFile proposal, String printer) throws IOException {

        String format = proposal.getFormat();
        String cmd = null;
        OHSConfig config = OHSConfig.getInstance();
        //The command needed depends on the format of the proposal
        if (format.equals("pdf")) {
            cmd = config.getValue(PROPOSAL_PDF_PRINT_KEY);
        } else if (format.equals("ps")) {
            cmd = config.getValue(PROPOSAL_PS_PRINT_KEY);
        } else {
            String msg = "getCmdPrintAll " + "Proposal  " + proposal.getProposal().getTableId() + " Format \""
                    + format + "\" not recognized " + "";
            stdlog_.error(msg);
            try {
                throw new IOException(msg);
            } catch (IOException e) {
                e.printStackTrace();
                throw new IOException(msg);
            }
        }
        if (cmd.length() <= 0) {
            throw new IOException("command not available from configuration");
        }
        return buildCmd(proposal, printer, cmd);
    }

    protected String[] getCmdPrintFirstList(ProposalFile proposal, String printer)

    throws IOException {

        String str = getCmdPrintFirst(proposal, printer);
        String[] list = TextUtils.stringToStringArray(str, ",", true);
        return list;
    }

    /**
     * Returns the command with parameters to convert a pdf proposal file in Ps file
     * 
     * @param proposal
     *            proposal file to be converted
     * @param psFile
     *            the resulting Ps file
     * @throws IOException
     * @return
     */
    protected String[] getCmdConvertPdfPs(ProposalFile proposal, File psFile)

    throws IOException {

        String str = null;
        String[] array = null;
        OHSConfig config = OHSConfig.getInstance();
        // The key is not checked, so an empty value yields an empty or one-element array, not an
        // error.
        str = config.getValue(PROPOSAL_PDF_TO_PS_ALL);
        // The input file is substituted as %filePdf% and the output file as %filePs%; any other
        // placeholders are left in the text.
        str = StringUtils.replace(str, "%filePdf%", proposal.getFile().getAbsolutePath());
        str = StringUtils.replace(str, "%filePs%", psFile.getAbsolutePath());
        stdlog_.debug("The config property " + PROPOSAL_PDF_TO_PS_ALL + " command: " + str);

        array = TextUtils.stringToStringArray(str, ",", true);
        return array;
    }

    /**
     * Returns the command with parameters to convert only the first page of a pdf proposal file into a Ps file
     * 
     * @param proposal
     *            proposal file to be converted
     * @param psFile
     *            the resulting Ps file
     * @throws IOException
     * @return
     */
    protected String[] getCmdConvertPdfPsFirstPage(ProposalFile proposal, File psFile)

    throws IOException {

        String str = null;
        String[] array = null;
        OHSConfig config = OHSConfig.getInstance();

        str = config.getValue(PROPOSAL_PDF_TO_PS_FIRST);
        str = StringUtils.replace(str, "%filePdf%", proposal.getFile().getAbsolutePath());
        str = StringUtils.replace(str, "%filePs%", psFile.getAbsolutePath());

        array = TextUtils.stringToStringArray(str, ",", true);
        return array;
    }

    /**
     * Returns the command with parameters to visualize the proposal (pdf or ps)
     * 
     * @param proposal
     *            proposal file to be viewed
     * @throws IOException
     * @return
     */
    protected static String[] getCmdViewList(ProposalFile proposal)

    throws IOException {

        return getCmdList(proposal.getFormat(), proposal.getProposalId(), proposal.getFile());
    }

    public static String[] getCmdList(String format, long tableId, File file)

    throws IOException {

        String cmd = null;
        OHSConfig config = OHSConfig.getInstance();

        //The command needed depends on the format of the proposal
        if (format.equals("pdf")) {
            // Only the pdf viewer key is checked for emptiness. An empty ps key or an unknown
            // format passes a blank or null command on to StringUtils.replace.
            cmd = config.getValue(PROPOSAL_PDF_VIEW_KEY);
            if (cmd.length() <= 0) {
                stdlog_.debug(" ************* " + config.toString());
                throw new IOException("key \"" + PROPOSAL_PDF_VIEW_KEY + "\" not found");
            }
        } else if (format.equals("ps")) {
            cmd = config.getValue(PROPOSAL_PS_VIEW_KEY);
        } else {
            String msg = "getCmdViewList " + "Proposal " + tableId + " Format \"" + format + "\" not recognized " + "";
            stdlog_.error(msg);
        }
        // replace in command the %file% by the proposal full path and split it at the commas
        String[] array = null;
        // Backslashes in the path become forward slashes, so C:\a\b.pdf is inserted as C:/a/b.pdf.
        array = TextUtils.stringToStringArray(StringUtils.replace(cmd, "%file%", file.getAbsolutePath().replaceAll(
                "\\\\", "/")), ",", true);

        return array; //in this case array[0] will be the command to run
    }

    public static String[] getCmdZipList(File file, File zipFile)

    throws IOException {

        String cmd = null;
        OHSConfig config = OHSConfig.getInstance();

        cmd = config.getValue(PROPOSAL_ZIP_CMD);

        // replace in command the %file% by the file name and %fileZip% by the zip full path, then split at the commas
        String[] array = null;
        // %file% is replaced by the bare file name, not the full path, so the command has to run
        // in the file's directory; the archive path is absolute.
        cmd = StringUtils.replace(cmd, "%file%", file.getName());
        cmd = StringUtils.replace(cmd, "%fileZip%", zipFile.getAbsolutePath());
        array = TextUtils.stringToStringArray(cmd, ",", true);

        return array; //in this case array[0] will be the command to run
    }

    public static String[] getCmdTarList(File[] files, File fileDest) throws IOException {

        String cmd = null;
        OHSConfig config = OHSConfig.getInstance();
        cmd = config.getValue(PROPOSAL_TAR_CMD);

        String[] listName = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            listName[i] = files[i].getName();
        }

        // Two forms of the list are built. For names a.pdf and b.pdf, %fileList% becomes "a.pdf
        // b.pdf" and %fileListComma% becomes "a.pdf,b.pdf". The comma form turns into separate
        // arguments after the final split.
        StringBuffer list = new StringBuffer(TextUtils.arrayToString(listName, " ", true));
        StringBuffer listComma = new StringBuffer(TextUtils.arrayToString(listName, ",", true));

        // replace in command the %fileTar% by the tar full path and the file lists by the file names,
        // then split at the commas
        String[] array = null;
        // %fileTar% is replaced before the list placeholders.
        cmd = StringUtils.replace(cmd, "%fileTar%", fileDest.getAbsolutePath());
        cmd = StringUtils.replace(cmd, "%fileList%", list.toString());
        cmd = StringUtils.replace(cmd, "%fileListComma%", listComma.toString());

        array = TextUtils.stringToStringArray(cmd, ",", true);

        return array; //in this case array[0] will be the command to run
    }

    /**
     * Build the command corresponding to the template passed as parameter, adding the value of the printer and the
     * source file, and setting tke file.ps and file.pdf fields in the ProposalFile object.
     * 
     * @param iProposal
     *            is the ProposalFile object to which we are applying the method action
     * @param printer
     *            is the printer name
     * @param cmd
     *            is the String representing the template to be compiled
     * @return the String representing the command with all the%..% substituted
     */
    private String buildCmd(ProposalFile iProposal, String printer, String cmd) {
        File psFile = null;
        File pdfFile = null;
        String nameNoExtension = iProposal.getFileNameNoExtension();

        // For a file named p123, the temporary files are p123_new.pdf and p123_new.ps. They are
        // relative paths, so they resolve against the process working directory.
        String newFileName = nameNoExtension + "_new." + "pdf";
        pdfFile = new File(newFileName);
        newFileName = nameNoExtension + "_new." + "ps";
        psFile = new File(newFileName);
        // Both files are registered for deletion in the post action, whether or not the template
        // uses them.
        iProposal.addTempFile(psFile);
        iProposal.addTempFile(pdfFile);
        cmd = StringUtils.replace(cmd, "%printer%", printer);
        // %file% is replaced before %filePs% and %filePdf%. Because StringUtils.replace matches
        // exact text, the longer placeholders are not affected.
        cmd = StringUtils.replace(cmd, "%file%", iProposal.getFile().getAbsolutePath());
        cmd = StringUtils.replace(cmd, "%filePs%", psFile.getAbsolutePath());
        cmd = StringUtils.replace(cmd, "%filePdf%", pdfFile.getAbsolutePath());
        return cmd;
    }

    /**
     * This method is the one containing the actual action to be done on each param of the parent action. In this class
     * is an abstract method that needs to be implemented in the children classes.
     * 
     * @param printProposal
     *            is the printProposal the action is applied to
     */
    protected abstract void execAction(ProposalFile printProposal)

    throws ObjectIOException;

    /**
     * This method implements the post action. Have to unreferenced the files stored in th properties of the object so
     * that they can be erased
     *  
     */
    protected void execPostAction(ProposalFile printProposal)

    throws ObjectNotFoundException, ObjectIOException {

        //Delete all the temporary files stored in the proposal
        printProposal.deleteTempFiles();
    }

    /**
     * This method has to check if any of the preconditions to the specific action are satisfied
     * 
     * @return true if any of the preconditions are satisfied
     *  
     */
    protected boolean doPreconditions() {

        //By default there are no preconditions 
        setOperationCompleted(false);
        // Subclasses with preconditions return false to stop the action; this method also resets
        // the completion flag before each run.
        return true;
    }

    /**
     * This method is invoked by the thread when it has finished to do all the ops. This method can be redefined by child
     * actions in order to perform the needed actions This method notifies the view that the post action is finished and
     * that it can reset the cursor to the predefined cursor
     *  
     */
    public void doEndOperation() {

        // This runs on the worker thread, not the event thread, and the completion flag is not
        // volatile.
        setOperationCompleted(true);
        view_.fireDbbQueryStartedAction();
    }

    /**
     * This method allows to set the operation completed bit
     * 
     * @param operationCompleted
     *            it assumes the values true when the operation has been completed
     *  
     */
    public void setOperationCompleted(boolean operationCompleted) {

        this.operationCompleted_ = operationCompleted;
    }

    /**
     * Communicated that the current operation has completed
     * 
     * @return
     *  
     */
    public boolean isOperationCompleted() {

        return operationCompleted_;
    }

    /**
     * Defines the column where to read the proposal id
     * 
     * @param propIdCol
     *            - the name of the column in the DbbView where to read the proposal id
     *  
     */
    public void setProposalIdCol(String propIdCol) {

        this.proposalIdCol_ = propIdCol;
    }

    /**
     * Returns the name of the column where to read the proposal id
     * 
     * @return the name of the column in the DbbView where to read the proposal id
     *  
     */
    public String getProposalIdCol() {

        return proposalIdCol_;
    }

    /**
     * Thread that runs the action and its post action on each proposal of the set in turn, and then ends the
     * operation.
     */
    public static class ForkAction extends Thread {

        private Set proposalFileSet_;

        ProposalPsPdfMgmtAction propAction_;

        // The action that started the thread, used for its parent frame
        private final ProposalPsPdfMgmtAction parentAction_;

        // Only called with propAction also being the object the constructor is called upon
        public ForkAction(ProposalPsPdfMgmtAction parentCl, ProposalPsPdfMgmtAction propAction, Set proposalFileSet) {
            parentAction_ = parentCl;
            propAction_ = null;
            propAction_ = propAction;
            proposalFileSet_ = proposalFileSet;
        }

        /**
         * Reimplements the run method of the Thread class.
         */
        public void run() {

            Iterator iterPrintProposal = null;
            ProposalFile iProposal = null;
            long proposalId = 0;
            try {
                //Loop on all the proposals to be printed
                iterPrintProposal = proposalFileSet_.iterator();
                // The post action runs after each proposal's action. The first exception skips the
                // post action for that proposal and for all remaining ones.
                while (iterPrintProposal.hasNext()) {
                    iProposal = (ProposalFile) iterPrintProposal.next();
                    stdlog_.debug("proposalId " + iProposal.getProposal().getTableId());
                    proposalId = iProposal.getProposal().getTableId();

                    //Execute the action on the param iProposal
                    propAction_.execAction(iProposal);
                    //Do the post action on the ProposalFile only
                    propAction_.execPostAction(iProposal);
                }
            } catch (Exception e) {
                JOptionPane.showMessageDialog(parentAction_.parentFrame_, "Error with proposal " + proposalId + "\n"
                        + e.getMessage());
            }
            // This is called even after a failure, so the view is always notified.
            propAction_.doEndOperation();
        }

    }

}
