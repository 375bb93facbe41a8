package org.renvivel.ohs.core.gui.widgets;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * The multi-column table sorter of the ohs widgets (ohs.gui.widgets.OhsTableSorter),
 * with the column look-up by name the DBB tables use and a header listener
 * that can be taken off again.
 */
public class OhsTableSorter extends org.renvivel.ohs.gui.widgets.OhsTableSorter {

    private static final long serialVersionUID = 1L;

    /** The listener added by addMouseListenerToHeaderInTable. */
    private MouseAdapter listMouseListener = null;

    public OhsTableSorter() {
        super();
    }

    public OhsTableSorter(TableModel model) {
        super(model);
    }

    /**
     * Returns the model index of the column named columnName, -1 when
     * no column has that name.
     */
    public int getColIdFromName(String columnName) {
        for (int i = 0; i < getColumnCount(); i++) {
            if (columnName.equals(model.getColumnName(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the index of the column named colName, -1 when none has it.
     */
    public int getColIndex(String colName) {
        return getColIdFromName(colName);
    }

    /**
     * Returns the value at the (sorted) row aRow of the column named
     * columnName.
     */
    public Object getValueAt(int aRow, String columnName) {
        return getValueAt(aRow, getColIdFromName(columnName));
    }

    /**
     * Sorts on a click on the header of the table: a plain click sorts
     * ascending, a shift-click descending.
     */
    public void addMouseListenerToHeaderInTable(JTable table) {
        final JTable tableView = table;
        tableView.setColumnSelectionAllowed(false);
        listMouseListener = new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int viewColumn = tableView.getColumnModel().getColumnIndexAtX(e.getX());
                int column = tableView.convertColumnIndexToModel(viewColumn);
                if (e.getClickCount() == 1 && column != -1) {
                    boolean ascending = (e.getModifiers() & InputEvent.SHIFT_MASK) == 0;
                    Vector cols = new Vector();
                    cols.addElement(Integer.valueOf(column));
                    Vector order = new Vector();
                    order.addElement(Boolean.valueOf(ascending));
                    sortByColumns(cols, order);
                }
            }
        };
        tableView.getTableHeader().addMouseListener(listMouseListener);
    }

    /**
     * Takes off the header listener added by addMouseListenerToHeaderInTable.
     */
    public void removeMouseListenerToHeaderInTable(JTable table) {
        table.getTableHeader().removeMouseListener(listMouseListener);
    }
}
