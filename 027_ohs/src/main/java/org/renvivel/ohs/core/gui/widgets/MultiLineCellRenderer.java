package org.renvivel.ohs.core.gui.widgets;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * Table cell renderer that displays multi-line text and adjusts
 * the row height to the number of lines.
 */
public class MultiLineCellRenderer extends JTextArea
        implements TableCellRenderer {
    /**
     * Never read in the shown code; the constructor resets it to false.
     */
    boolean spaceBreak = false;

    public MultiLineCellRenderer() {
        setLineWrap(false);
        setWrapStyleWord(false);
        setEditable(false);
        setOpaque(true);
        spaceBreak = false;
    }

    /**
     * Each call recomputes this row's height as line count times (base row height + 1). A two-line
     * value with base height 16 gives 34.
     */
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus,
            int row, int column) {
        //set proper colors if the cell is selected or not
        if (isSelected) {
            // Colours must be reset on every call because one component instance paints every cell
            // of the column.
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());
        } else {
            setForeground(table.getForeground());
            setBackground(table.getBackground());
        }

        //set font
        setFont(table.getFont());

        //set foreground,background and border colors if this
        //cell is focused and editable
        if (hasFocus) {
            // A focused cell in an editable row gets the look-and-feel focus colours, which
            // override the selection colours set above.
            setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
            if (table.isCellEditable(row, column)) {
                setForeground(UIManager.getColor(
                        "Table.focusCellForeground"));
                setBackground(UIManager.getColor(
                        "Table.focusCellBackground"));
            }
        } else {
            //just put some padding around the text (so this
            //object doesn't look like JLabel:)
            setBorder(new EmptyBorder(1, 2, 1, 2));
        }


        //tell this object to display the specified object
        setText(value == null ? "" : value.toString());
        //check to see if the number of lines changed
        int thisrowHeight = (getLineCount() * (table.getRowHeight() + 1));

        // The row height is set only when it differs, because setRowHeight triggers a relayout and
        // repaint that calls this renderer again.
        if (table.getRowHeight(row) != thisrowHeight) {
            // getRowHeight() with no argument is the table's default height, not this row's, so
            // the result does not grow with each repaint.
            table.setRowHeight(row, (getLineCount() * (table.getRowHeight() + 1)));
        }
        return this;
    }

    public static void main(final String[] args) {
        JFrame f = new JFrame("Using a Column Renderer");


        //create some data
        final Object[][] data = {
            {"Hot & Spicy", Boolean.TRUE},
            {"123456    123456      128901\n90-01221 90-01331 50-01331", Boolean.FALSE},
            {"Ham", Boolean.TRUE},
            {"New Yorker", Boolean.FALSE},
            {"Vegetarian", Boolean.TRUE},
        };
        String[] columnNames = {"Pizza", "Ordered?"};

        //create table model with data

        DefaultTableModel model = new DefaultTableModel(data, columnNames) {
                    // The column class comes from the first data row, so every row must hold the
                    // same type per column.
                    public Class getColumnClass(int columnIndex) {
                        return data[0][columnIndex].getClass();
                    }
                };

        //create table and assign model
        JTable tbl = new JTable(model) {
                    // No cell is editable, so the focus-colour branch of the renderer is never
                    // taken in this demo.
                    public boolean isCellEditable(int row, int column) {
                        return false;
                    }
                };
        System.out.println("WE ARE HERE 11");
        tbl.setColumnSelectionAllowed(true);

        //set our fancy renderer for one of the columns
        MultiLineCellRenderer renderer = new MultiLineCellRenderer();
        System.out.println("WE ARE HERE 22");
        // The renderer replaces these colours on every call, so they show only until the first
        // cell is painted.
        renderer.setBackground(Color.yellow);
        renderer.setForeground(Color.black);
        System.out.println("WE ARE HERE 33");
        renderer.setToolTipText("Pizza Name");
        tbl.getColumnModel().getColumn(0).setCellRenderer(renderer);

        //add the table to the frame
        f.getContentPane().add(tbl);
        System.out.println("WE ARE HERE 44");
        f.pack();
        f.setVisible(true);

    }

}
