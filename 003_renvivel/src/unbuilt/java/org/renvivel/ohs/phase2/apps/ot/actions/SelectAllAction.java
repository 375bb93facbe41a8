/*
 * Selects every row of a table by adding one interval that covers them all.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public class SelectAllAction extends AbstractAction
{
    private JTable table_;

    public SelectAllAction(JTable table)
    {
        super("Select All");

        table_ = table;
    }

    public void actionPerformed(ActionEvent ev)
    {
        ListSelectionModel lsm = table_.getSelectionModel();
        // The interval is added to the current selection: a 5-row table selects 0 to 4, while an
        // empty one gives 0 to -1, which the default selection model ignores.
        lsm.addSelectionInterval(0, table_.getRowCount() - 1);
    }
}
