package org.renvivel.ohs.gui.widgets;

import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

/**
 * OhsTableSorter is a decorator for TableModels; adding sorting
 * functionality to a supplied TableModel, with a sorting order
 * per sorting column.
 *
 * TableSorter maintains a separate index list between
 * it's view of the data and the TableModel's view of the data.
 */

public class OhsTableSorter extends TableSorter
{

    /**
     * Per-level sort direction as Boolean values, matched by position with sortingColumns; levels
     * beyond its end sort ascending.
     */
    Vector columnSortingCriteria = new Vector();

     public OhsTableSorter() {
	 super();
     }

    public OhsTableSorter(TableModel model) {
       super(model);
    }

    /**
     * Stores the model, registers for its events and sizes the index array to its rows.
     */
    public void setModel(TableModel model) {
        this.model = model;
        model.addTableModelListener(this);
        reallocateIndexes();

    }

    public int compare(int row1, int row2) {
        compares++;
        for (int level = 0; level < sortingColumns.size(); level++) {
            Integer column = (Integer) sortingColumns.elementAt(level);
            int result = compareRowsByColumn(row1,row2, column.intValue());
            if (result != 0) {
                // The direction of the first level that differs is applied; levels without a
                // criterion keep the direction of sortByColumn.
                boolean levelAscending = ascending;
                if (level<columnSortingCriteria.size()) {
                    levelAscending =
                    ((Boolean)(columnSortingCriteria.
                               elementAt(level))).booleanValue();
                }
                return levelAscending ? result : -result;
            }
        }
        return 0;
    }



    /**
     * columns holds Integer model column indexes and ord holds Boolean directions; listeners get a
     * full table change afterwards.
     */
    public void sortByColumns(Vector columns, Vector ord) {
        sortingColumns = columns;
        columnSortingCriteria = ord;
        System.out.println("Sorting " + columns);
        sort(this);
        System.out.println("Sorting done");
        fireTableChanged(new TableModelEvent(this));
    }

}
