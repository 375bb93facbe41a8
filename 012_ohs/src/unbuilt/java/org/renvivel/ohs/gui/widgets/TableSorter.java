/*
 * Sorts the rows of a wrapped table model without copying its data. indexes maps each view row to
 * a model row, and getValueAt and setValueAt go through that map. Sorting compares model rows
 * column by column in the order held in sortingColumns, with ascending flipping the sign, and
 * reorders indexes with a stable merge sort. Any event from the model resets indexes to the
 * identity order before it is passed on, while a sort announces itself through the inherited
 * handler so the new order is kept.
 */
package org.renvivel.ohs.gui.widgets;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * TableSorter is a decorator for TableModels; adding sorting
 * functionality to a supplied TableModel. TableSorter does
 * not store any data.
 *
 * TableSorter maintains a separate index list between
 * it's view of the data and the TableModel's view of the data.
 */

public class TableSorter extends TableMap {
    /**
     * indexes holds, for each view row, the model row shown there. sortingColumns holds Integer
     * model column numbers, most significant first. compares counts the compare calls made during
     * the last sort.
     */
    int             indexes[];
    Vector     	    sortingColumns = new Vector();
    boolean         ascending = true;
    int             compares;


    public TableSorter() {
	indexes = new int[0]; // For consistency.
    }

    public TableSorter(TableModel model) {
	setModel(model);
    }

    public void setModel(TableModel model) {
    super.setModel(model);
	reallocateIndexes();
    }

    /**
     * Returns -1, 0 or 1, and nulls sort before any value. Values that are Numbers are compared as
     * doubles whatever the column class, so Integer 2 and Double 2.0 tie. Otherwise the column
     * class decides: Date by time, Boolean with false before true, and String or anything else by
     * upper-cased toString.
     */
    public int compareRowsByColumn(int row1, int row2, int column) {
	Class type = model.getColumnClass(column);
	TableModel data = model;

 	Object o1 = data.getValueAt(row1, column);
	Object o2 = data.getValueAt(row2, column);

 // We check for nulls.
    if ((o1 == null) && (o2 == null)) {
      return 0;
    }
    else if (o1 == null) {
      return -1;
    }
    else if (o2 == null) {
      return 1;
    }
    else {
      if (o1 instanceof Number) {
        double v1 = ((Number)
        data.getValueAt(row1, column)).
           doubleValue();
        double v2 = ((Number)
          data.getValueAt(row2, column)).doubleValue();

        if (v1 < v2) {
            return -1;
        } else if (v1 > v2) {
            return 1;
        } else {
            return 0;
        }
      }
    };

	if (type == Date.class) {
	    long v1 = ((Date)data.getValueAt(row1, column)).getTime();
	    long v2 = ((Date)data.getValueAt(row2, column)).getTime();

	    if (v1 < v2) {
		return -1;
	    } else if (v1 > v2) {
		return 1;
	    } else {
		return 0;
	    }
	} else if (type == String.class) {
	    int v = data.getValueAt(row1, column).toString().toUpperCase().
                 compareTo(data.getValueAt(row2, column).toString().toUpperCase());
	    if (v < 0) {
		return -1;
	    } else if (v > 0) {
		return 1;
	    } else {
		return 0;
	    }
	} else if (type == Boolean.class) {
	    boolean v1 = ((Boolean)data.getValueAt(row1, column)).booleanValue();
	    boolean v2 = ((Boolean)data.getValueAt(row2, column)).booleanValue();

	    if (v1 == v2) {
		return 0;
	    } else {
		if (v1) {
		    return 1;
		} else {
		    return -1;
		}
	    }
	} else {
	    int v = data.getValueAt(row1, column).toString().toUpperCase().
                 compareTo(data.getValueAt(row2, column).toString().toUpperCase());
	    if (v < 0) {
		return -1;
	    } else if (v > 0) {
		return 1;
	    } else {
		return 0;
	    }
	}
    }

    public int compare(int row1, int row2) {
        compares++;
	// The first sort column whose values differ decides. Rows equal in every sort column compare
	// as 0, and the stable merge then keeps them in their current order.
	for (int level = 0; level < sortingColumns.size(); level++) {
	    Integer column = (Integer)sortingColumns.elementAt(level);
	    int result = compareRowsByColumn(row1, row2, column.intValue());
	    if (result != 0) {
            return ascending ? result : -result;
	    }
	}
	return 0;
    }

    public void reallocateIndexes() {
	// Needs a model. It rebuilds indexes at the model's current row count as the unsorted identity
	// order, so any earlier sort is lost.
	int rowCount = model.getRowCount();

    // Set up a new array of indexes with the right number of elements
    // for the new data model.
	indexes = new int[rowCount];

	// Initialise with the identity mapping.
	for (int row = 0; row < rowCount; row++) {
	    indexes[row] = row;
	}
    }

    public void tableChanged(TableModelEvent e) {
	// Resetting first keeps indexes the same length as the model before the event is handed on. As
	// a result, every model change discards the current sort order.
	reallocateIndexes();
	super.tableChanged(e);
    }

