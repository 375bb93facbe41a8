/*
 * Deletes the database record behind the row selected in a table view. actionPerformedImpl asks
 * getValidRow for a usable row and reads that row's "Id" value as a number. performAction builds a
 * delete statement from that number, runs it through the shared DBdataHelper and confirms to the
 * user. The frame shows a busy cursor while this runs, and the saved cursor is put back in
 * finally.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.event.ActionEvent;
import java.math.BigDecimal;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase1.WaspStmt;
import org.renvivel.ohs.persistence.DBdataHelper;

public class DeletePdfSummary extends ActionSuperclass {

  private JFrame parentFrame_;
  protected DbbView view_;
  private String currentDirectory_ = null;
  private static final String rcsid = 
    "$Id: DeletePdfSummary.java,v 1.3 2005/02/11 10:31:49 jdoe Exp $";

  private static Logger stdlog_ = Logger.getLogger(DeletePdfSummary.class);

  /**
   * Constructor
   */
  public DeletePdfSummary(JFrame aFrame, DbbView aView, String title)
      {
    super(aFrame, title);
    parentFrame_ = aFrame;
    view_        = aView;
  }

  /**
   * Any failure while reading the id or running the delete goes only to the log, with no dialog;
   * the cursor is restored either way.
   */
  public void actionPerformedImpl(ActionEvent e) 
  {
    int summaryRow;
    long summaryId;

    // make sure a row is selected

    summaryRow = getValidRow();
    // getValidRow has already shown its message by the time -1 comes back, so the method stops
    // before the cursor changes.
    if (summaryRow == -1) return;


    java.awt.Cursor saveCursor = parentFrame_.getCursor();
    parentFrame_.setCursor(
      java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));  // show busy

    BigDecimal summaryBigDecimal = null;

    try
    {
      // get the summary Id

      summaryBigDecimal = 
        (java.math.BigDecimal) view_.getValueAt(summaryRow, "Id") ;
      // The cast expects a BigDecimal in the "Id" column. A different type or a null cell throws,
      // and the catch below handles it. longValue drops any fraction, e.g. 42.9 becomes 42.
      summaryId = summaryBigDecimal.longValue();

      performAction(summaryId);
    }

    catch (Exception ex)
    {
      // summaryBigDecimal is still null if the lookup failed, so the log then reads "row null not
      // retrieved".
      stdlog_.error("row " + summaryBigDecimal + " not retrieved", ex);
    }

    finally
    {
      parentFrame_.setCursor(saveCursor);

    }
  }
  
  
  protected void performAction(long summaryId) throws ObjectIOException
  {
    String action = WaspStmt.deleteProposalVerifierOutput(summaryId);

    DBdataHelper.getInstance().execUpdate(action);

    // The confirmation appears only when execUpdate returned without an ObjectIOException.
    JOptionPane.showMessageDialog(parentFrame_, 
       "Pdf summary cache dropped. Id :" + summaryId );
  }
  
  // get the selected view row, return -1 if none

  protected int getValidRow()
  {
    int aRow = 0;

    aRow = view_.getSelectedRow();

    // A negative index counts as no selection: the user is told and -1 is returned.
    if (aRow < 0 || aRow > view_.getRows()) 
    {
      JOptionPane.showMessageDialog(parentFrame_, "No rows selected");
      aRow = -1;
    }

    return aRow;
  } 
}
