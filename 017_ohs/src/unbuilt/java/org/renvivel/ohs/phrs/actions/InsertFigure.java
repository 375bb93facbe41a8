/*
 * Uploads one or more figure files for a single selected proposal and keeps the proposal's figure
 * flags in step. actionPerformedImpl checks that exactly one row is selected, reads its DB ID, and
 * queries how many figures are expected and attached before opening a multi-select chooser. Each
 * chosen file is looked up by proposal and name. New files get a row inserted and their zipped
 * contents stored, and existing ones are replaced only after a YES. Afterwards the chooser
 * directory is stored in ViewPro, the attached count is read again, and once it reaches the
 * expected count the printed flag is set to 0.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.phrs.viewpro.ViewPro;

/**
 * An Action to read and insert figures into the database
 */

public class InsertFigure extends ActionSuperclass {

    /**
     * Parent for every dialog, and the frame whose cursor shows the wait state.
     */
    private JFrame parentFrame_;
    private DbbView view_;

    private static final String rcsid = "$Id: InsertFigure.java,v 1.20 2004/06/29 13:12:20 devuser Exp $";

    /**
     * Initializing the logger also fills insertFigureClass through loadClass; because that field
     * declaration has no initializer of its own, the value stored here is kept.
     */
    private static Logger stdlog_ = Logger.getLogger(
        InsertFigure.insertFigureClass == null
        ? (InsertFigure.insertFigureClass = loadClass("org.renvivel.ohs.phrs.actions.InsertFigure"))
        : InsertFigure.insertFigureClass);

    static Class insertFigureClass;


    public InsertFigure(JFrame parentFrame, DbbView view, String message) {
        super(parentFrame, message);
        parentFrame_ = parentFrame;
        view_ = view;
    }

