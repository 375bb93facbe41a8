/*
 * Replaces the LaTeX source of the proposal in the selected row with a .tex file chosen by the
 * user. actionPerformedImpl checks the selection and turns the row's DB ID into a unique id
 * through Config. It then loads the matching ObsProgramme through OpcDbaseMgr and hands it to
 * performAction under a wait cursor. performAction offers <proposal code>.tex in the last used
 * directory and asks for confirmation. It then stores the zipped file under the proposal's table
 * id, deletes the proposal's stored output and stores the directory in ViewPro.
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
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.phrs.viewpro.ViewPro;

/**
 * An Action to read and insert latex into the database
 */

public class InsertLatex extends GetLatex {

    /**
     * Parent for every dialog, and the frame whose cursor shows the wait state.
     */
    private JFrame parentFrame_;
    protected DbbView view_;

    /**
     * Initializing the logger also caches this class in insertLatexClass via loadClass; the field
     * has no initializer, so the cached value is not reset afterwards.
     */
    private static Logger stdlog_ = Logger.getLogger(
        InsertLatex.insertLatexClass == null
        ? (InsertLatex.insertLatexClass = loadClass("org.renvivel.ohs.phrs.actions.InsertLatex"))
        : InsertLatex.insertLatexClass);

    static Class insertLatexClass;
    /**
     * Filled with the ObsProgramme class the first time an action runs, and reused after that.
     */
    static Class obsProgrammeClass;


    public InsertLatex(JFrame parentFrame, DbbView view, String message) {
        super(parentFrame, view, message);
        parentFrame_ = parentFrame;
        view_ = view;
    }

    public void actionPerformedImpl(ActionEvent e) {

        int index = getValidRow();
            
        // getValidRow returns -1 only after it has shown the no-selection message.
        if (index < 0)
            return;

        Cursor c = parentFrame_.getCursor();

        parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        ObsProgramme prog = null;
        long pid = -1;
        Integer dbid = null;

        try {

        // A value that is not an Integer, or a null value, throws here and is only logged by the
        // catch below, with no dialog.
        dbid = (Integer) view_.getValueAt(index, "DB ID");
        pid = dbid.longValue();

        // The ObsProgramme class serves both as the type given to tableToUniqueId and as the class
        // given to getObj. The first conditional loads and caches it, so the second only reads the
        // cached field.
        prog = (ObsProgramme) OpcDbaseMgr.getInstance().getObj(Config.getCfg().tableToUniqueId(pid, 
                obsProgrammeClass == null
                ? (obsProgrammeClass = loadClass("org.renvivel.ohs.dfs.ObsProgramme"))
                : obsProgrammeClass), 
                obsProgrammeClass == null
                ? (obsProgrammeClass = loadClass("org.renvivel.ohs.dfs.ObsProgramme"))
                : obsProgrammeClass);

        performAction(prog);

        } catch (Exception exc) {
            // dbid is still null here if the lookup failed before it was assigned.
            stdlog_.error(new StringBuffer().append("ObsProgramme ").append(dbid).append(" not retrieved").toString(), exc);
        } finally {
            parentFrame_.setCursor(c);
        }
    }

    /**
     * Needs a non-null prog: its proposal code names the suggested file, and its table id selects
     * the rows to write and delete.
     */
    protected void performAction(ObsProgramme prog) {

        FileFilterForTex filter = new FileFilterForTex(this);

        JFileChooser fc = null;
        String sd = ViewPro.getCurrentDirectory();

        if (sd == null) {
            fc = new JFileChooser();
        } else {
            fc = new JFileChooser(sd);
        }
        fc.setFileFilter(filter);
        // For example, proposal code P123 gives a suggested name of P123.tex.
        fc.setSelectedFile(new File(prog.getProposalCode()+".tex"));

        // Cancel or an error leaves the database and the stored directory unchanged.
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
                                                  "proposal "+prog.getProposalCode()+" with file "+fileName+" ?",
                                                  "Confirm ?",
                                                  JOptionPane.YES_NO_OPTION,
                                                  JOptionPane.QUESTION_MESSAGE);
                // Only an explicit YES goes ahead; NO or closing the dialog stops here.
                if (q != JOptionPane.YES_OPTION) {
                    // Returning here also skips storing the directory.
                    return;
                }

                try {
                    String filePath = fc.getCurrentDirectory() + File.separator + 
                                     fileName;
                    String insertSql = Phase1SelectStmt.insertLatexSource( prog.getTableId() );
                    // The proposal output is deleted only if storing the file returned without
                    // ObjectIOException; a failure in either call shows a dialog and is logged.
                    DBdataHelper.getInstance().insertBinaryZippedFile(new File(filePath), insertSql);

                    //delete the existing proposal_output for this proposal
                    DBdataHelper.getInstance().execUpdate(Phase1SelectStmt.deleteProposalOutput(prog.getTableId()));

                } catch(ObjectIOException e2) {
                    String s = "Error while inserting latex to the database";
                    JOptionPane.showMessageDialog(parentFrame_, s);
                    stdlog_.error(s, e2);
                }
            }
            // register last accessed directory
            File lastFile = fc.getSelectedFile();
            // A chosen directory is stored by its canonical path and a chosen file by its parent;
            // each case is logged at debug level first.
            if (lastFile != null){
                if (lastFile.isDirectory()){
                    try {
                        stdlog_.debug(new StringBuffer().append("Setting current directory to: ").append(lastFile.getCanonicalPath()).toString());
                        ViewPro.setCurrentDirectory(lastFile.getCanonicalPath());
                    } catch (IOException ioe) {
                        stdlog_.error(ioe);
                    }
                }else{
                    stdlog_.debug(new StringBuffer().append("Setting current directory to: ").append(lastFile.getParent()).toString());
                    ViewPro.setCurrentDirectory(lastFile.getParent());
                }
            }
        }
    }

    protected int getValidRow(){

        int index = view_.getSelectedRow(); // just get the first one
        // A negative or out-of-range index becomes -1 after the user is told that nothing is
        // selected.
        if (index < 0 || index > view_.getRows()) {
            JOptionPane.showMessageDialog(parentFrame_, "No rows selected");
            index = -1;
        }
            
        return index;        
    }

    /**
     * Loads a class by name, turning ClassNotFoundException into the unchecked
     * NoClassDefFoundError so the call can sit in field initializers and argument expressions.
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
     * Shows directories so the user can navigate, plus files with a tex extension in any letter
     * case.
     */
    static class FileFilterForTex extends FileFilter {
        private final InsertLatex owner;
        FileFilterForTex(InsertLatex owner){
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
            // The extension is the text after the last dot, lower-cased: Draft.Tex gives tex and
            // notes gives null.
            int i = fileName.lastIndexOf('.');

            if(i < 0) {
               return null;
            }else{
               return fileName.substring(i+1).toLowerCase();
            }
        }
    }

}
