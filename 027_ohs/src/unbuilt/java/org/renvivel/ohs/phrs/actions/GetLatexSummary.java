/*
 * Displays the cached LaTeX summary of the row selected in a results view in a text window.
 * actionPerformedImpl takes the row's "Id" column as a BigDecimal and passes its long value to
 * performAction. performAction fetches the source into a temporary file, reads it back into a
 * string, and shows it line-wrapped in a TextDisplayWidget.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.FileIOUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dbase.phase1.WriterStmt;
import org.renvivel.ohs.persistence.DBdataHelper;

/**
 * This class shows the Latex Summary
 * 
 */
public class GetLatexSummary extends ActionSuperclass {
    
    // The parent Frame
    private JFrame parentFrame_;
    
    // The DbbView
    protected DbbView view_;
    
    private String currentDirectory_ = null;
    
    private final static String rcsid = "$Id: GetLatexSummary.java,v 1.7 2004/06/22 13:32:46 jsmith Exp $";
    
    private static  Logger stdlog_ = Logger.getLogger(GetLatexSummary.class);
    
    /**
     * Constructor
     */
    public GetLatexSummary(JFrame parentFrame, DbbView resultsView, String actionName) {
        super(parentFrame, actionName);
        parentFrame_ = parentFrame;
        view_ = resultsView;
    }
    
    /**
     * Implements ActioListener::actionPerformed().
     */
    public void actionPerformedImpl(ActionEvent e) {
        
        // getValidRow returns -1, after showing its own dialog, when nothing usable is selected.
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
            
            // A non-BigDecimal or empty Id cell throws before performAction is reached and is only
            // logged in the catch below, with the cursor restored by finally.
            long oid = ivalue.longValue();
            
            // Show the latex summary for this id
            performAction(oid);
        } catch (Exception ex) {
            stdlog_.error("row " + ivalue + " not retrieved", ex);
        }finally{
            //-- Remove the busy cursor and display the old cursor.
            parentFrame_.setCursor( saveCursor );
        }
        
    }
    
    /**
     * Show the latex summary on the screen
     *
     */
    protected void performAction(long id) {
    	
    	try {
            // retrieve the latex file from the database
            String sql = WriterStmt.getLatexSourceCache(id);
            
            // Fetch into a temporary file, read it back and delete it
            File tmp= new File("tempFile_"+id);
            // The temporary file is named tempFile_<id>, e.g. tempFile_42, relative to the process
            // working directory; getBinaryFile takes a File target, so the text is fetched to disk
            // before being read back as a string.
            DBdataHelper.getInstance().getBinaryFile( tmp, sql);
            String fileContents = FileIOUtils.fileToString(tmp);
            // The file is deleted as soon as its contents are in memory, before the window is
            // built.
            tmp.delete();
            

            // Show the latex file on the screen
            TextDisplayWidget tdw = new TextDisplayWidget("Show Latex Summary. Id:" + id, true, false, true);
            tdw.setCurrentPathAsLast();
            // Lines are broken at TextUtils.DEFAULT_STRING_LENGTH before display, so long LaTeX
            // lines wrap in the 600 by 400 window.
            tdw.setTextArea(TextUtils.breakString(fileContents, TextUtils.DEFAULT_STRING_LENGTH));
            tdw.setSize(new Dimension(600,400));
            tdw.setVisible(true);
        
    } catch (ObjectIOException ex) {
            String txt = "Error while retrieving summary file from the database";
            JOptionPane.showMessageDialog(parentFrame_, txt);
            stdlog_.error(txt, ex);
        } catch (IOException e) {
			// A failure reading the temporary file only prints a stack trace; no dialog is shown
			// and nothing is logged.
			e.printStackTrace();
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