    public void actionPerformedImpl(ActionEvent e) {

        int[] index = view_.getSelectedRows();

        // A null or empty selection, or a first index beyond the row count, is reported as no
        // selection.
        if (index == null || index.length == 0 || index[0] > view_.getRows()) {
            JOptionPane.showMessageDialog(parentFrame_, "No rows selected");
            return;
        }

        // Figures are stored under one proposal id, so a selection of several rows stops here with
        // a message.
        if (index.length > 1) {
               JOptionPane.showMessageDialog(parentFrame_, "Please select only one proposal if want to use this function.");
               return;
        }

        // index is already ordered from 0 to n.  So index[0] is the first selected row.
        int prop_id = (int) ((Integer) view_.getValueAt(index[0], "DB ID")).longValue();
        // If the query fails, the value stays -1 and the method carries on, so the later
        // comparison treats any attached count of 0 or more as reaching it.
        int nFigures = -1;
        try {
            nFigures = numberOfExpectedFigures(prop_id);
        } catch (ObjectIOException exc) {
                String msg = "Problems getting number of expected figures from the database.";
                JOptionPane.showMessageDialog(parentFrame_, msg);
                stdlog_.error(msg, exc);
        }
        // This count is read before any file is inserted; it is read again after the uploads
        // for the printed-flag test further down.
        int nTotalReceivedFiguresSubmitted = -1;
        try {
            nTotalReceivedFiguresSubmitted = numberOfAttachedFigures(prop_id);
        } catch (ObjectIOException exc) {
                String msg = "Problems getting number of attached figures from the database.";
                JOptionPane.showMessageDialog(parentFrame_, msg);
                stdlog_.error(msg, exc);
        }

        // The wait cursor is set before the chooser opens. It is restored after each file's
        // database work and again at the end of the method.
        Cursor c = parentFrame_.getCursor();

        parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        FileFilterForFigures filter = new FileFilterForFigures(this);

        JFileChooser fc = null;
        String sd = ViewPro.getCurrentDirectory();

        if (sd == null) {
            fc = new JFileChooser();
        } else {
            fc = new JFileChooser(sd);
        }
        fc.setFileFilter(filter);
        // Multi-selection lets several figures be uploaded in one pass, and getSelectedFiles then
        // returns all of them.
        fc.setMultiSelectionEnabled(true);

        int returnVal = fc.showOpenDialog(parentFrame_);

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File[] files = fc.getSelectedFiles();
            // An approved dialog with no files aborts the uploads but still goes on to the
            // directory and printed-flag steps below.
            if (files.length == 0) {
                JOptionPane.showMessageDialog(parentFrame_, "You didn't specify a file name. Operation aborted.");
            } else {
                // Overwritten on each pass by the lookup for the current file name; 0 means no
                // stored figure has that name.
                int nReceivedFiguresSubmitted = 0;
                for (int i=0; i<files.length; i++) {

                    String fileName = files[i].getName();
                    // Test if the particular figure is already present in the database.

                    try {
                        nReceivedFiguresSubmitted = numberOfFigures(prop_id, fileName);
                    } catch (ObjectIOException en) {
                        String s = "Problems accessing the database";
                        JOptionPane.showMessageDialog(parentFrame_, s);
                        stdlog_.error(s, en);
                    }
   
                    if (nReceivedFiguresSubmitted == 0) { // there is no entry in the database for that figure

                        try {
                            File file = null;
                            // The path joins the chooser's current directory and the file's bare
                            // name, so /figs plus plot.png gives /figs/plot.png.
                            String filePath = fc.getCurrentDirectory() + File.separator + 
                                        fileName;

                            file = new File(filePath);

                            // The row is inserted first, and the zipped upload then uses an update
                            // statement built from the same proposal id and file name.
                            DBdataHelper.getInstance().execUpdate(Phase1SelectStmt.insertPicture(prop_id, fileName));

                            DBdataHelper.getInstance().updateBinaryZippedStream(file, Phase1SelectStmt.updatePicture(prop_id, fileName));

                            //delete the existing proposal_output for this proposal
                            DBdataHelper.getInstance().execUpdate(Phase1SelectStmt.deleteProposalOutput(prop_id));

                        } catch(ObjectIOException eoh) {
                            // A failure in any of the three calls is shown and logged, and the
                            // loop continues with the next file.
                            String s = "Error while inserting picture in the database";
                            JOptionPane.showMessageDialog(parentFrame_, s);
                            stdlog_.error(s, eoh);
                        } finally {
                            parentFrame_.setCursor(c);
                        }
                    } else {

                        // Choosing NO or closing the dialog leaves the stored figure as it is and
                        // moves on to the next file.
                        int confirm = JOptionPane.showConfirmDialog(null, 
                                        "The figure "+fileName+" is already in the database.\n"+
                                        "Do you want to replace it ?",
                                         "Confirm ?",
                                         JOptionPane.YES_NO_OPTION);
                        if ( confirm == JOptionPane.YES_OPTION ) {

                            try {
                                File file = null;
                                String filePath = fc.getCurrentDirectory() + File.separator + 
                                            fileName;

                                file = new File(filePath);

                                // Replacing overwrites the stored data for this name and then
                                // updates its received-figures flag; unlike the insert path, no
                                // proposal output is deleted here.
                                DBdataHelper.getInstance().updateBinaryZippedStream(file, Phase1SelectStmt.updatePicture(prop_id, fileName));

                                DBdataHelper.getInstance().execUpdate(Phase1SelectStmt.updateReceivedFiguresFlag(prop_id, fileName));

                            } catch(ObjectIOException eoh) {
                                String s = "Error while updating picture in the database";
                                JOptionPane.showMessageDialog(parentFrame_, s);
                                stdlog_.error(s, eoh);
                            } finally {
                                parentFrame_.setCursor(c);
                            }
                        }
                    }
                }
            }

            try {
                // Only the single file from getSelectedFile is read here. A directory is stored by
                // its canonical path and a file by its parent, and a failing getCanonicalPath is
                // only logged.
                File lastFile = fc.getSelectedFile();
                if (lastFile != null){
                    if (lastFile.isDirectory()){
                        ViewPro.setCurrentDirectory(lastFile.getCanonicalPath());
                    }else{
                        ViewPro.setCurrentDirectory(lastFile.getParent());
                    }
                }
            } catch (IOException ioe) {
                stdlog_.error(ioe);
            }

            // set the printed flag to 0 if the number of attached figures reaches the number expected.
            try {
                nTotalReceivedFiguresSubmitted = numberOfAttachedFigures(prop_id);
            } catch (ObjectIOException exc) {
                String msg = "Problems getting number of attached figures from the database.";
                JOptionPane.showMessageDialog(parentFrame_, msg);
                stdlog_.error(msg, exc);
            }
            // For example, 3 expected and 3 attached after the uploads meets the test and clears
            // the flag to 0; with only 2 attached the flag is left unchanged.
            if (nTotalReceivedFiguresSubmitted >= nFigures) {

                try {
                    updatePrintedFlag(prop_id, 0);
                } catch (ObjectIOException e2) {
                        String s = "Problems updating the printed flag in obs_runs";
                        JOptionPane.showMessageDialog(parentFrame_, s);
                        stdlog_.error(s, e2);
                }
            }

        }

