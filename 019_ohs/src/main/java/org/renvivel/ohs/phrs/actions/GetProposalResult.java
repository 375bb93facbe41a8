/*
 * Shows the stored proposal result text for the selected table row. actionPerformedImpl checks the
 * selection with getValidRow and switches to a wait cursor. It then reads the row's "Id" column as
 * a BigDecimal and passes its long value to performAction. performAction runs the query from
 * WriterStmt.getProposalResult through DBdataHelper and shows the returned string in a 600x400
 * TextDisplayWidget. The cursor is put back in a finally block whatever the outcome.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dbase.phase1.WriterStmt;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Action to show the result of a proposal
 */
public class GetProposalResult extends ActionSuperclass {

    /**
     * The reference to the top level frame
     */
    private JFrame parentFrame_;

    /**
     * A reference to the dbb view
     */
    protected DbbView view_;

    private String currentDirectory_ = null;

    private static final String rcsid = 
	"$Id: GetProposalResult.java,v 1.2 2004/01/16 16:14:25 asmith Exp $";

    private static Category stdlog_ = 
	Category.getInstance(GetProposalResult.class);


    /**
     * Construct a proposal result view action
     */
    public GetProposalResult(JFrame f, DbbView view, String label) {
	super(f,label);
	parentFrame_ = f;
	view_ = view;
    }

    
    /**
     * Perform the action
     */
    public void actionPerformedImpl(ActionEvent e) {

	// Find the selected row.
	int row = getValidRow();
	// -1 is the sentinel from getValidRow, which has already shown the user a dialog, so nothing
	// more is done here.
	if(row == -1) {return;}

	// The current cursor is saved so the finally block can restore it after the wait cursor, even
	// when the lookup throws.
	Cursor ci = parentFrame_.getCursor();
	parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	BigDecimal id = null;
	try {
	    id = (BigDecimal)(view_.getValueAt(row, "Id"));
	    performAction(id.longValue());
	} catch (Exception ex) {
	    // Failures here are only logged, with no dialog. If the cast fails, id is still null in
	    // the message. A null Id value fails at longValue with id null as well.
	    stdlog_.error("row " + id + " not retrieved", ex);
	    return;
	} finally {
	    parentFrame_.setCursor(ci);
	}
    }

    protected void performAction(long id) {
	String proposalResult;
        try
	{
	    // Only ObjectIOException from this block is shown to the user. Any other exception reaches
	    // the catch in actionPerformedImpl.
	    proposalResult = WriterStmt.getProposalResult(id);
	    String xmlString = DBdataHelper.getInstance().readString(proposalResult);
	    TextDisplayWidget dispText = new TextDisplayWidget(
				     "Show Proposal Result. Id:" + id, 
											    true, 
											    false, 
											    true);
	    dispText.setCurrentPathAsLast();
	    dispText.setTextArea(xmlString);

	    dispText.setSize(new Dimension(600, 400));
	    dispText.setVisible(true);
	} catch (ObjectIOException ex) {
	    String msg = "Error while retrieving summary file from the database";
	    JOptionPane.showMessageDialog(parentFrame_,msg);
	    stdlog_.error(msg, ex);
        }
    }


    /**
     * To be customized in sublcasses
     */
    protected int getValidRow() {
	int row = view_.getSelectedRow();
	// A negative index or one above getRows() is rejected. The user is told and -1 is returned in
	// place of the row.
	if(row < 0 || row > view_.getRows()) {
	    JOptionPane.showMessageDialog(parentFrame_, 
					  "No rows selected");
	    row = -1;
	}
	return row;
    }
}
