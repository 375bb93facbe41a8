/*
 * Stores figure files for a single selected proposal in the database and then sets its printed
 * flag to 0 once enough figures are attached. The action handler checks that exactly one row is
 * selected, reads the expected and already attached figure counts, and then lets the user pick
 * files in a multi-select chooser filtered for PS and EPS files. Each picked name is looked up for
 * that proposal. A new name gets a picture row inserted, then its zipped content written. A known
 * name is replaced only after confirmation, and its received flag is then updated. The directory
 * of the last approved selection is kept in currentDirectory_ so the next run opens there.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.gui.widgets.SwingFileChooser;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.phrs.common.OhsFileFilter;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Insert a new figure in the figure table belonging to the selected proposal.
 */
public
class InsertFigure
extends
    ActionSuperclass
{
    /** Checked out versions Tags.
     */
    private static final String rcsid =
        "$Id: InsertFigure.java,v 1.12 2003/11/17 17:09:07 jdoe Exp $";


    private static Category stdlog_ =
        Category.getInstance(InsertFigure.class);

    /**
     * Owner of every message and chooser dialog, and the frame whose cursor is switched to the
     * wait cursor while files are chosen and stored.
     */
    private JFrame parentFrame_ ;

    /** View the selected proposal is taken from.
     */
    private DbbView view_ ;

    /**
     * Directory the next chooser opens in; it stays null until an approved selection has been
     * remembered, so the chooser starts at its default location.
     */
    private String currentDirectory_ ;

    //--------------------------------------------------------------------------

    public
        InsertFigure ( JFrame parent, DbbView view, String label )
        {
            super(parent, label);

      initialize();

      // store the parent frame reference
            parentFrame_ = parent ;
            // The view must offer a "DB ID" column holding Integer values; it is read each time
            // the action runs.
            view_ = view ;
        }

    //--------------------------------------------------------------------------

    public
        void
            actionPerformedImpl ( ActionEvent event )
            {
                // select all selected rows
                int[] selectedRows = view_.getSelectedRows();
                // A missing or empty selection, or a first row index greater than getRows(), is
                // treated as no selection.
                if ((selectedRows == null) || (selectedRows.length == 0) || (selectedRows[0] > view_.getRows())) {
                    JOptionPane.showMessageDialog(parentFrame_, "No rows selected");
                    return;
                }

                // Figures belong to one proposal, so a multi-row selection is refused rather than
                // using only its first row.
                if (selectedRows.length > 1) {
                    // pop up a message for invalid selection
                    JOptionPane.showMessageDialog(parentFrame_, "Please select only one proposal if want to use this function.");
                    return;
                }


                Integer idob = (Integer) view_.getValueAt(selectedRows[0], "DB ID");
                // The DB ID Integer is narrowed to int because every figure query helper here
                // takes an int proposal id.
                int proposalId = (int) idob.longValue();

                // -1 marks a count that could not be read; the user is told and the action goes
                // on. Example: if this stays -1, any attached count of 0 or more passes the later
                // availbleFigures >= expectedFigures test.
                int expectedFigures = -1;
                try {
                    expectedFigures = numberOfExpectedFigures(proposalId);
                } catch (ObjectIOException ex) {
                    String msg = "Problems getting number of expected figures " +
                        "from the database.";
                    JOptionPane.showMessageDialog(parentFrame_, msg);
                    stdlog_.error(msg, ex);
                }

                // Counted before any insert in this call; counted again after the inserts for the
                // printed-flag test below.
                int availbleFigures = -1;
                try {
                    availbleFigures = numberOfAttachedFigures(proposalId);
                } catch (ObjectIOException ex) {
                    String msg = "Problems getting number of attached figures " +
                        "from the database.";
                    JOptionPane.showMessageDialog(parentFrame_, msg);
                    stdlog_.error(msg, ex);
                }

                // The previous cursor is saved so it can be put back; the wait cursor stays on
                // while the chooser is open.
                Cursor cursor = parentFrame_.getCursor() ;
                parentFrame_.setCursor( Cursor.getPredefinedCursor ( Cursor.WAIT_CURSOR ) ) ;

                String buffer = null;
                OhsFileFilter fileFilter;

                fileFilter = new OhsFileFilter("ps", "PS and EPS files");
                SwingFileChooser fileDialog0 = null;
                // Reopen the chooser in the directory remembered from the last approved selection,
                // if there is one.
                if (currentDirectory_ == null) {
                    fileDialog0 = new SwingFileChooser() ;
                } else {
                    fileDialog0 = new SwingFileChooser(currentDirectory_) ;
                }
                fileDialog0.setFileFilter(fileFilter);
                // enable multi selection flag in file dialog
                fileDialog0.setMultiSelectionEnabled(true);

                // let the user choose the PS images to insert
                int result = fileDialog0.showOpenDialog(parentFrame_) ;
                // If the file dialog has not been canceled.
                if (result == SwingFileChooser.APPROVE_OPTION) {

                    // get all seleted file(s)
                    File[] selFiles = fileDialog0.getSelectedFiles();
                    // An approved dialog with no files only shows a message, but the directory and
                    // printed-flag steps below still run.
                    if (selFiles.length == 0) {
                        JOptionPane.showMessageDialog(parentFrame_, "You didn't specify a file name. Operation aborted.");
                    } else {
                        // loop on all selected files
                        int numOfFigures = 0;
                        // Files are handled one by one; a database error on one file is reported
                        // and the loop goes on with the next.
                        for (int i = 0; i < selFiles.length; i++) {
                            String pictureName = selFiles[i].getName();
                            try {
                                // numOfFigures is declared outside the loop, so if this lookup
                                // throws, the previous file's value decides the branch (0 for the
                                // first file, which leads to an insert).
                                numOfFigures = numberOfFigures(proposalId, pictureName);
                            } catch(ObjectIOException ex) {
                                String msg = "Problems accessing the database";
                                JOptionPane.showMessageDialog(parentFrame_, msg);
                                stdlog_.error(msg, ex);
                            }
                            // The insert must come first: the content is written by an update
                            // query keyed by proposal and picture name, which needs the row to
                            // exist.
                            if (numOfFigures == 0) {
                                try {
                                    // The path is rebuilt from the chooser's current directory and
                                    // the bare file name, so the file is read from that directory.
                                    File figureFile =
                                        new File(fileDialog0.getCurrentDirectory() +
                                            File.separator +
                                            pictureName);
                                    // add a new picture row, then store its content
                                    String queryString = Phase1SelectStmt.insertPicture(proposalId, pictureName);
                                    DBdataHelper.getInstance().execUpdate(queryString);
                                    queryString = Phase1SelectStmt.updatePicture(proposalId, pictureName);
                                    DBdataHelper.getInstance().updateBinaryZippedStream(figureFile, queryString);
                                } catch (ObjectIOException ex2) {
                                    buffer = "Error while inserting picture in the database";
                                    JOptionPane.showMessageDialog(parentFrame_, buffer);
                                    stdlog_.error(buffer, ex2);
                                } finally {
                                    // The cursor is restored after each file, so later files are
                                    // processed with the normal cursor showing.
                                    parentFrame_.setCursor(cursor);
                                }
                            } else {
                                // An existing picture with this name is replaced only on an
                                // explicit YES; NO or closing the dialog leaves it as stored.
                                int answer = JOptionPane.showConfirmDialog(
                                    null,
                                    "The figure " + pictureName +
                                    " is already in the database." +
                                    "\nDo you want to replace it ?",
                                    "Confirmation", JOptionPane.YES_NO_OPTION);
                                if (answer == JOptionPane.YES_OPTION) {
                                    try {
                                        // Replace picture content
                                        File figureFile2 = new File(fileDialog0.getCurrentDirectory() +
                                            File.separator + pictureName);
                                        // Replacement overwrites the existing row's zipped content
                                        // and then updates its received flag; no new row is added.
                                        String queryString = Phase1SelectStmt.updatePicture(proposalId, pictureName);
                                        DBdataHelper.getInstance().updateBinaryZippedStream(figureFile2, queryString);
                                        // update the received flag of the picture
                                        DBdataHelper.getInstance().execUpdate(Phase1SelectStmt.updateReceivedFiguresFlag(proposalId, pictureName));
                                    } catch(ObjectIOException ex3) {
                                        buffer = "Error while updating picture in the database";
                                        JOptionPane.showMessageDialog(parentFrame_, buffer);
                                        stdlog_.error(buffer, ex3);
                                    } finally {
                                        parentFrame_.setCursor(cursor);
                                    }
                                }
                            }
                        }
                    }
                    // check if the file dialog the directory changed
                    File selFile = null;
                    try {
                        // A selected directory is remembered by its canonical path, a selected
                        // file by its parent; a null selection keeps the previous value.
                        selFile = fileDialog0.getSelectedFile() ;
                        if (selFile != null) {
                            if (selFile.isDirectory()) {
                                currentDirectory_ = selFile.getCanonicalPath();
                            } else {
                                currentDirectory_ = selFile.getParent();
                            }
                        }
                    } catch(IOException ex) {
                        // Only getCanonicalPath can throw here; the error is logged and the
                        // previously remembered directory is kept.
                        stdlog_.error(ex);
                    }
                    // update printed flag in obs_runs if needed
                    try {
                        // Recounted after the inserts. If this recount fails, the count read
                        // before the inserts is compared instead.
                        availbleFigures = numberOfAttachedFigures(proposalId);
                    } catch (ObjectIOException ex) {
                        String msg = "Problems getting number of attached figures " +
                            "from the database.";
                        JOptionPane.showMessageDialog(parentFrame_, msg);
                        stdlog_.error(msg, ex);
                    }
                    // Example: with 3 expected, 2 attached and one new file inserted, the recount
                    // gives 3 >= 3, so the printed flag is set to 0.
                    if (availbleFigures >= expectedFigures) {
                        try {
                            updatePrintedFlag(proposalId, 0);
                        } catch(ObjectIOException ex4) {
                            buffer = "Problems updating the printed flag in obs_runs";
                            JOptionPane.showMessageDialog(parentFrame_, buffer);
                            stdlog_.error(buffer, ex4);
                        }
                    }
                }
                // Final restore for paths that skip the per-file finally blocks, such as a
                // cancelled chooser, an empty selection or every replacement declined.
                parentFrame_.setCursor(cursor);
        }



    /**
     * Returns the number of received pictures stored for this proposal under exactly this name; 0
     * means the name is new.
     */
    private final int numberOfFigures(int proposalId, String pictureName)
    throws
        ObjectIOException
    {
        String query = Phase1SelectStmt.selReceivedFigure(proposalId, pictureName);
        String[] receivedFiguresNames =
        DBdataHelper.getInstance().readStringArray(query);

        return receivedFiguresNames.length;
    }

    /**
     * Expects the query's first result to be a decimal integer. An empty result or non-numeric
     * text raises an unchecked exception rather than ObjectIOException.
     */
    private final int numberOfAttachedFigures(int proposalId)
    throws
        ObjectIOException
    {
        String query = Phase1SelectStmt.selAttachedFigures(proposalId);
        String result[] = DBdataHelper.getInstance().readStringArray(query);

        return Integer.parseInt(result[0]);
    }

    /**
     * Reads the expected figure count as a single integer value from the database.
     */
    private final int numberOfExpectedFigures(int proposalId) throws ObjectIOException {
            return DBdataHelper.getInstance().readIntValue(
                Phase1SelectStmt.selExpectedFigures(proposalId));
    }

    /**
     * Writes flagValue as the proposal's printed flag through an update statement built for that
     * proposal.
     */
    private final void updatePrintedFlag(int proposalID, int flagValue) throws ObjectIOException {
        String upQuery = Phase1SelectStmt.updatePrintedFlag(proposalID, flagValue);
        DBdataHelper.getInstance().execUpdate(upQuery);
    }
    //--------------------------------------------------------------------------

    /** Common place to put all initialization code.
     */
    private final void initialize () {
        // Null makes the first chooser of this action open in its default directory.
        currentDirectory_ = null;

    }
}
