/*
 * Removes the referee assignments from each run selected in a DbbView table, then fires the view's
 * query action. The run id is read from the RunidHide column, so the action refuses to run when
 * that column is absent or no row is selected. It also asks for confirmation before deleting.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ObjectIOException;

public class DelRefereesAction extends ActionSuperclass{


  private static Category stdlog_ =
      Category.getInstance(DelRefereesAction.class);

  private JFrame parentFrame_;
  private DbbView view_;


  public void actionPerformedImpl (ActionEvent e) {
    int col = view_.getTable().getColIdFromName("RunidHide");
    if (col == -1) {
      JOptionPane.showMessageDialog(parentFrame_,
         "Selected Colums-Run box \n must be selected for this operation");
      return;
    }

    int[] rows = view_.getSelectedRows();
    // A first selected index beyond the view's row count is treated the same as no selection.
    if (rows == null || rows.length == 0 || rows[0] > view_.getRows()) {
      JOptionPane.showMessageDialog(parentFrame_, "No rows selected");
      return;
    }

    Cursor c = parentFrame_.getCursor();
    parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    long id = -1;
    Integer idx = null;
    int replyPDF = 1;

    int reply = JOptionPane.showConfirmDialog(null, "Confirm removal of referees from run", "Confirm removal of referees from run",
        JOptionPane.YES_NO_OPTION);
    try {
      if (reply == JOptionPane.YES_OPTION) {
        // Rows are handled one at a time, each with its own delete statement. An exception stops
        // the loop, leaving earlier rows already changed and skipping endOfAction; the logged id
        // is the one that failed.
        for (int i = 0; i < rows.length; i++) {
          idx = (Integer) view_.getValueAt(rows[i], "RunidHide");
          id = idx.longValue();
          stdlog_.debug(" id "+id);
          delReferees(id);
        }
        endOfAction();
      }
    } catch (ObjectIOException ex) {
      stdlog_.error("Error: run id: "+ id, ex);
    } catch (ObjectNotFoundException ex) {
      stdlog_.error("Error: run id: "+ id, ex);
    } finally {
      parentFrame_.setCursor(c);
    }
  }


  public void delReferees(long runId)
     throws ObjectIOException, ObjectNotFoundException {
    DBdataHelper dbHelper = DBdataHelper.getInstance();
    dbHelper.execUpdate(
                  Phase1SelectStmt.delRated(runId));
  }

  /**
   * Reached only after every selected row was processed without an exception.
   */
  public void endOfAction() {
    view_.fireDbbQueryStartedAction();
  }

  public DelRefereesAction(JFrame frame, DbbView view, String svcName) {
    super(frame, svcName);
    parentFrame_ = frame;
    view_ = view;
  }
}
