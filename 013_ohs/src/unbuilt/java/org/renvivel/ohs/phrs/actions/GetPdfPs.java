package org.renvivel.ohs.phrs.actions;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ProposalPrintableRetriever;

/**
 * An action to allow a user to download a Phase 1 to a file.
 */
public class GetPdfPs extends ActionSuperclass {
    private JFrame parentFrame_;

    /** The view this action is used with */
    protected DbbView view_;

    /**
     * This is just to record the version of the file under RCS
     */
    private static final String rcsid = "$Id: GetPdfPs.java,v 1.4 2004/08/27 09:41:58 asmith Exp $";
    // A Log4J logger
    private static Logger stdlog_ = Logger.getLogger(GetPdfPs.class);

    /**
     * The current directory for the Source Path
     */
    private File currentDirectory_;

    /**
     * Constructor
     *
     * @param parentFrame the frame for the application, used for a wait
     *	 cursor
     * @param view the view this is associated with
     * @param actionName the name or label of the menu action
     */
    public GetPdfPs(JFrame parentFrame, DbbView view, String actionName) {
        super(parentFrame, actionName);
        parentFrame_ = parentFrame;
        view_ = view;
    }

    /**
     * Fetches the selected phase 1 proposals and passes them to
     * performAction
     *
     * @param e the ActionEvent that called this method
     */
    public void actionPerformedImpl(ActionEvent e) {
        // An empty array means nothing is fetched and the directory dialog still opens.
        int[] selectedRows = getValidRows();

        Cursor cursor = parentFrame_.getCursor();
        parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        Integer dbId = null;
        // Fetch the obsProgrammes
        ObsProgramme[] obsProgramme = new ObsProgramme[selectedRows.length];
        try {
            for (int i = 0; i < selectedRows.length; i++) {
                // The view must have a "DB ID" column holding Integers; otherwise the cast or
                // unboxing throws.
                dbId = (Integer) view_.getValueAt(selectedRows[i], "DB ID");

                // The database id is turned into a unique id for ObsProgramme before the object is
                // fetched.
                long uniqueId = (long) (dbId.longValue());

                // now fetch the objects
                obsProgramme[i] =
                        (ObsProgramme) OpcDbaseMgr.getInstance().getObj(
                                Config.getCfg().tableToUniqueId(
                                        uniqueId,
                                        ObsProgramme.class),
                                ObsProgramme.class);

            }

            // Perform operation on the obsProgrammes
            performAction(obsProgramme);

        } catch (Exception exe) {
            // Any failure aborts the whole batch; dbId names the row being read when it failed, or
            // is null.
            stdlog_.error("ObsProgramme " + dbId + " not retrieved", exe);
        } finally {
            // The original cursor is restored even after a failure.
            parentFrame_.setCursor(cursor);
        }

    }

    /**
     * Asks for a directory and saves the printable proposal of each
     * ObsProgramme into it.
     * <p>
     * @param programmes the ObsProgrammes
     */
    protected void performAction(ObsProgramme[] programmes) {

        File chosen_dir = null;
        JFileChooser fc = new GetPdfPsClosure(this);
        fc.setMultiSelectionEnabled(false);
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        if (fc.showSaveDialog(parentFrame_) == JFileChooser.APPROVE_OPTION) {
            // The files go into the directory the user selected.
            if (fc.getSelectedFile().isDirectory() == true) {
                for (int i = 0; i < programmes.length; i++) {
                    try {
                        ProposalPrintableRetriever ppr =
                                new ProposalPrintableRetriever();
                        ppr.getProposal(programmes[i], fc.getSelectedFile());
                    } catch (Exception e) {
                        String message =
                                "Error while retrieving file from the database";
                        JOptionPane.showMessageDialog(parentFrame_, message);
                        stdlog_.error(message, e);

                    }
                }

            } else {
                String message =
                        "Directory "
                                + fc.getSelectedFile().getAbsolutePath()
                                + "\n is not a readable directory";
                JOptionPane.showMessageDialog(parentFrame_, message);
                stdlog_.error(message);

            }
        }
        // Kept even when the dialog is cancelled.
        currentDirectory_ = fc.getCurrentDirectory();
    }

    /**
     * Returns the selected rows.
     * The array will be empty if no valid rows are selected
     */
    protected int[] getValidRows() {
        int rows[] = view_.getSelectedRows();

        // Rows are invalid when none are selected or the first index is past the row count.
        if (rows == null || rows.length == 0 || rows[0] > view_.getRows()) {
            JOptionPane.showMessageDialog(parentFrame_, "No rows selected");
            rows = new int[0];
        }

        return rows;
    }
}
