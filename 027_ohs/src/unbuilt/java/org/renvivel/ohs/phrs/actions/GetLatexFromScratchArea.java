/*
 * Saves the cached LaTeX source of the row selected in a results view to a file the user chooses.
 * actionPerformedImpl reads the row's "Id" column as a BigDecimal and passes its long value to
 * performAction. performAction opens a save dialog pre-filled with <id>.tex, confirms any
 * overwrite, and fetches the source with getLatexSourceCache. It then records the chosen location
 * as ViewPro's current directory for later dialogs.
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

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.phrs.viewpro.ViewPro;

public class GetLatexFromScratchArea extends ActionSuperclass {
    
    // The parent Frame
    private JFrame parentFrame_;
    
    // The DbbView
    protected DbbView view_;
    
    private final static String rcsid = "$Id: GetLatexFromScratchArea.java,v 1.5 2004/10/05 13:28:04 jsmith Exp $";
    
    private static  Logger stdlog_ = Logger.getLogger(GetLatexFromScratchArea.class);
    
    /**
     * Constructor
     */
    public GetLatexFromScratchArea(JFrame parentFrame, DbbView resultsView, String actionName) {
        super(parentFrame, actionName);
        parentFrame_ = parentFrame;
        view_ = resultsView;
    }
    
    /**
     * Implements ActioListener::actionPerformed().
     */
    public void actionPerformedImpl(ActionEvent e) {
        
        // -1 is the no-selection value from getValidRow, which has already shown its dialog.
        int row = getValidRow();
        if (row == -1)
            return;
        
        //-- Display the waiting cursor
        Cursor saveCursor = parentFrame_.getCursor();
        parentFrame_.setCursor( Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) );
        
        BigDecimal ivalue = null;
        try {
            // Get DB ID
            ivalue = (BigDecimal) view_.getValueAt(row, "Id");
            
            // A non-BigDecimal or empty Id cell throws before this point and ends in the catch
            // below; the finally block still restores the cursor.
            long oid = ivalue.longValue();
            
            // Get the LatexFromScratchArea from the DB
            performAction(oid);
        } catch (Exception ex) {
            stdlog_.error("row " + ivalue + " not retrieved", ex);
        }finally{
            //-- Remove the busy cursor and display the old cursor.
            parentFrame_.setCursor( saveCursor );
        }
        
    }
    
    /**
     * Save the latex file
     *
     */
    protected void performAction(long id) {
        
        File fileCheck = null;
        String currentDir = ViewPro.getCurrentDirectory();
        JFileChooser chooser = ( (currentDir == null) ? new JFileChooser() : new JFileChooser(currentDir));
        stdlog_.debug("Current directory is: " + currentDir);
        // This is only a default name: for example, id 42 proposes 42.tex in the chooser's
        // starting directory.
        chooser.setSelectedFile(new File(id + ".tex"));
        int option = chooser.showSaveDialog(parentFrame_);
        
        if (option == JFileChooser.APPROVE_OPTION){
            // The path is rebuilt from the chooser's current directory plus the selected name, so
            // the file lands in the directory the dialog was showing.
            fileCheck = new File (chooser.getCurrentDirectory()+File.separator+chooser.getSelectedFile().getName());
            
            int optionChoice=0;
            
            if (fileCheck.exists() ){
                optionChoice =  JOptionPane.showConfirmDialog(null, "The file "+fileCheck.getName()+" already exists. Do you want to overwrite it ?","Exit",
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            }
            
            
            // Only YES (0) overwrites; NO or closing the dialog (-1) returns.
            if (optionChoice != JOptionPane.YES_OPTION)
                return;
            
            // A database error is shown and logged, but the current directory is still updated
            // below.
            try {
                // retrieve the latex file from the database
                String sql = Phase1SelectStmt.getLatexSourceCache(id);
                DBdataHelper.getInstance().getBinaryFile(fileCheck, sql);
            }
            catch (ObjectIOException e){
                String txt = "Error while retrieving latex file from the database";
                JOptionPane.showMessageDialog(parentFrame_, txt);
                stdlog_.error(txt, e);
            }
            
            // Reached only after an approved save that was not declined at the overwrite prompt;
            // when the selection is a file, its parent becomes the new current directory.
            File newCurrentDir = chooser.getSelectedFile();
            if (newCurrentDir != null){
                // If directory has been selected use as new directory otherwise if
                // file selected use the parent directory as new current one
                if (newCurrentDir.isDirectory()){
                    try{
                        ViewPro.setCurrentDirectory(newCurrentDir.getCanonicalPath());
                    }
                    catch(IOException e){
                        stdlog_.error("", e);
                    }
                }
                else
                    ViewPro.setCurrentDirectory(newCurrentDir.getParent());
            }
        }
        
    }
    
    /**
     * Returns the selected row, or -1 after a "No rows selected" dialog when none is selected or
     * the index exceeds getRows().
     */
    protected int getValidRow() {
        int row = view_.getSelectedRow();
        
        if ( (row < 0) || (row > view_.getRows()) ) {
            JOptionPane.showMessageDialog(parentFrame_, "No rows selected");
            row = -1;
        }
        
        return row;
    }
    
}
