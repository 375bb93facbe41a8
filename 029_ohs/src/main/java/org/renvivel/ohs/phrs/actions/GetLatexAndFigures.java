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
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.gui.widgets.SwingFileChooser;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.utilities.ObjectIOException;


/**
 * Retrieves the latex source and the figures of the selected proposal from
 * the database and writes them into a chosen directory.
 */
public
class GetLatexAndFigures
extends
    ActionSuperclass
{
    /** Checked out versions Tags.
     */
    private static final String rcsid =
        "$Id: GetLatexAndFigures.java,v 1.2 2003/11/17 17:09:07 jdoe Exp $";


    /**
     * Logger for retrieval and directory-tracking messages; failures are logged here as well as
     * shown to the user.
     */
    private static Category stdlog_ =
        Category.getInstance(GetLatexAndFigures.class);

    private JFrame parentFrame_;

    /** View the selected proposal is taken from.
     */
    protected DbbView view_;

    /**
     * Last directory the user picked, reused as the chooser's starting point; null until a dialog
     * has been approved once.
     */
    private String currentDirectory_;

    //--------------------------------------------------------------------------

    public GetLatexAndFigures (
        JFrame parent,
        DbbView view,
        String label
    )
    {
        super(parent, label);

        // Runs before the fields below are set, so it must not rely on parentFrame_ or view_.
        initialize();

        // store the parent frame reference
        parentFrame_ = parent;
        view_ = view;
    }

    //--------------------------------------------------------------------------

    public void actionPerformedImpl ( ActionEvent event ) {
        PhrsObjectManager objManager = PhrsObjectManager.getObjectManager();
        // A negative row means nothing usable is selected; getValidRow has already told the user.
        int selectedRow = getValidRow();
        if (selectedRow < 0) {
            return ;
        }
        // suppose the selected row contains an obs programme... handle this?
        Cursor cursor = parentFrame_.getCursor() ;
        // The original cursor is saved first so the finally block can restore it on every path.
        parentFrame_.setCursor ( Cursor.getPredefinedCursor ( Cursor.WAIT_CURSOR ) ) ;
        Integer id = null;
        try {
            // Retrieve proxy to business objects, but not recursively (i.e. only the
            // requested object).
            id = (Integer) view_.getValueAt(selectedRow, "DB ID");
            // The "DB ID" column must hold an Integer; any other type ends in the catch below and
            // is only logged.
            long longId = id.longValue();
            ObsProgramme programme =
                (ObsProgramme)
                    objManager.getBusObjNoRecursive(longId, ObsProgramme.class);
            performAction(programme);
        } catch(Exception ex) {
            // Catches every exception, so a failed lookup or an error inside performAction only
            // produces a log entry, not a dialog.
            stdlog_.error(
                "ObsProgramme " + id + " not retrieved",
                ex);
        } finally {
            parentFrame_.setCursor(cursor);
        }
    }

    /**
     * Writes <proposal code>.tex and every received figure into the chosen directory, asking
     * before each overwrite.
     */
    protected void performAction(ObsProgramme programme) {
        String filename;
        String buffer = null;

        // new directory selection dialog
        SwingFileChooser fileDialog0 = null;
        if (currentDirectory_ == null) {
            fileDialog0 = new SwingFileChooser() ;
        } else {
            fileDialog0 = new SwingFileChooser(currentDirectory_) ;
        }
        fileDialog0.setFileSelectionMode(
            SwingFileChooser.DIRECTORIES_ONLY);
        // With directory-only mode the "." name stands for the chooser's current directory, so
        // approving without picking a directory targets that one.
        fileDialog0.setFilename(".");
        int result = fileDialog0.showSaveDialog(parentFrame_) ;



        // get the file name and set the full filename.
        filename = programme.getProposalCode() + ".tex";

        // If the file dialog has not been canceled.
        if (result == SwingFileChooser.APPROVE_OPTION) {
            // The target is the selected directory, or the chooser's current directory when the
            // selection is not a directory.
            File selectedDir = fileDialog0.getSelectedFile();
            String targetDirectory = ((selectedDir != null) && selectedDir.isDirectory()
                ? selectedDir : fileDialog0.getCurrentDirectory()).toString();

            buffer = targetDirectory + File.separator + filename;
            File targetFile = new File(buffer);
            // check if the file dialog the directory changed
            stdlog_.debug("Current directory is: "+ fileDialog0.getCurrentDirectory());
            stdlog_.debug("writing file: "+ targetFile.getAbsolutePath() );
            buffer = targetDirectory +
                java.io.File.separator + filename ;
            stdlog_.debug("Trying to write file: " + buffer);
            targetFile = new File(buffer);
            // Stays 0 when no file exists, so a fresh file is written without asking.
            int answer = 0;
            if ( targetFile.exists() )
            {
                buffer = "The latex file " + buffer +
                    " already exists. Do you want to overwrite it ?" ;
                answer = JOptionPane.showConfirmDialog ( null,
                    buffer,
                    "Exit",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE ) ;
            }

            // 0 is the YES answer of the confirm dialog; NO skips only the LaTeX file, and the
            // figures are still fetched.
            if ( answer == 0 )
            {
                try {
                    DBdataHelper dbDataHelper = DBdataHelper.getInstance();
                    long proposalId =
                        Config.getCfg().uniqueToTableId(programme.getId());
                    String queryString =
                        Phase1SelectStmt.selProgrLatexSource(proposalId);
                    dbDataHelper.getBinaryFile(targetFile, queryString);
                } catch(org.renvivel.ohs.utilities.ObjectIOException ex) {
                    JOptionPane.showMessageDialog(
                        parentFrame_,
                        "Error while retrieving latex file from the database");
                    // Here buffer holds either the target path or, if a confirm dialog was shown,
                    // its question text.
                    stdlog_.error(
                        buffer,
                        ex);
                }
            }



            // NOW RETRIEVE ALL FIGURES
            String[] receivedFiguresNames = new String[0];
            try {
                // On either exception the array stays empty after the error dialog, so the loop
                // below writes no figures.
                receivedFiguresNames = getFiguresList(programme);
            } catch(ObjectNotFoundException ex) {
                String msg = "Couldn't find the proposal " +
                    programme.getProposalCode() + " in the database.";
                JOptionPane.showMessageDialog(parentFrame_, msg);
                stdlog_.error(msg, ex);
            } catch(ObjectIOException ex) {
                String msg = "Error while retrieving pictures for " +
                    "proposal " + programme.getProposalCode();
                JOptionPane.showMessageDialog(parentFrame_, msg);
                stdlog_.error(msg, ex);
            }

            // Figures are keyed by proposal code, while the LaTeX source is keyed by the table id.
            String key = programme.getProposalCode();
            for (int i = 0; i < receivedFiguresNames.length; i++) {
                buffer = targetDirectory + java.io.File.separator +
                    receivedFiguresNames[i] ;
                targetFile = new File(buffer);
                if ( targetFile.exists() )
                {
                    buffer = "The file " + receivedFiguresNames[i] +
                    " already exists. Do you want to overwrite it ?" ;
                    int figureAnswer = JOptionPane.showConfirmDialog ( null,
                        buffer,
                        "Exit",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE ) ;

                    // Only an explicit YES overwrites the file; NO or closing the dialog skips it.
                    if ( figureAnswer != JOptionPane.YES_OPTION )
                    {
                        continue ;
                    }
                }
                try {
                    // Each figure's failure is reported on its own and the loop continues with the
                    // next name.
                    DBdataHelper.getInstance().getBinaryFile(
                        new File(targetDirectory +
                            java.io.File.separator + receivedFiguresNames[i]),
                        Phase1SelectStmt.selProgrPicture(key, receivedFiguresNames[i]));
                } catch (ObjectIOException ex) {
                    buffer = "Error while retrieving pictures from the database";
                    JOptionPane.showMessageDialog(parentFrame_, buffer);
                    stdlog_.error(buffer, ex);
                }
            }

            // check if the file dialog the directory changed
            File currentDir = fileDialog0.getSelectedFile() ;
            // Remembers the directory for the next call; a plain file selection falls back to its
            // parent directory.
            if ( currentDir != null )
            {
                if ( currentDir.isDirectory() )
                {
                    try {
                        currentDirectory_ = currentDir.getCanonicalPath();
                        stdlog_.debug("Set current directory to: " + currentDirectory_);
                    } catch(IOException ex) {
                        stdlog_.error(ex);
                    }
                }
                else
                {
                    currentDirectory_ = currentDir.getParent();
                    stdlog_.debug("Set current directory to: " + currentDirectory_);
                }
            }

        }

    }

    /**
     * Accepts row == getRows(), one past the last index; only negative rows are rejected here.
     */
    protected int getValidRow() {
        int selectedRow = view_.getSelectedRow();
        if(selectedRow < 0 || selectedRow > view_.getRows()) {
            JOptionPane.showMessageDialog(parentFrame_, "No rows selected");
            selectedRow = -1;
        }
        return selectedRow;
    }

    /**
     * Returns the figure names recorded for the proposal, possibly empty.
     */
    protected
    String[]
        getFiguresList(
            ObsProgramme programme
        )
        throws
            ObjectNotFoundException,
            ObjectIOException
        {
        String[] list = null;
        // Retrieve the database id of the proposal
        long dbKey = Config.getCfg().uniqueToTableId(programme.getId());

        // Do a query to find out the available pictures
        String query = Phase1SelectStmt.selReceivedFigures(dbKey);
        list =
            DBdataHelper.getInstance().readStringArray(query);

        // Collect the picture names, one per line
        if (list.length != 0) {
            // The joined text is built but never used; the method returns the raw list.
            StringBuffer buffer = new StringBuffer();
            for (int i=0; i<list.length; i++) {
                String pictureName = list[i];
                buffer.append(pictureName + '\n');
            }
        }

        return list;

    }

    //--------------------------------------------------------------------------

    /** Common place to put all initialization code.
     */
    private final void initialize () {
        currentDirectory_ = null;
    }

}
