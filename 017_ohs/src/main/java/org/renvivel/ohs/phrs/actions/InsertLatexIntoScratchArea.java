/*
 * Lets a user pick a .tex file and store it, compressed, as the LaTeX source of the submission in
 * the selected table row's scratch area. actionPerformedImpl checks the selection with
 * getValidRow, reads the row's Id, shows a wait cursor and hands the id to performAction,
 * restoring the cursor afterwards. performAction runs the file chooser, asks for confirmation, and
 * streams the file to the database with a statement built for that id. It then stores the
 * chooser's directory in ViewPro so the next dialog opens there.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase1.WriterStmt;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.phrs.viewpro.ViewPro;

/**
 * An Action to insert LaTeX into the scratch area
 */

public class InsertLatexIntoScratchArea extends GetLatex {

    /**
     * Parent for every dialog, and the frame whose cursor is switched to the wait cursor while the
     * action runs.
     */
    private JFrame parentFrame_;
    /**
     * Table view whose selected row identifies the submission.
     */
    protected DbbView view_;

    private static Logger stdlog_ = Logger.getLogger(
        InsertLatexIntoScratchArea.class);


    public InsertLatexIntoScratchArea(JFrame parentFrame, DbbView view, String message) {
        super(parentFrame, view, message);
        parentFrame_ = parentFrame;
        view_ = view;
    }

    public void actionPerformedImpl(ActionEvent e) {

        // A value of -1 means getValidRow has already told the user that nothing is selected.
        int index = getValidRow();

        if (index == -1)
            return;

        // Saved so the finally block can restore whatever cursor was showing before.
        Cursor c = parentFrame_.getCursor();

        parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        long pid = -1;
        BigDecimal dbid = null;

        try {

        // The Id column must hold a BigDecimal; another type or a null value throws, and the catch
        // below only logs it, without showing a dialog.
        dbid = (BigDecimal) view_.getValueAt(index, "Id");
        pid = dbid.longValue();

        performAction( pid );

        } catch (Exception exc) {
            // If the cast or lookup failed before assignment, dbid is still null and the message
            // reads "row null not retrieved".
            stdlog_.error(new StringBuffer().append("row ").append(dbid).append(" not retrieved").toString(), exc);
        } finally {
            parentFrame_.setCursor(c);
        }
    }

    protected void performAction(long subId) {

        FileFilterForTex filter = new FileFilterForTex(this);

        JFileChooser fc = null;
        // A null directory means none has been remembered yet, so the chooser opens at its default
        // location.
        String sd = ViewPro.getCurrentDirectory();

        if (sd == null) {
            fc = new JFileChooser();
        } else {
            fc = new JFileChooser(sd);
        }
        fc.setFileFilter(filter);
        // Pre-fills the name from the id, so subId 42 suggests 42.tex.
        fc.setSelectedFile(new File(subId +".tex"));

        // Cancel or an error leaves both the database and the remembered directory unchanged.
        int returnVal = fc.showOpenDialog(parentFrame_);

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            String fileName = null;
            fileName = fc.getSelectedFile().getName();
            if (fileName == null) {
                JOptionPane.showMessageDialog(parentFrame_, "You didn't specify a file name. Operation aborted.");
            } else {

                int q =
                    JOptionPane.showConfirmDialog(null,
                        "Are you sure you want to replace LaTeX source of "+
                        "the submission: "+subId+" with file "+fileName+" ?",
                        "Confirm ?",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE);
                // Only an explicit YES leads to the replacement; NO or closing the dialog cancels.
                if (q != JOptionPane.YES_OPTION) {
                    // Returning here also skips storing the directory at the end of the method.
                    return;
                }

                try {
                    // The path joins the chooser's current directory and the bare file name, so
                    // /data/subs plus 42.tex gives /data/subs/42.tex.
                    String filePath = fc.getCurrentDirectory() + File.separator +
                                     fileName;
                    String insertSql = WriterStmt.insertLatexSourceIntoScratchArea(subId);
                    // The statement is built for subId and passed to the helper together with the
                    // file; an ObjectIOException is shown in a dialog and logged.
                    DBdataHelper.getInstance().updateBinaryZippedStream(new File(filePath), insertSql);

                } catch(ObjectIOException e2) {
                    String s = "Error while inserting latex to the database";
                    JOptionPane.showMessageDialog(parentFrame_, s);
                    stdlog_.error(s, e2);
                }
            }
            // register last accessed directory
            File lastFile = fc.getSelectedFile();
            // A selected directory is stored by its canonical path and a selected file by its
            // parent directory, so the next chooser opens where this file was found.
            if (lastFile != null){
                if (lastFile.isDirectory()){
                    try {
                        ViewPro.setCurrentDirectory(lastFile.getCanonicalPath());
                    } catch (IOException ioe) {
                        stdlog_.error(ioe);
                    }
                }else{
                    ViewPro.setCurrentDirectory(lastFile.getParent());
                }
            }
        }
    }

    // get the selected row when this action triggered
    protected int getValidRow(){

        int index = view_.getSelectedRow(); // just get the first one
        // A negative or out-of-range index is reported to the user and mapped to -1 for the
        // caller.
        if (index < 0 || index > view_.getRows()) {
            JOptionPane.showMessageDialog(parentFrame_, "No rows selected");
            index = -1;
        }
        return index;
    }



    /**
     * Chooser filter that lists directories so the user can navigate, plus files whose extension
     * is tex in any letter case.
     */
    static class FileFilterForTex extends FileFilter {
        private final InsertLatexIntoScratchArea owner;
        FileFilterForTex(InsertLatexIntoScratchArea owner){
            this.owner = owner;
        }
        //Accept all directories and all tex files.
        public boolean accept(File f) {
            if (f.isDirectory()) {
                return true;
            }

            String extension = getExtension(f);
            if (extension == null) {
                return false;
            }
            if (extension.equals("tex"))  {
                    return true;
            } else {
                return false;
            }
        }
        //The description of this filter
        public String getDescription() {
            return "Tex files";
        }

        public String getExtension(File f) {
            return getExtension(f.getName());
        }

        public String getExtension(String fileName) {
            // The extension is everything after the last dot, lower-cased: Paper.TEX gives tex,
            // a.b.tex gives tex, README gives null, and name. gives an empty string, which accept
            // rejects.
            int i = fileName.lastIndexOf('.');

            if(i < 0) {
               return null;
            }else{
               return fileName.substring(i+1).toLowerCase();
            }
        }
    }

}
