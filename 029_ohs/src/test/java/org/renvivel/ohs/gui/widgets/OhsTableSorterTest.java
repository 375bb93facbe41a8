/*
 * Drives OhsTableSorter over a one-column DefaultTableModel and reads every result through the
 * sorter's getValueAt, so each assertion checks the sorted view, not the model. The tests cover
 * rows added after the sorter exists, rows already present when it is made, and a header click
 * delivered by hand.
 */
package org.renvivel.ohs.gui.widgets;

import static org.junit.Assert.assertEquals;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

/**
 * The sorter of the database browsers' tables: a shift-click on a column header sorts that
 * column descending.
 */
public class OhsTableSorterTest {

    @Test
    public void aShiftClickSortsTheColumnDescending() {
        // The model starts empty, and the rows added afterwards must still reach the sorter for
        // the assertions to see them.
        DefaultTableModel model = new DefaultTableModel(new Object[] { "name" }, 0);
        OhsTableSorter sorter = new OhsTableSorter(model);
        model.addRow(new Object[] { "b" });
        model.addRow(new Object[] { "c" });
        model.addRow(new Object[] { "a" });
        // false gives descending order, so b, c, a becomes c, b, a.
        sorter.sortByColumn(0, false);
        assertEquals("c", sorter.getValueAt(0, 0));
        assertEquals("a", sorter.getValueAt(2, 0));
    }

    @Test
    public void aSorterMadeOverRowsShowsThemBeforeAnyChange() {
        DefaultTableModel model = new DefaultTableModel(new Object[][] { { "b" }, { "a" } },
                                                        new Object[] { "name" });
        OhsTableSorter sorter = new OhsTableSorter(model);
        // Before any sort, the view keeps the model order.
        assertEquals("b", sorter.getValueAt(0, 0));
        // The one-argument call sorts ascending.
        sorter.sortByColumn(0);
        assertEquals("a", sorter.getValueAt(0, 0));
    }

    @Test
    public void aShiftClickAfterAMultiColumnSortSortsDescending() {
        DefaultTableModel model = new DefaultTableModel(new Object[] { "name" }, 0);
        OhsTableSorter sorter = new OhsTableSorter(model);
        model.addRow(new Object[] { "b" });
        model.addRow(new Object[] { "c" });
        model.addRow(new Object[] { "a" });
        JTable table = new JTable(sorter);
        sorter.addMouseListenerToHeaderInTable(table);
        sorter.sortByColumns(new Vector(Arrays.asList(new Integer[] { Integer.valueOf(0) })),
                             new Vector(Arrays.asList(new Boolean[] { Boolean.TRUE })));
        // The listener added by addMouseListenerToHeaderInTable is taken to be the header's last
        // one. Calling it directly means the table never has to be shown. Point (5, 5) lies in the
        // only column, and SHIFT_MASK must still give descending order after a sort set up through
        // sortByColumns.
        MouseListener[] ls = table.getTableHeader().getMouseListeners();
        ls[ls.length - 1].mouseClicked(new MouseEvent(table.getTableHeader(),
            MouseEvent.MOUSE_CLICKED, 0, InputEvent.SHIFT_MASK, 5, 5, 1, false));
        assertEquals("c", sorter.getValueAt(0, 0));
        assertEquals("a", sorter.getValueAt(2, 0));
    }
}