    public void checkModel() {
	// Only reports a size mismatch; indexes is left unchanged.
	if (indexes.length != model.getRowCount()) {
	    System.err.println("Sorter not informed of a change in model.");
	}
    }

    public void sort(Object sorter) {
	checkModel();
	compares = 0;

     // The merge sort needs both arrays to start with the same contents, because ranges shorter
     // than two are left as they already are in the destination. The clone is the source, and
     // indexes receives the result.
     shuttlesort((int[])indexes.clone(), indexes, 0, indexes.length);
      System.out.println("Compares: " + compares);

    }

    public void n2sort() {
	for (int i = 0; i < getRowCount(); i++) {
	    for (int j = i+1; j < getRowCount(); j++) {
		// Quadratic alternative that sort does not call. It swaps whenever the earlier position
		// compares lower, so with ascending set, larger rows move toward the front.
		if (compare(indexes[i], indexes[j]) == -1) {
		    swap(i, j);
		}
	    }
	}
    }

// A merge sort shuttling the values between the two arrays. It
// requires twice the space of an in-place algorithm, but unlike
// qsort it is stable.
    public void shuttlesort(int from[], int to[], int low, int high) {
	if (high - low < 2) {
	    return;
	}
	// Each half is sorted with the two arrays' roles swapped, which leaves it sorted in from; the
	// halves are then merged back into to.
	int middle = (low + high)/2;
	shuttlesort(to, from, low, middle);
	shuttlesort(to, from, middle, high);

	int p = low;
	int q = middle;

	// When the two halves are already in order, a plain copy replaces the merge. Ranges of fewer
	// than four elements always merge.
	if (high - low >= 4 && compare(from[middle-1], from[middle]) <= 0) {
	    for (int i = low; i < high; i++) {
		to[i] = from[i];
	    }
	    return;
	}

    // A normal (stable) merge of the 2 arrays from[low, middle-1] and
    // from[middle, high-1] into to[low, high-1].
	for (int i = low; i < high; i++) {
	    // Takes from the left half while it still has items and its head is not greater than the
	    // right head. Using less-or-equal keeps equal rows in left-first order. Example: left 1,3
	    // and right 2,3 give 1,2,3,3, with the left 3 first.
	    if (q >= high || (p < middle && compare(from[p], from[q]) <= 0)) {
		to[i] = from[p++];
	    } else {
		to[i] = from[q++];
	    }
	}
    }

    public int[] getIndexes() {
	return indexes;
    }

    public void swap(int i, int j) {
	int tmp = indexes[i];
	indexes[i] = indexes[j];
	indexes[j] = tmp;
    }

    public Object getValueAt(int aRow, int aColumn) {
	checkModel();
	// aRow is a view row, and the map turns it into the model row.
	return model.getValueAt(indexes[aRow], aColumn);
    }

    public void setValueAt(Object aValue, int aRow, int aColumn) {
	checkModel();
        model.setValueAt(aValue, indexes[aRow], aColumn);
    }

    public void sortByColumn(int column) {
	sortByColumn(column, true);
    }

    public void sortByColumn(int column, boolean ascending) {
     // Replaces any multi-column setting with this single column.
     this.ascending = ascending;
     sortingColumns.removeAllElements();
     sortingColumns.addElement(new Integer(column));
	sort(this);
     // The inherited tableChanged is called directly because this class's own tableChanged would
     // reset indexes and undo the sort.
     super.tableChanged(new TableModelEvent(this));
    }

  public void sortModel(JTable table, MouseEvent ev) {
    int column = ev.getX();
    // The click's x position becomes a view column and then a model column. A value of -1 means
    // the click was not over any column.
    int tmp_column = table.getColumnModel().getColumnIndexAtX(column);
    int newColumn = table.convertColumnIndexToModel(tmp_column);

    if (ev.getClickCount() == 1 && newColumn != -1) {
        // Shift-click sorts in descending order.
        boolean ascending = (ev.getModifiers() & InputEvent.SHIFT_MASK) == 0;
        System.out.println("Ascending = " + ascending);
        sortByColumn(newColumn, ascending);
        }
  }


    public void addMouseListenerToHeaderInTable(JTable table) {
    final TableSorter sorter = this;
    final JTable tableView = table;
    // Column selection is turned off. A single header click sorts ascending, and a Shift-click
    // sorts descending.
    tableView.setColumnSelectionAllowed(false);
    MouseAdapter listMouseListener = new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        int column = e.getX();
        int tmp_column = tableView.getColumnModel().getColumnIndexAtX(column);
        int newColumn = tableView.convertColumnIndexToModel(tmp_column);

      if (e.getClickCount() == 1 && newColumn != -1) {
	        boolean ascending = (e.getModifiers() & InputEvent.SHIFT_MASK) == 0;
        sorter.sortByColumn(newColumn, ascending);
      }
    }
  };
   JTableHeader th = tableView.getTableHeader();
   th.addMouseListener(listMouseListener);
    }
}
