/*
 * Renders cells and reads back the row heights and text the renderer leaves behind. It checks
 * growth by line count, stability when the same cell is rendered again, and how a null value is
 * shown.
 */
package org.renvivel.ohs.core.gui.widgets;

import static org.junit.Assert.assertEquals;

import javax.swing.JTable;

import org.junit.Test;

/**
 * The renderer sizes each row to the lines of its text, from the table's default row height.
 */
public class MultiLineCellRendererTest {

    @Test
    public void rowHeightFollowsTheLinesOfTheCell() {
        JTable table = new JTable(new Object[][] {{"one"}, {"one\ntwo"}}, new Object[] {"c"});
        table.setRowHeight(16);
        MultiLineCellRenderer r = new MultiLineCellRenderer();
        r.getTableCellRendererComponent(table, "one\ntwo", false, false, 1, 0);
        // With the row height set to 16, two lines give 34 and one line gives 17, so each line
        // counts 17 pixels.
        assertEquals(34, table.getRowHeight(1));
        // Rendering again does not make the row grow further.
        r.getTableCellRendererComponent(table, "one\ntwo", false, false, 1, 0);
        assertEquals(34, table.getRowHeight(1));
        r.getTableCellRendererComponent(table, "one", false, false, 0, 0);
        assertEquals(17, table.getRowHeight(0));
    }

    @Test
    public void anEmptyCellShowsAsOneBlankLine() {
        JTable table = new JTable(new Object[][] {{null}}, new Object[] {"c"});
        table.setRowHeight(16);
        MultiLineCellRenderer r = new MultiLineCellRenderer();
        r.getTableCellRendererComponent(table, null, false, false, 0, 0);
        // A null value shows as an empty string but still takes the height of one line.
        assertEquals("", r.getText());
        assertEquals(17, table.getRowHeight(0));
    }
}
