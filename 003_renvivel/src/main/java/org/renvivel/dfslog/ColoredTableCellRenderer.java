/*
 * Decorates another table cell renderer: the wrapped renderer draws each cell, and the returned
 * component is then recoloured. The colour depends on the row's text in the column named
 * "priorstr" and on whether the row is selected. The index of that column is looked up by name on
 * first use and cached in priorityColumn. The column-model callbacks reset the cache so the next
 * paint searches again, which only happens if this object is registered as a listener on the
 * table's column model. Tables without such a column get the plain grey and white scheme.
 */
package org.renvivel.dfslog;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Wraps a cell renderer and colours rows according to the value of the
 * "priorstr" column.
 */
class ColoredTableCellRenderer extends DefaultTableCellRenderer 
                               implements TableColumnModelListener {

    /**
     * Renderer that produces the component; this class only changes the component's colours
     * afterwards.
     */
    private TableCellRenderer tableCellRenderer;

    /**
     * Sentinel meaning the column has not been searched for since the last column change, while
     * UnknownPriorityColumn means it was searched for and not found.
     */
    private static final int InvalidPriorityColumn = -2;
    private static final int UnknownPriorityColumn = -1;

    private int priorityColumn = InvalidPriorityColumn;


    public ColoredTableCellRenderer(TableCellRenderer tcr) {
        tableCellRenderer = tcr;
    }


    public Component getTableCellRendererComponent(JTable table, 
                                                   Object value, 
                                                   boolean isSelected, 
                                                   boolean hasFocus, 
                                                   int row, 
                                                   int column) {

        Component c = 
            tableCellRenderer.getTableCellRendererComponent
            (table, 
             value, 
             isSelected, 
             hasFocus, 
             row, 
             column);
        setColors(c, row, table);
        return c;
    }


    /**
     * Selected rows get a white background in every branch. Emergency, Alert, Critical and Error
     * rows show yellow on red, or red on white when selected. Warning rows show red text. Any
     * other value, a null value, or a table with no priority column shows black text, on light
     * grey when not selected.
     */
    public void setColors(Component component, int row, JTable table) {
        boolean rowSelected = table.isRowSelected(row);
        if(getPriorityColumn(table) < 0) {
            if(rowSelected){
                component.setBackground(Color.white);
            } else {
                component.setBackground(Color.lightGray);
            }
            component.setForeground(Color.black);
        } else if(isErrorRow(row, table)) {
            if(rowSelected) {
                component.setBackground(Color.white);
                component.setForeground(Color.red);
            } else {
                component.setBackground(Color.red);
                component.setForeground(Color.yellow);
            }
        } else if(isWarningRow(row, table)) {
            if(rowSelected) {
                component.setBackground(Color.white);
            } else {
                component.setBackground(Color.lightGray);
            }
            component.setForeground(Color.red);
        } else {
            if(rowSelected){
                component.setBackground(Color.white);
            } else {
                component.setBackground(Color.lightGray);
            }
            component.setForeground(Color.black);
        }
    }
    

    
    private boolean isErrorRow(int row, JTable table) {
        boolean rc = false;
        // Row and column are view indices, and the cell value must be a String or the cast throws
        // ClassCastException.
        String v = (String) table.getValueAt(row, getPriorityColumn(table));
        if(v != null && 
               (v.equals("Emergency") ||
                v.equals("Alert") ||
                v.equals("Critical") ||
                v.equals("Error"))) {
            rc = true;
        }
        return rc;
    }


    // Looks up the priority column lazily; the result is cached until the columns change.
    private int getPriorityColumn(JTable t) {
        // A search that finds nothing stores UnknownPriorityColumn, so later calls skip the loop
        // until a column event resets the cache; for example, columns logdt, wsid, priorstr give
        // 2.
        if(priorityColumn == InvalidPriorityColumn) {
            priorityColumn = UnknownPriorityColumn;
            int cols = t.getColumnCount();
            for(int i = 0; i < cols; i++) {
                String s = t.getColumnName(i);
                if(s.equals("priorstr")) {
                    priorityColumn = i;
                    break;
                }
            }
        }
        return priorityColumn;
    }

    
    private boolean isWarningRow(int row, JTable table) {
        boolean rc = false;
        String v = 
            (String) table.getValueAt(row, getPriorityColumn(table));
        if(v != null && v.equals("Warning")) {
            rc = true;
        }
        return rc;
    }

    
    /**
     * Adding, moving or removing a column can shift the priority column's view index, so each of
     * these clears the cache.
     */
    public void columnAdded(TableColumnModelEvent e) {
        priorityColumn = InvalidPriorityColumn;
    }

    public void columnMarginChanged(ChangeEvent e) {}

    public void columnMoved(TableColumnModelEvent e) {
        priorityColumn =  InvalidPriorityColumn;
    }

    public void columnRemoved(TableColumnModelEvent e) {
        priorityColumn =  InvalidPriorityColumn;
    }

    public void columnSelectionChanged(ListSelectionEvent e) {}

}
