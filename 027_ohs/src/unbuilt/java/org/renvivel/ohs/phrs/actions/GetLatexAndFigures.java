/*
 * Saves, for each proposal selected in a results view, its LaTeX source and every figure recorded
 * for it into a directory the user picks. actionPerformedImpl checks the selection and lets
 * saveToDir pick the directory and store it as ViewPro's current directory. It then loads each
 * proposal by its "DB ID" column and hands it to performAction. performAction reads that same
 * current directory back and writes the .tex file and then the figures named by getFiguresList,
 * asking before each overwrite and rejecting figure names that resolve outside the directory.
 * Database and I/O errors are shown in dialogs and logged rather than thrown.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phrs.viewpro.ViewPro;

/**
 * This class saves the latex file and all the related figures of the selected proposals.
 * 
 */

public class GetLatexAndFigures extends ActionSuperclass {
    
    // The parent Frame
    private JFrame parentFrame_;
    
    // The DbbView
    protected DbbView view_;
    
    private final static String rcsid = "$Id: GetLatexAndFigures.java,v 1.12 2004/10/08 14:25:11 jsmith Exp $";
    
    private static Logger stdlog_ = Logger.getLogger(GetLatexAndFigures.class);
    
    /**
     * Constructor
     */
    public GetLatexAndFigures(JFrame parentFrame, DbbView resultsView, String actionName) {
        super(parentFrame, actionName);
        parentFrame_ = parentFrame;
        view_ = resultsView;
    }
    
    /**
     * Returns the selected view rows, or an empty array after a "No rows selected" dialog when
     * nothing is selected or the first selected index exceeds getRows(); callers treat length 0 as
     * the signal to stop.
     */
    protected int[] getValidRows() {
        int[] rows = view_.getSelectedRows();
        
        if ( (rows == null) || (rows.length == 0) || (rows[0]> view_.getRows()) ) {
            JOptionPane.showMessageDialog(parentFrame_, "No rows selected");
            rows = new int[0];
        }
        
        return rows;
    }
    
    /**
     * Implements ActioListener::actionPerformed().
     */
    public void actionPerformedImpl(ActionEvent e) {
        
        int[] rows = getValidRows();
        if( rows.length ==0)
            return;
        
        //-- Display the waiting cursor
        Cursor saveCursor = parentFrame_.getCursor();
        // The wait cursor stays until the finally block below, which restores the saved one on
        // every exit, including the early return when the directory chooser is not approved.
        parentFrame_.setCursor( Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) );
        
