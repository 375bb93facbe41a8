package org.renvivel.ohs.phrs.actions;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase1.WriterStmt;
import org.renvivel.ohs.persistence.DBdataHelper;

/**
 * Fetches and displays the result of a proposal.
 * 
 */

public class GetProposalResult extends ActionSuperclass {
    
    // The parent Frame
    private JFrame parentFrame_;
    
    // The DbbView
    protected DbbView view_;
    
    /**
     * Not read anywhere in this class.
     */
    private String currentDirectory_ = null;
    
    private final static String rcsid = "$Id: GetProposalResult.java,v 1.8 2004/04/08 12:09:53 mjones Exp $";
    
    private static Logger stdlog_ = Logger.getLogger(GetProposalResult.class);
    
    /**
     * Constructor
     */
    public GetProposalResult(JFrame parentFrame, DbbView resultsView, String actionName) {
        super(parentFrame, actionName);
        parentFrame_ = parentFrame;
        view_ = resultsView;
    }
    
    /**
     * Implements ActioListener::actionPerformed().
     */
    public void actionPerformedImpl(ActionEvent e) {
        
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
            
            long oid = ivalue.longValue();
            
            // Show the proposal result for this id
            performAction(oid);
        } catch (Exception ex) {
            stdlog_.error("row " + ivalue + " not retrieved", ex);
        }finally{
            //-- Remove the busy cursor and display the old cursor.
            parentFrame_.setCursor( saveCursor );
        }
        
    }
    
    /**
     * Get the proposal result from the table and display it on screen.
     */
    protected void performAction(long id) {
        
        try {
            // Gets the proposal result from the database
            String sql = WriterStmt.getProposalResult(id);
            // If readString returns null, the replaceAll below throws, and that exception is
            // logged by actionPerformedImpl.
            String proposalResult = DBdataHelper.getInstance().readString(sql);
            
            // Show the proposal result on the screen
            TextDisplayWidget tdw = new TextDisplayWidget("Show Proposal Result. Id:" + id, true, false, true);
            tdw.setCurrentPathAsLast();
            // The stored result uses <BR> as a line break; only that exact upper-case form is
            // converted to newlines.
            tdw.setTextArea(proposalResult.replaceAll("<BR>", "\n"));
            tdw.setSize(new Dimension(600,400));
            tdw.setVisible(true);
            
        } catch (ObjectIOException ex) {
            // The same message text as in the LaTeX summary action, although here a proposal
            // result is being read.
            String txt = "Error while retrieving summary file from the database";
            JOptionPane.showMessageDialog(parentFrame_, txt);
            stdlog_.error(txt, ex);
        }
        
    }
    
    
    protected int getValidRow() {
        int row = view_.getSelectedRow();
        
        // The check allows row == getRows(), one past the last zero-based index.
        if ( (row < 0) || (row > view_.getRows()) ) {
            JOptionPane.showMessageDialog(parentFrame_, "No rows selected");
            row = -1;
        }
        
        return row;
    }
    
    
}
