/*
 * Swing action that extends the table's current row selection to cover every row.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public class SelectAllAction extends AbstractAction {

  private static final long serialVersionUID = 1L;
  
  private JTable table_;
  
  public SelectAllAction (JTable table) {
    super ("Select All");
    table_ = table;
  }

  public void actionPerformed (ActionEvent ev) {
    ListSelectionModel lsm = table_.getSelectionModel();
    // With 5 rows this adds the interval 0 to 4 to whatever is already selected.
    lsm.addSelectionInterval(0, table_.getRowCount() -1);
  }
}
