/*
 * Table cell renderer that draws each value as text, where each newline starts a new line. After
 * setting the text it sets the row height from the line count. Colours and border follow the
 * table's selection and focus state. Editable focused cells use the UI manager's focus colours.
 * main shows it on one column of a small demo table.
 */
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
 * Class to display multi-line cells.
 *
 */

public class MultiLineCellRenderer extends JTextArea
                                  implements TableCellRenderer {

    private static final long serialVersionUID = 1L;

    boolean spaceBreak = false;

    public MultiLineCellRenderer() {
        // Wrapping is off, so only explicit newlines add lines.
        setLineWrap(false);
        setWrapStyleWord(false);
        setEditable(false);
        setOpaque(true);
        spaceBreak = false;
    }

    public Component getTableCellRendererComponent(
                              JTable table, Object value,
                              boolean isSelected, boolean hasFocus,
                              int row, int column) {
        if(isSelected) {
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());
        } else {
            setForeground(table.getForeground());
            setBackground(table.getBackground());
        }
        setFont(table.getFont());
        // A focused cell gets the look-and-feel focus border. Non-focused cells get a small empty
        // border instead.
        if (hasFocus) {
                setBorder( UIManager.getBorder("Table.focusCellHighlightBorder") );
            if( table.isCellEditable(row, column) ) {
                setForeground(UIManager.getColor("Table.focusCellForeground") );
                setBackground(UIManager.getColor("Table.focusCellBackground") );
            }
        } else {
                setBorder(new EmptyBorder(1, 2, 1, 2));
        }
        setText( value == null ? "" : value.toString());
        // Row height is the line count times the table's default height plus one. With a default
        // of 16, two lines give 34. The height is set only when it differs, so rendering does not
        // resize the row again each time.
        int thisrowHeight = getLineCount() * (table.getRowHeight()+1);
        if( table.getRowHeight(row) != thisrowHeight){
                table.setRowHeight(row, getLineCount() * (table.getRowHeight()+1));
        }
        return this;
    }

    public static void main(String args[]) {
        JFrame f = new JFrame("Using a Column Renderer");
        // The second row holds two lines and is drawn taller than the others.
        Object rowData[][] = {
            { "Hot & Spicy", Boolean.TRUE },
            { "123456    123456      128901\n90-01221 90-01331 50-01331", Boolean.FALSE },
            { "Ham", Boolean.TRUE },
            { "New Yorker", Boolean.FALSE },
            { "Vegetarian", Boolean.TRUE }
        };
        String columnNames[] = { "Pizza", "Ordered?" };
        DefaultTableModel model = new DefaultTableModel(rowData, columnNames)
          {
            // Each column's class is taken from the first row's value.
            public Class<? extends Object> getColumnClass(int columnIndex) {
              return rowData[0][columnIndex].getClass();
            }
        };
        JTable tbl = new JTable(model){
                // No cell is editable, so the focus colours are never applied in this demo.
                public boolean isCellEditable(int row, int column) {
                        return false;
                }
        };
System.out.println("WE ARE HERE 11");
        tbl.setColumnSelectionAllowed(true);
        MultiLineCellRenderer renderer = new MultiLineCellRenderer();
System.out.println("WE ARE HERE 22");
        // These colours are overwritten on each render by the table's own colours.
        renderer.setBackground(Color.yellow);
        renderer.setForeground(Color.black);
System.out.println("WE ARE HERE 33");
        renderer.setToolTipText("Pizza Name");
        tbl.getColumnModel().getColumn(0).setCellRenderer(renderer);
       f.getContentPane().add(tbl);
System.out.println("WE ARE HERE 44");
        f.pack();
        f.setVisible(true);
    }
};
