package org.renvivel.ohs.phrs.actions;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.gui.widgets.SwingFileChooser;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.phrs.common.OhsFileFilter;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Replaces the LaTeX source of the selected proposal with a chosen file,
 * asking for confirmation.
 */
public
class InsertLatex
extends
    GetLatex
{
    /**
     * This class keeps its own logger and fields, separate from those of GetLatex.
     */
    private static Category stdlog_ =
        Category.getInstance(InsertLatex.class);

    private JFrame parentFrame_;

    /** View the selected proposal is taken from.
     */
    protected DbbView view_;

    /**
     * Last chosen directory for the chooser; null until an approved dialog.
     */
    private String currentDirectory_;

    //--------------------------------------------------------------------------

    public InsertLatex (
        JFrame parent,
        DbbView view,
        String label
    )
    {
        // The GetLatex constructor runs first; the fields below belong to this class.
        super(parent, view, label);

        initialize();

        // store the parent frame reference
        parentFrame_ = parent;
        view_ = view;
    }

    public
        void
            actionPerformedImpl ( ActionEvent event )
        {
            PhrsObjectManager objManager = PhrsObjectManager.getObjectManager();
            int selectedRow = getValidRow();
            if (selectedRow < 0) {
                return ;
            }
            // suppose the selected row contains an obs programme... handle this?
            Cursor cursor = parentFrame_.getCursor() ;
            parentFrame_.setCursor ( Cursor.getPredefinedCursor ( Cursor.WAIT_CURSOR ) ) ;
            Integer id = null;
            try {
                // Retrieve proxy to business objects, but not recursively (i.e. only the
                // requested object).
                id = (Integer) view_.getValueAt(selectedRow, "DB ID");
                long longId = id.longValue();
                ObsProgramme programme =
                    (ObsProgramme)
                        objManager.getBusObjNoRecursive(longId, ObsProgramme.class);
                performAction(programme);
            } catch(Exception ex) {
                stdlog_.error(
                    "ObsProgramme " + id + " not retrieved",
                    ex);
            } finally {
                parentFrame_.setCursor(cursor);
            }
        }

    /**
     * Stores the chosen file as the zipped LaTeX source of the programme after the user confirms.
     */
    protected void performAction(ObsProgramme programme) {
        String filename;
        // new file selection dialog
        OhsFileFilter filter;
        // Suggests <proposal code>.tex as the default name in the dialog.
        filter = new OhsFileFilter(".tex", "TEX files");
        SwingFileChooser fileDialog0 = null;

        if (currentDirectory_ == null) {
            fileDialog0 = new SwingFileChooser() ;
        } else {
            fileDialog0 = new SwingFileChooser(currentDirectory_) ;
        }
        fileDialog0.setFileFilter(filter);

        fileDialog0.setSelectedFile(
            new File(programme.getProposalCode() + ".tex"));
        int result = fileDialog0.showOpenDialog(parentFrame_) ;
        // get the file name and set the full filename.
        // If the file dialog has not been canceled.
        if (result == SwingFileChooser.APPROVE_OPTION) {
            filename = fileDialog0.getSelectedFile().getName();
            // getName does not return null for a File, so this branch only guards; an empty name
            // is not caught.
            if (filename == null) {
                JOptionPane.showMessageDialog(
                    parentFrame_, "You didn't specify a file name." +
                    " Operation aborted.");
            } else {
                // alert the user that latex info will be overwritten
                int answer = JOptionPane.showConfirmDialog(
                    null,
                    "Are you sure you want to replace LaTeX source of " +
                    "proposal " + programme.getProposalCode() +
                    " with file " + filename + " ?",
                    "Exit",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
                // Anything but YES (NO or closing the dialog) returns here, which also skips the
                // directory update below.
                if ( answer != JOptionPane.YES_OPTION ) {
                    return;
                }
                //
                // insert the file in the database
                try {
                    // Rebuilt from the chooser's current directory plus the file name rather than
                    // from the full selected path.
                    String filename2 = fileDialog0.getCurrentDirectory() +
                        File.separator + filename;
                    // create a new File
                    File latexFile = new File(filename2);
                    // store the zipped latex source of the proposal
                    long dbKey = Config.getCfg().uniqueToTableId(programme.getId());
                    String queryString =
                        Phase1SelectStmt.insertLatexSource(dbKey);
                    // Uses the table id derived from the unique id, the same key used when reading
                    // the source back.
                    DBdataHelper.getInstance().insertBinaryZippedFile(latexFile, queryString);
                } catch(ObjectIOException ex) {
                    String errmsg = "Error while inserting latex to the database";
                    JOptionPane.showMessageDialog(parentFrame_, errmsg);
                    stdlog_.error(errmsg, ex);
                }

            }
            // check if the file dialog the directory changed
            File currentDir = fileDialog0.getSelectedFile();
            if (currentDir != null) {
                if (currentDir.isDirectory()) {
                    try {
                        currentDirectory_ = currentDir.getCanonicalPath();
                        stdlog_.debug(
                            "Set current directory to: " + currentDirectory_);
                    } catch(IOException ex) {
                        stdlog_.error(ex);
                    }
                } else {
                    currentDirectory_ = currentDir.getParent();
                    stdlog_.debug(
                        "Set current directory to: " + currentDirectory_);
                }
            }
        }
    }

    /**
     * Same check as in GetLatexAndFigures; row == getRows() is still accepted.
     */
    protected int getValidRow() {
        int selectedRow = view_.getSelectedRow();
        if (selectedRow < 0 || selectedRow > view_.getRows()) {
            JOptionPane.showMessageDialog(parentFrame_, "No rows selected");
            selectedRow = -1;
        }
        return selectedRow;
    }


    //--------------------------------------------------------------------------

    /** Common place to put all initialization code.
     */
    private final void initialize () {
      currentDirectory_ = null;
    }

}
