/*
 * Renders table cells as read-only text areas so that a value containing newlines shows on several
 * lines, and grows each row to fit. On each call, getTableCellRendererComponent sets colors, font
 * and border from the table's selection and focus state, sets the text, then resets that row's
 * height. The one instance is reused for every cell of its column. main builds a small demo table
 * that puts the renderer on the first column.
 */
package org.renvivel.ohs.gui.widgets;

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
 * MultiLineCellRenderer is a JTextArea based cell renderer for
 * use with tables.
 *
 */
public class MultiLineCellRenderer extends JTextArea
    implements TableCellRenderer {

    boolean spaceBreak;
    
    // This method is called each time a cell in a column
    // using this renderer needs to be rendered.
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus,
                                                   int row, int column) {
        // 'value' is value contained in the cell located at (row, column)
        
        if (isSelected) {
            // cell (and perhaps other cells) are selected
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());
        } else {
            setForeground(table.getForeground());
            setBackground(table.getBackground());
        }
        
        // Select the current font	
        setFont(table.getFont());
        
        // Focus takes the look-and-feel highlight border. The focus colors replace the ones chosen
        // above only for editable cells, so in the demo table, whose cells are never editable,
        // focused cells keep the selection or table colors.
        if (hasFocus) {
            setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
            
            if (table.isCellEditable(row, column)) {
                setForeground(UIManager.getColor("Table.focusCellForeground"));
                setBackground(UIManager.getColor("Table.focusCellBackground"));
            }
        } else {
            // Unfocused cells get a fixed inset of 1 pixel at top and bottom and 2 at left and
            // right.
            setBorder(new EmptyBorder(1, 2, 1, 2));
        }
        

        // A null cell value shows as an empty cell.
        setText(value == null ? "" : value.toString());
				
        // The row height is the line count times the table's default row height plus one. With a
        // default row height of 16, a value holding one newline has 2 lines and gets 2 * 17 = 34
        // pixels. Because the renderer is shared, the height follows whichever cell of the row was
        // rendered last.
        int h = (getLineCount()) * (table.getRowHeight() + 1);
        // The check skips setRowHeight when the row already has that height, so repainting does
        // not keep resizing the row.
        if (table.getRowHeight(row) != h) {
            table.setRowHeight(row, (getLineCount()) * (table.getRowHeight() + 1));			
        }
        return this;
    }
    
    public static void main(String s[]) {
        final JFrame frame = new JFrame("Using a Column Renderer");
        
        String[] columnNames = { "Pizza", "Ordered?" };
        
        final Object[][] data = {
            { "Hot & Spicy", Boolean.TRUE },
            { "123456    123456      128901\n90-01221 90-01331 50-01331", Boolean.FALSE },
            { "Ham", Boolean.TRUE },
            { "New Yorker", Boolean.FALSE },
            { "Vegetarian", Boolean.TRUE } 
        };
        
        // Column classes come from the first data row, String and then Boolean, so the second
        // column gets JTable's default Boolean renderer.
        DefaultTableModel model = new DefaultTableModel(data, columnNames) {
            public final Class getColumnClass(int column) {
                return data[0][column].getClass();
            }
        };
        
        Dimension dim = new Dimension(450, 120);
        JTable table = new JTable(model) {
            public final boolean isCellEditable(int row, int col) {
                return false;
            }
        };
        System.out.println("WE ARE HERE 11");
        table.setColumnSelectionAllowed(true);
				
	MultiLineCellRenderer renderer = new MultiLineCellRenderer();
	System.out.println("WE ARE HERE 22");
        // Every render call replaces these colors with the table or selection colors.
        renderer.setBackground(Color.yellow);
	renderer.setForeground(Color.black);	       
        System.out.println("WE ARE HERE 33");
        renderer.setToolTipText("Pizza Name");
        table.getColumnModel().getColumn(0).setCellRenderer(renderer);
        frame.getContentPane().add(table);
        System.out.println("WE ARE HERE 44");
				
        frame.pack();
        frame.setVisible(true);
    }
	
    private final void initDefaults() {
       spaceBreak = false;
     }
	
    /**
     * Wrapping stays off so lines break only at newline characters, which keeps getLineCount, and
     * so the row height, equal to the number of newlines plus one.
     */
    public MultiLineCellRenderer() {
        initDefaults();
        setLineWrap(false);
        setWrapStyleWord(false); 
        setEditable(false);	
        // The renderer is opaque so that the background chosen for each cell is painted.
        setOpaque(true);
	spaceBreak = false;
    }
}