        // Runs on every path through the method, including a cancelled chooser, where no per-file
        // finally block restored the cursor.
        parentFrame_.setCursor(c);
    }

    /**
     * Counts the rows the received-figure query returns for this proposal and file name; 0 tells
     * the caller the figure is new.
     */
    private int numberOfFigures(int prop_id, String filename) throws ObjectIOException {

        String[] sql = DBdataHelper.getInstance().readStringArray(Phase1SelectStmt.selReceivedFigure(prop_id, filename));
        return sql.length;
    }

    /**
     * The total number of figures in the database for the proposal.
     */

    private int numberOfAttachedFigures(int prop_id) throws ObjectIOException {
        // The result is read as strings and its first element is parsed as the count. An empty
        // result throws ArrayIndexOutOfBoundsException and a non-numeric one
        // NumberFormatException, and the callers catch neither.
        String[] sql = DBdataHelper.getInstance().readStringArray(Phase1SelectStmt.selAttachedFigures(prop_id));
        return Integer.parseInt(sql[0]);
    }

    /**
     * The number of figures expected for the proposal.
     */

    private int numberOfExpectedFigures(int prop_id) throws ObjectIOException {
        return DBdataHelper.getInstance().readIntValue(Phase1SelectStmt.selExpectedFigures(prop_id));
    }

    /**
     * Sets the proposal's printed flag to the given value; this class only passes 0.
     */
    private void updatePrintedFlag(int prop_id, int printed) throws ObjectIOException {

        DBdataHelper.getInstance().execUpdate(Phase1SelectStmt.updatePrintedFlag(prop_id, printed));
    }

    /**
     * Resolves a class by name and rethrows a missing class as the unchecked NoClassDefFoundError,
     * which lets it be called from the static logger initializer.
     */
    static Class loadClass(String cname) {
        Class c = null;
        try {
            c = Class.forName(cname);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return c;
    }



    /**
     * Chooser filter showing directories for navigation, plus files whose lower-cased extension is
     * one of the seven figure types accepted below.
     */
    static class FileFilterForFigures extends FileFilter {
        private final InsertFigure owner;
        FileFilterForFigures(InsertFigure owner){
            this.owner = owner;
        }
        //Accept all directories and all jpg, jpeg, tif, tiff, png, pdf or ps files.
        public boolean accept(File f) {
            if (f.isDirectory()) {
                return true;
            }

            String extension = getExtension(f);
            if (extension == null) {
                return false;
            }
            if (extension.equals("jpg") ||
                extension.equals("jpeg") ||
                extension.equals("tif") ||
                extension.equals("tiff") ||
                extension.equals("png") ||
                extension.equals("pdf") ||
                extension.equals("ps")) {
                    return true;
            } else {
                return false;
            }
        }
        //The description of this filter
        public String getDescription() {
            return "Figure files";
        }

        public String getExtension(File f) {
            return getExtension(f.getName());
        }

        public String getExtension(String fileName) {
            // Text after the last dot, lower-cased: Plot.JPEG gives jpeg, scan.tar.ps gives ps,
            // and a name with no dot gives null.
            int i = fileName.lastIndexOf('.');

            if(i < 0) {
               return null;
            }else{
               return fileName.substring(i+1).toLowerCase();
            }
        }
    }

}
