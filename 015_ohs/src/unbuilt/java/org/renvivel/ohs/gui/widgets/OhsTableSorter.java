package org.renvivel.ohs.gui.widgets;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Class OhsTableSorter.
 * This class extends TableSorter with the ability to specify the ascending
 * sorting for each column. Thus, it also listens to the JTable when the
 * mouse is clicked in the cell header.
 */
public class OhsTableSorter extends TableSorter

{
    /**
     * Table indicates the ascending column sorting... TRUE = ascending
     */
    Vector columnSortingCriteria = new Vector();

    /**
     * Mouse listener
     */
    MouseAdapter listMouseListener;

    /**
     * Constructor
     */
    public OhsTableSorter()
    {
        super();
    }

    /**
     * Constructor.
     * @param model TableModel handler
     */
    public OhsTableSorter(TableModel model)
    {
        super(model);
    }

    /**
     * Set TableModel
     * @param model The table model which has changed
     */
    public void setModel(TableModel model)
    {
        // The listener is added without removing it from any previous model.
        this.model = model;
        model.addTableModelListener(this);
        reallocateIndexes();
    }

    /**
     * Compare two rows
     */
    public int compare(int row1, int row2)
    {
        // Counts comparisons for statistics kept by TableSorter.
        compares++;

        // Columns are compared in priority order; a later column only decides ties on earlier
        // ones.
        for (int level = 0; level < sortingColumns.size(); level++)
        {
            int column           = ((Integer) sortingColumns.elementAt(level)).intValue();
            int result           = compareRowsByColumn(row1, row2, column);

            if (result != 0)
            {
                boolean columnAscending;

                // Look if the column has been specified and if the order is not ascending
                if (level < columnSortingCriteria.size())
                {
                    columnAscending = ((Boolean) columnSortingCriteria.elementAt(
                                         level)).booleanValue();
                }
                else
                {
                    columnAscending = ascending;
                }

                // Flips the sign for descending order.
                return columnAscending ? result : -result;
            }
        }

        return 0;
    }

    /**
     * Sort the table by the given columns
     * @param columns Columns to sort by
     * @param ascend  TRUE if sorting ascend order
     */
    public void sortByColumns(Vector columns, Vector ascend)
    {
        sortingColumns        = columns;
        // The columns and ascend vectors are matched by index; ascend holds Booleans.
        columnSortingCriteria = ascend;
        System.out.println("Sorting " + columns);
        sort(this);
        System.out.println("Sorting done");
        // Tells listening tables that all rows may have moved.
        fireTableChanged(new TableModelEvent(this));
    }

    /**
     * Disable mouse adapter listening to the header of a table
     * @param table JTable handle
     */
    public void removeMouseListenerToHeaderInTable(JTable table)
    {
        // Only the listener added last is removed; earlier ones stay attached.
        table.getTableHeader().removeMouseListener(listMouseListener);
    }

    /**
     * Enables mouse adapter listening to the header of a table
     * @param table JTable handle
     */
    public void addMouseListenerToHeaderInTable(JTable table)
    {
        table.setColumnSelectionAllowed(false);

        // Instantiate anonymous class
        listMouseListener = new MouseAdapter()
            {
                public void mouseClicked(MouseEvent evt)
                {
                    TableColumnModel columnModel = table.getColumnModel();
                    int viewColumn               = columnModel.getColumnIndexAtX(
                            evt.getX());
                    // Converts view index to model index so sorting is right after columns are
                    // dragged.
                    int column = table.convertColumnIndexToModel(viewColumn);

                    if ((evt.getClickCount() == 1) && (column != -1))
                    {
                        int shiftPressed = evt.getModifiers();
                        // A plain click sorts ascending; shift-click sorts descending.
                        boolean ascending = ((shiftPressed & MouseEvent.SHIFT_MASK) == 0);
                        OhsTableSorter.this.sortByColumn(column, ascending);
                    }
                }
            };

        table.getTableHeader().addMouseListener(listMouseListener);
    }
}