        Integer ivalue = null;
        try {
            // The directory is chosen first because performAction writes into ViewPro's current
            // directory, which saveToDir updates; any answer other than APPROVE_OPTION ends the
            // action with nothing written.
            if(saveToDir()!=JFileChooser.APPROVE_OPTION){
                return;
            }
            
            // An exception for any row, such as a missing DB ID cell or a failed load, leaves the
            // loop, so later rows are skipped and only the log entry reports it, naming the last
            // DB ID read.
            for(int irow=0; irow<rows.length; irow++) {
                // Get DB ID
                ivalue = (Integer) view_.getValueAt(rows[irow], "DB ID");
                
                long oid = ivalue.longValue();
                
                // Get the proposal from the DB
                ObsProgramme prop = (ObsProgramme) OpcDbaseMgr.getInstance().getObj(Config.getCfg().tableToUniqueId(oid, ObsProgramme.class), ObsProgramme.class);
                
                performAction( prop );
            }
            
        } catch (Exception ex) {
            stdlog_.error("ObsProgramme " + ivalue + " not retrieved", ex);
        }finally{
            //-- Remove the busy cursor and display the old cursor.
            parentFrame_.setCursor( saveCursor );
        }
        
    }
    
    /**
     * Save the latex file and all related figures
     *
     */
    protected void performAction(ObsProgramme prop) {
        
        // Example: proposal code P123 with current directory /data gives /data/P123.tex, using the
        // platform's separator.
        String fileName = prop.getProposalCode() + ".tex";
        
        String currentDir = ViewPro.getCurrentDirectory();
        String fullFileName = currentDir + File.separator + fileName;
        File fileCheck = new File (fullFileName);
        stdlog_.debug("writing file: " + fileCheck.getAbsolutePath());
        
        stdlog_.debug("Trying to write file: " + fullFileName);
        int optionChoice = 0;
        // With no existing file, optionChoice stays 0, which equals JOptionPane.YES_OPTION, so a
        // new file is written without asking; NO (1) or closing the dialog (-1) skips only the
        // .tex file, and the figures are still processed.
        if (fileCheck.exists()){
            optionChoice =  JOptionPane.showConfirmDialog(null, "The latex file " + fullFileName +" already exists. Do you want to overwrite it ?","Exit",
            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        }
        
        
        if (optionChoice == 0)  {
            try {
                // The query key is the proposal id mapped with uniqueToTableId, while the proposal
                // itself was loaded through tableToUniqueId; the query result goes into fileCheck
                // via getBinaryFile.
                String sql = Phase1SelectStmt.selProgrLatexSource( Config.getCfg().uniqueToTableId( prop.getId() ) );
                DBdataHelper.getInstance().getBinaryFile(fileCheck, sql);
            } catch (ObjectIOException e){
                String txt = "Error while retrieving latex file from the database";
                JOptionPane.showMessageDialog(parentFrame_, txt);
                stdlog_.error(txt, e);
            }
        }
        
        // If getFiguresList throws, this stays empty after the error dialog, so the loop below
        // writes no figures.
        String[] fileNameArray = new String[0];
        try {
            fileNameArray = getFiguresList(prop);
        } catch (ObjectNotFoundException e2) {
            String errorMsg = "Couldn't find the proposal "+prop.getProposalCode()+" in the database.";
            JOptionPane.showMessageDialog(parentFrame_, errorMsg);
            stdlog_.error(errorMsg, e2);
        } catch (ObjectIOException e2) {
            String errorMsg = "Error while retrieving pictures for proposal "+prop.getProposalCode();
            JOptionPane.showMessageDialog(parentFrame_, errorMsg);
            stdlog_.error(errorMsg, e2);
        }
        
        
        String proposalCode = prop.getProposalCode();
        for (int i=0; i<fileNameArray.length; i++){
            String fullFilePictureName = currentDir + File.separator + fileNameArray[i];
            File filePictureCheck = new File (fullFilePictureName);
            // Each name comes from the database and is joined to the directory as is, so a name
            // such as ../x.eps or an absolute path would resolve elsewhere; such figures are
            // reported and skipped instead of written.
            if (!isInsideDirectory(currentDir, filePictureCheck)) {
                String txt = "Invalid figure file name " + fileNameArray[i] + " for proposal " + proposalCode;
                JOptionPane.showMessageDialog(parentFrame_, txt);
                stdlog_.error(txt);
                continue;
            }
            // Reset for each figure so a NO answer for an earlier file does not carry over to the
            // next one.
            optionChoice = 0;
            if (filePictureCheck.exists()){
                optionChoice =  JOptionPane.showConfirmDialog(null, "The file "+ fileNameArray[i] +" already exists. Do you want to overwrite it ?","Exit",
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            }
            // As for the LaTeX file, only YES overwrites; NO or closing the dialog skips the figure.
            if (optionChoice == JOptionPane.YES_OPTION){
                try {
                    // The picture is selected by proposal code and figure name, not by the numeric
                    // table id used for the .tex file.
                    DBdataHelper.getInstance().getBinaryFile(new File(currentDir + File.separator + fileNameArray[i]), Phase1SelectStmt.selProgrPicture(proposalCode, fileNameArray[i]) );
                }  catch (ObjectIOException e) {
                    String txt = "Error while retrieving pictures from the database";
                    JOptionPane.showMessageDialog(parentFrame_, txt);
                    stdlog_.error(txt, e);
                }
            }
        }
        
    }
    
    
    /**
     * Returns true if the given file lies inside the given directory.
     */
    private static boolean isInsideDirectory(String dir, File file) {
        try {
            // Both paths are canonicalised, which resolves .. segments, and the base gets a
            // trailing separator so a sibling such as /data2/f.eps does not pass as inside /data.
            // Example: dir /data with file /data/../etc/f resolves to /etc/f and fails.
            String base = new File(dir + File.separator).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // If either path cannot be canonicalised, the file counts as outside, so that figure
            // is skipped.
            stdlog_.error("", e);
            return false;
        }
    }
    
    /**
     * Shows a directory browser and sets the current directory of the application accordingly.
     */
    private int saveToDir() {
        String currDir = ViewPro.getCurrentDirectory();
        // Starts in the last used directory when ViewPro has one, otherwise in the chooser's
        // default directory.
        JFileChooser chooser = ( (currDir == null) ? new JFileChooser() : new JFileChooser(currDir));
        
        //-- Open the File browser...
        
        // Set Selection mode to directories only
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int option = chooser.showSaveDialog(parentFrame_);
        
        // The current directory is updated from whatever is selected, whichever option was
        // returned; a selected plain file contributes its parent directory.
        File newCurrentDirFile = chooser.getSelectedFile();
        if (newCurrentDirFile != null){
            // If directory has been selected use as new directory otherwise if
            // file selected use the parent directory as new current one
            if (newCurrentDirFile.isDirectory()){
                try{
                    stdlog_.debug("Setting current directory to: " + newCurrentDirFile.getCanonicalPath());
                    ViewPro.setCurrentDirectory(newCurrentDirFile.getCanonicalPath());
                }
                catch(IOException e){
                    // On failure the current directory keeps its previous value while the approve
                    // option is still returned, so files go to the old directory.
                    stdlog_.error("", e);
                }
            }
            else{
                stdlog_.debug("Setting current directory to: " + newCurrentDirFile.getParent());
                ViewPro.setCurrentDirectory(newCurrentDirFile.getParent());
            }
        }
        
        return option;
    }
    
    /**
     * Single-row counterpart of getValidRows: returns -1, after the same dialog, when nothing is
     * selected or the index exceeds getRows().
     */
    protected int getValidRow() {
        int row = view_.getSelectedRow();
        
        if ( (row < 0) || (row > view_.getRows()) ) {
            JOptionPane.showMessageDialog(parentFrame_, "No rows selected");
            row = -1;
        }
        
        return row;
    }
    
    /**
     * 
     * @param prop
     * @return all figures related to the proposal prop
     * @throws ObjectNotFoundException
     * @throws ObjectIOException
     */
    protected String[] getFiguresList(ObsProgramme prop) throws ObjectNotFoundException, ObjectIOException{
        
        // selReceivedFigures is keyed on this table id; the names it returns are used directly as
        // file names in performAction.
        long id_integer = Config.getCfg().uniqueToTableId(prop.getId());
        
        String sql =null;
        
        sql = Phase1SelectStmt.selReceivedFigures( id_integer );
        
        String[] array = null;
        array = DBdataHelper.getInstance().readStringArray(sql);
        
        if (array.length != 0)  {
            StringBuffer sb = new StringBuffer();
            for (int i=0; i<array.length; i++){
                sb.append(array[i] + "\n");
            }       
            
            sb.toString();
        }
        
        
        // Returned unchanged from readStringArray; performAction iterates over it, so an empty
        // array means no figures are written.
        return array;
        
    }
}
