package org.renvivel.ohs.phrs.actions;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUI;
import javax.print.SimpleDoc;
import javax.print.attribute.DocAttributeSet;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.utilities.CommandExecutionException;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.RunCommand;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.dfs.ProposalFile;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.ProposalPrintableRetriever;
import org.renvivel.ohs.phrs.common.PrintProposalType;

/**
 * Extracts the formatted file, converts it to a ps format, and print it on the
 * selected printer using a swing option pane frame.
 * After printing, each proposal is marked as printed.
 */
public class ProposalPrintAction extends ProposalPsPdfMgmtAction {
    
    public ProposalPrintAction(JFrame frame, DbbView view, String name) {
        super(frame, view, name);
        OHSConfig oc = OHSConfig.getInstance();
    }

    /**
     * Converts the array of proposals to an array of ps files.
     * It creates a fork solving the printing of the ps files.
     * @param props a set of proposals ids to be processed.
     */
    protected void applyPrintActionToPropList(Set props) {
        HashDocAttributeSet hset;

        HashPrintRequestAttributeSet hprint = new HashPrintRequestAttributeSet();
        DocFlavor.INPUT_STREAM insFlavors = DocFlavor.INPUT_STREAM.POSTSCRIPT;

        // Only services that accept PostScript input streams are offered, since every file is
        // converted to ps before printing.
        PrintService[] prsers = PrintServiceLookup.lookupPrintServices(insFlavors, hprint);
        PrintService printService = PrintServiceLookup.lookupDefaultPrintService();
        long currProp = -1;

        if (prsers.length == 0) {
            JOptionPane.showMessageDialog(parentFrame_, "No PostScript printer available");
            return;
        }
        // The dialog returns null on cancel; the ps files are still created below but nothing is
        // printed.
        printService = ServiceUI.printDialog(null, 200, 200, prsers, printService, insFlavors, hprint);
        Set psFiles = new LinkedHashSet();
        try {
            // currProp is only set if createPsFiles returns; after an exception it stays -1 in the
            // error message.
            currProp = createPsFiles(props, psFiles);

            if (printService != null) {
                hset = new HashDocAttributeSet();
                // Printing runs on its own thread so the GUI stays responsive; this instance is
                // passed both as owner and as the action.
                new ForkPrintAction(this, this, printService, hset, psFiles).start();
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(parentFrame_, "Error in proposal " + currProp +
                "\n" + ex.getMessage());
            stdlog_.error("Error in proposal " + currProp, ex);
        }
    }

    /**
     * Extract the file associated with each proposal and transform
     * them into postscript files.
     * In the subclass they can modify this function, for example
     * selecting only the first page for each proposal.
     *
     * @param props set of proposal id to extract and to process.
     * @param psFiles the output set of postscript files ready to be printed.
     * @return the proposal id being processed.
     */
    protected long createPsFiles(Set props, Set psFiles) throws Exception, IOException, ObjectIOException {
        long currProp = -1;

        ProposalPrintableRetriever ppr = new ProposalPrintableRetriever();

        for (Iterator pi = props.iterator(); pi.hasNext();) {
            // The set must hold Long values, as built by actionPerformedImpl.
            currProp = ((Long) pi.next()).longValue();

            ProposalFile pFile = getProposal(currProp, ppr);

            // Non-pdf files are queued unchanged and assumed to be PostScript already.
            if (pFile.getFormat().equals("pdf")) {
                ProposalFile pdfFile = pFile;
                pFile = convertToPs(pdfFile);
                // The pdf temporary files are removed as soon as the ps copy exists; only the ps
                // files are kept until printing.
                pdfFile.deleteTempFiles();
            }

            psFiles.add(pFile);
        }

        return currProp;
    }

    /**
     * Creates a ps file to be printed from the given proposal file.
     *
     * @param pFile the proposal file to be converted to ps format.
     * @return the ProposalFile of the converted proposal.
     */
    protected ProposalFile convertToPs(ProposalFile pFile) throws IOException, ObjectIOException {
        String newName;
        String fileName;
        ProposalFile newPFile = pFile;
        fileName = pFile.getFileNameNoExtension();

        File inFile;
        File ps_file;
        String[] convertCmd;

        String format = pFile.getFormat();
        inFile = null;
        ps_file = null;
        OHSConfig oc = OHSConfig.getInstance();

        if (format.equals("pdf")) {
            // The ps file takes the base name of the pdf, e.g. "123.pdf" gives "123.ps".
            newName = fileName + "." + "ps";
            ps_file = new File(newName);
            convertCmd = getCmdConvertPdfPs(pFile, ps_file);
            RunCommand runCmd = new RunCommand(convertCmd);

            try {
                runCmd.executeCmd();
            } catch (CommandExecutionException ex) {
                stdlog_.error("", ex);
                // Converter failures are rethrown as ObjectIOException so createPsFiles stops at
                // this proposal.
                throw new ObjectIOException(ex);
            }

            pFile.deleteTempFiles();

            newPFile = new ProposalFile(ps_file, pFile.getProposal());

        } else {
            newPFile = pFile;
        }

        return newPFile;
    }

    /**
     * Creates a ps file to be printed from the given proposal file.
     * The file being created is the first page of the proposal.
     *
     * @param pFile the proposal file to be converted to ps format.
     * @return the ProposalFile of the converted proposal.
     */
    protected ProposalFile convertToPsFirstPage(ProposalFile pFile) throws IOException, ObjectIOException {
        String newName;
        String fileName;
        ProposalFile newPFile = pFile;
        fileName = pFile.getFileNameNoExtension();

        File inFile;
        File ps_file;
        String[] convertCmd;

        String format = pFile.getFormat();
        inFile = null;
        ps_file = null;
        OHSConfig oc = OHSConfig.getInstance();

        if (format.equals("pdf")) {
            // A "_firstPage" suffix keeps this output apart from the full conversion, e.g.
            // "123_firstPage.ps".
            newName = fileName + "_firstPage." + "ps";
            ps_file = new File(newName);
            convertCmd = getCmdConvertPdfPsFirstPage(pFile, ps_file);
            RunCommand runCmd = new RunCommand(convertCmd);

            try {
                runCmd.executeCmd();
            } catch (CommandExecutionException ex) {
                stdlog_.error("", ex);
                throw new ObjectIOException(ex);
            }

            // Unlike convertToPs, the pdf temporary files are not deleted here; execPostAction
            // deletes them after printing.
            newPFile = new ProposalFile(ps_file, pFile.getProposal());

        } else {
            newPFile = pFile;
        }

        return newPFile;
    }

    /**
     * Print the selected proposals to the printer selected by the user.
     * @param ae the actionEvent generated by Swing
     */
    public void actionPerformedImpl(ActionEvent ae) {
        int[] selRows = getView().getSelectedRows();

        // Handles no selection, and a first selected row beyond the rows of the view.
        if (selRows == null || selRows.length == 0 || selRows[0] > view_.getRows()) {
            JOptionPane.showMessageDialog(parentFrame_, "No rows selected");

            return;
        }

        Cursor savcursor = parentFrame_.getCursor();
        parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        if (doPreconditions()) {
            long[] propCodes = new long[selRows.length];
            Object val = null;
            long rowId = -1;

            // A LinkedHashSet drops rows that give the same proposal id and keeps the selection
            // order for printing.
            Set propIds = new LinkedHashSet();

            for (int i = 0; i < selRows.length; i++) {
                rowId = getColRow(selRows, i);
                propIds.add(rowId);
            }

            // The wait cursor is restored right after this returns, while printing still runs on
            // the forked thread.
            applyPrintActionToPropList(propIds);
        } else {
            JOptionPane.showMessageDialog(parentFrame_, "Preconditions failed. Action cannot be performed");
        }

        parentFrame_.setCursor(savcursor);
    }

    /**
     * Send a ps file to the print service for printing.
     *
     * @param   printService   - printer to be used for printing
     * @param   hset           - setting for the printer
     * @param   pFile          - postscript file to be printed
     */
    public void execAction(PrintService printService, DocAttributeSet hset, ProposalFile pFile)
        throws ObjectIOException {
        OHSConfig oc = OHSConfig.getInstance();
        HashPrintRequestAttributeSet hprint = new HashPrintRequestAttributeSet();

        if (printService != null) {
            DocPrintJob printJob = printService.createPrintJob();

            FileInputStream fis = null;

            try {
                fis = new FileInputStream(pFile.getFile());

                Doc doc = new SimpleDoc(fis, DocFlavor.INPUT_STREAM.POSTSCRIPT, hset);
                // Print errors are logged and rethrown, so execPostAction does not run and the
                // proposal is not marked as printed.
                printJob.print(doc, hprint);
            } catch (Exception pe) {
                stdlog_.error("", pe);
                throw new ObjectIOException(pe);
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ex) {
                        stdlog_.error("", ex);
                    }
                }
            }
        }
    }

    public static class ForkPrintAction extends Thread {
        private final ProposalPrintAction owner_;
        private ProposalPrintAction propAction_ = null;
        private Set proposalFileSet_;
        private PrintService printService_;
        private DocAttributeSet das_;

        public ForkPrintAction(ProposalPrintAction owner, ProposalPrintAction propAction,
            PrintService printService_, DocAttributeSet das_, Set proposalFileSet_) {
            this.owner_ = owner;
            this.propAction_ = propAction;
            this.proposalFileSet_ = proposalFileSet_;
            this.printService_ = printService_;
            this.das_ = das_;
        }

        public void run() {
            Iterator pi;
            ProposalFile pFile = null;
            long currProp = 0;

            try {
                // Files are printed one by one in set order; the first exception stops the
                // remaining ones.
                for (pi = proposalFileSet_.iterator(); pi.hasNext();) {
                    pFile = (ProposalFile) pi.next();
                    ProposalPsPdfMgmtAction.stdlog_.debug("Printing proposalId " + pFile.getProposal().getTableId());

                    currProp = pFile.getProposal().getTableId();
                    propAction_.execAction(printService_, das_, pFile);
                    propAction_.execPostAction(pFile);
                }
            } catch (Exception ex) {
                // Called from this worker thread rather than from the Swing event thread.
                JOptionPane.showMessageDialog(owner_.parentFrame_, "Error with proposal " + currProp +
                    "\n" + ex.getMessage());
            }

            // Runs after the loop whether or not an error occurred.
            propAction_.doEndOperation();
        }
    }

    protected void execAction(ProposalFile pFile) throws ObjectIOException {
    }

    protected void execPostAction(ProposalFile pFile) throws ObjectNotFoundException, ObjectIOException {
        super.execPostAction(pFile);
        // A proposal is marked printed and saved only after its print job was submitted without an
        // exception propagating.
        pFile.getProposal().setPrinted(PrintProposalType.PRINTED_INT);
        OpcDbaseMgr.getInstance().updateObj(pFile.getProposal(), ObsProgramme.class);
    }
}
