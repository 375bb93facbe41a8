package org.renvivel.ohs.gui.widgets;

import static org.junit.Assert.assertEquals;

import javax.swing.table.DefaultTableModel;

import org.junit.Test;

/**
 * The sorter of the database browsers' tables: a shift-click on a column header sorts that
 * column descending.
 */
public class OhsTableSorterTest {

    @Test
    public void aShiftClickSortsTheColumnDescending() {
        DefaultTableModel model = new DefaultTableModel(new Object[] { "name" }, 0);
        OhsTableSorter sorter = new OhsTableSorter(model);
        model.addRow(new Object[] { "b" });
        model.addRow(new Object[] { "c" });
        model.addRow(new Object[] { "a" });
        sorter.sortByColumn(0, false);
        assertEquals("c", sorter.getValueAt(0, 0));
        assertEquals("a", sorter.getValueAt(2, 0));
    }
}
