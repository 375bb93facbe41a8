/*
 * Draws table cells as a JTextArea, so newlines in a value appear as separate lines, and resizes
 * each row to fit its text. For each cell it copies the table's normal or selection colours, font
 * and focus border, sets the text, and then sets that row's height from the line count. main
 * builds a small five-row demo table that uses it for the first column.
 */
package org.renvivel.ohs.core.gui.widgets;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * The table paints every cell in the column with this one component, so all per-cell state is
 * reset on each call.
 */
public class MultiLineCellRenderer extends JTextArea implements TableCellRenderer {

    boolean spaceBreak = false;

    public MultiLineCellRenderer() {
        // With wrapping off, lines come only from explicit newlines, so getLineCount matches them.
        setLineWrap(false);
        setWrapStyleWord(false);
        setEditable(false);
        setOpaque(true);  //MUST do this for background to show up!
        spaceBreak = false;
    }

    public Component getTableCellRendererComponent(JTable table,
            Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        if (isSelected) {
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());
        } else {
            setForeground(table.getForeground());
            setBackground(table.getBackground());
        }
        setFont(table.getFont());
        if (hasFocus) {
            setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
            // The focus colours apply only to editable cells; the focus border applies to every
            // focused cell.
            if (table.isCellEditable(row, column)) {
                setForeground(UIManager.getColor("Table.focusCellForeground"));
                setBackground(UIManager.getColor("Table.focusCellBackground"));
            }
        } else {
            setBorder(new EmptyBorder(1, 2, 1, 2));
        }
        // A null value is shown as an empty cell.
        setText(value == null ? "" : value.toString());
        //Now set the row height
        int thisrowHeight = getLineCount() * (table.getRowHeight() + 1);

        // Example: with a default row height of 16 and one newline in the text, there are 2 lines
        // and the row becomes 2 * 17 = 34 pixels. The row is changed only when its height differs,
        // so repainting the same cell leaves the layout alone.
        if (table.getRowHeight(row) != thisrowHeight) {
            table.setRowHeight(row, getLineCount() * (table.getRowHeight() + 1));
        }

        return this;
    }

    public static void main(String[] args) {
        JFrame f = new JFrame("Using a Column Renderer");
        Object[][] data =
                {
                    {"Hot & Spicy", Boolean.TRUE},
                    {"123456    123456      128901\n90-01221 90-01331 50-01331", Boolean.FALSE},
                    {"Ham", Boolean.TRUE},
                    {"New Yorker", Boolean.FALSE},
                    {"Vegetarian", Boolean.TRUE}
                };
        String[] columnNames =
                {
                    "Pizza",
                    "Ordered?"
                };

        DefaultTableModel model = new DefaultTableModel(data, columnNames) {

            public Class getColumnClass(int columnIndex) {
                // The column class comes from the first row, so the Boolean column gets the
                // table's checkbox renderer.
                return data[0][columnIndex].getClass();
            }
        };
        Dimension scrollPaneSize = new Dimension(450, 120);


        JTable tbl = new JTable(model) {

            //Disable editing
            public boolean isCellEditable(int row, int column) {
                // Because no cell is editable, a focused cell gets the focus border but keeps the
                // normal or selection colours.
                return false;
            }
        };
        System.out.println("WE ARE HERE 11");
        tbl.setColumnSelectionAllowed(true);
        MultiLineCellRenderer renderer = new MultiLineCellRenderer();
        System.out.println("WE ARE HERE 22");
        renderer.setBackground(Color.yellow);
        renderer.setForeground(Color.black);
        System.out.println("WE ARE HERE 33");
        // JTable shows its renderer's tooltip, so this text appears over cells in the first
        // column.
        renderer.setToolTipText("Pizza Name");
        tbl.getColumnModel().getColumn(0).
                setCellRenderer(renderer);
        f.getContentPane().add(tbl);
        System.out.println("WE ARE HERE 44");
        f.pack();
        f.setVisible(true);
    }
}
