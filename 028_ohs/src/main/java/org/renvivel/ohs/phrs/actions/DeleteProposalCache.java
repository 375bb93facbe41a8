/*
 * Deletes the stored proposal output for the row selected in a table view. actionPerformedImpl
 * uses getValidRow to check the selection and reads the row's "DB ID" value. performAction turns
 * that value into a delete statement built by WriterStmt, runs it through the shared DBdataHelper
 * and tells the user. A busy cursor is shown during the work and is always restored afterwards.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase1.WriterStmt;
import org.renvivel.ohs.persistence.DBdataHelper;

/**
Deletes the proposal output for a programme.
<p>
<p><b>Responsibilities</b>
Delete the proposal cache associated with the selected row on the dbbView
</p>

*/
public class DeleteProposalCache extends ActionSuperclass {

  private JFrame parentFrame_;
  protected DbbView view_;
  private String currentDirectory_ = null;
  private static final String rcsid = 
    "$Id: DeleteProposalCache.java,v 1.2 2005/02/11 10:31:49 jdoe Exp $";

  private static Logger stdlog_ = Logger.getLogger(DeleteProposalCache.class);

  /**
   * Constructor
   */
  public DeleteProposalCache(JFrame aFrame, DbbView aView, String title)
      {
    super(aFrame, title);
    parentFrame_ = aFrame;
    view_        = aView;
  }

  /**
   * Errors from the lookup or the delete are logged but not shown to the user. The finally block
   * restores the cursor whether or not the delete succeeded.
   */
  public void actionPerformedImpl(ActionEvent e) 
  {
    int cacheRow;
    long proposalSymbolicId;

    // make sure a row is selected

    cacheRow = getValidRow();
    // -1 means the user has already seen "No rows selected", so nothing more happens.
    if (cacheRow == -1) return;


    java.awt.Cursor saveCursor = parentFrame_.getCursor();
    parentFrame_.setCursor(
      java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));  // show busy

    java.lang.Integer aSymbolicIdWrapper = null;

    try
    {
      // get the proposal symbolic id

      aSymbolicIdWrapper = 
        (java.lang.Integer) view_.getValueAt(cacheRow, "DB ID") ;
      // The cell must hold an Integer. Another type or a null cell throws, and the catch below
      // handles it. The value is widened to long without loss, e.g. 1234 stays 1234.
      proposalSymbolicId = aSymbolicIdWrapper.longValue();

      performAction(proposalSymbolicId);
    }

    catch (Exception ex)
    {
      // If the value could not be read, aSymbolicIdWrapper is still null and the log shows "row
      // null".
      stdlog_.error("row " + aSymbolicIdWrapper + " not retrieved", ex);
    }

    finally
    {
      parentFrame_.setCursor(saveCursor);

    }
  }
  
  
  protected void performAction(long proposalSymbolicId) throws ObjectIOException
  {
    String action;
    action = WriterStmt.deleteProposalOutput(proposalSymbolicId);

    DBdataHelper.getInstance().execUpdate(action);

    // The dialog is reached only when execUpdate did not throw ObjectIOException; otherwise the
    // caller's catch logs the failure.
    JOptionPane.showMessageDialog(parentFrame_, 
       "Pdf cache dropped. Id :" + proposalSymbolicId );
  }
  
  // get the selected view row, return -1 if none

  protected int getValidRow()
  {
    int aRow = 0;

    aRow = view_.getSelectedRow();

    // Negative indexes are rejected with a message and turned into -1, the value every caller
    // tests for.
    if (aRow < 0 || aRow > view_.getRows()) 
    {
      JOptionPane.showMessageDialog(parentFrame_, "No rows selected");
      aRow = -1;
    }

    return aRow;
  } 
  
}
