package org.renvivel.ohs.gui.widgets;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.log4j.Category;

/**
 * Row-remapping view over a model: indexes[i] is the model row shown at view row i. Any model
 * change resets it to identity order.
 */
public class TableSorter extends TableMap {

  int indexes[];
  Vector sortingColumns;
  boolean ascending;
  int compares;
  private static Category stdlog_ = Category.getInstance(TableSorter.class);

  public void setModel(TableModel model) {
    super.setModel(model);
    reallocateIndexes();
  }

  /**
   * Nulls sort first. A Number is detected from the value itself, and the other values use the
   * declared column class. If o1 is a Number, o2 must be one too, or the cast throws.
   */
  public int compareRowsByColumn(int row1, int row2, int column) {
    Class type = model.getColumnClass(column);
    TableModel data = model;

            Object o1 = data.getValueAt(row1, column);
            Object o2 = data.getValueAt(row2, column);

            // If both values are null return 0
            if (o1 == null && o2 == null) {
                return 0; 
            } else if (o1 == null) { // Define null less than everything.
                return -1;
            } else if (o2 == null) {
                return 1;
            }

            if (o1 instanceof Number) {

                double n1 = ((Number)data.getValueAt(row1, column)).doubleValue();
                double n2 = ((Number)data.getValueAt(row2, column)).doubleValue();
                if (n1 < n2)
                    return -1;
                else if (n1 > n2)
                    return 1;
                else
                    return 0;

            } else if (type.equals(Date.class)) {

                long d1 = ((Date)data.getValueAt(row1, column)).getTime();
                long d2 = ((Date)data.getValueAt(row2, column)).getTime();
                if (d1 < d2)
                    return -1;
                else if (d1 > d2)
                    return 1;
                else
                    return 0;

            } else if (type.equals(String.class)) {

                // Compared case-insensitively, and the result is reduced to -1, 0 or 1.
                int result =  data.getValueAt(row1, column).toString().toUpperCase().
                compareTo( data.getValueAt(row2, column).toString().toUpperCase() );
                if (result < 0)
                    return -1;
                else if (result > 0)
                    return 1;
                else 
                    return 0;

            } else if (type.equals(Boolean.class)) {

                boolean b1 = ((Boolean)data.getValueAt(row1, column)).booleanValue();
                boolean b2 = ((Boolean)data.getValueAt(row2, column)).booleanValue();
                // false sorts before true.
                if (b1 == b2) 
                    return 0;
                else if (b1)
                    return 1;
                else
                    return -1;
            } else {
                int result =  data.getValueAt(row1, column).toString().toUpperCase().
                compareTo( data.getValueAt(row2, column).toString().toUpperCase() );
                if (result < 0)
                    return -1;
                else if (result > 0)
                    return 1;
                else 
                    return 0;
            }

        }

  /**
   * Columns are tried in sortingColumns order, and the first non-zero result decides. Descending
   * order negates it.
   */
  public int compare(int row1, int row2) {
    compares++;
    for (int level = 0; level < sortingColumns.size(); level++) {
      Integer column = (Integer)sortingColumns.elementAt(level);
      int result = compareRowsByColumn(row1, row2, column.intValue());
      if (result != 0)
	return ascending ? result : -result;
    }
    return 0;
  }

  /**
   * Discards any sort order. It runs on every tableChanged, so the view is unsorted until sort is
   * called again.
   */
  public void reallocateIndexes() {
    int rowCount = model.getRowCount();
    indexes = new int[rowCount];
    for (int row = 0; row < rowCount; row++)
      indexes[row] = row;
  }

  public void tableChanged(TableModelEvent e) {
    reallocateIndexes();
    super.tableChanged(e);
  }

    /**
     * Only reports the mismatch; the indexes are left as they are.
     */
    public void checkModel() {
	if (indexes.length != model.getRowCount()) {
	    System.err.println("Sorter not informed of a change in model.");
	}
    }

  public void sort(Object sender) {
    checkModel();

    compares = 0;
    // The clone is the source and the result lands in indexes. Both arrays must start with the
    // same content, because ranges of one element are never copied.
    shuttlesort((indexes.clone()), indexes, 0, indexes.length);
    stdlog_.debug((new StringBuffer()).append("Compares: ").append(compares).toString());
  }

  public void n2sort() {
    for (int i = 0; i < getRowCount(); i++) {
      for (int j = i + 1; j < getRowCount(); j++) {
	// compare returns only -1, 0 or 1, so this swaps whenever row i orders before row j. The
	// larger rows end up first, and the order is not stable.
	if (compare(indexes[i], indexes[j]) == -1) {
	  swap(i, j);
	}
      }
    }
  }

  // Merge sort shuttling the values between the two arrays. It
  // requires twice the space of an in-place algorithm; unlike qsort,
  // it is stable.
  public void shuttlesort(int from[], int to[], int low, int high) {
    if (high - low < 2) {
      return;
    }
    // Example: low 0 and high 5 give middle 2, so the halves are [0,2) and [2,5).
    int middle = (low + high)/2;
    shuttlesort(to, from, low, middle);
    shuttlesort(to, from, middle, high);

    int p = low;
    int q = middle;

    /* Optional short-cut: if the two halves of this subset are already
       ordered, no further comparisons are needed and the sub-array is
       just copied. The array must be copied rather than assigned,
       otherwise sister calls in the recursion might get out of sync.
       The short-cut is skipped when there are three elements or less. */

    if (high - low >= 4 && compare(from[middle-1], from[middle]) <= 0) {
      for (int i = low; i < high; i++) {
	to[i] = from[i];
      }
      return;
    }

    // A normal merge.

    for(int i = low; i < high; i++) {
      // On ties the left half wins, which keeps the sort stable.
      if (q >= high || (p < middle && compare(from[p], from[q]) <= 0)) {
	to[i] = from[p++];
      }
      else {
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

  // The mapping only affects the contents of the data rows.
  // Pass all requests to these rows through the mapping array: "indexes".
  public Object getValueAt(int aRow, int aColumn) {
    checkModel();
    return model.getValueAt(indexes[aRow], aColumn);
  }

  /**
   * 
   * This is a specialized implementation of getValueAt. The row mapping is
   * reset, then the column with the given name is looked up in the model and
   * its value at the given row is returned.
   */
  public Object getValueAt(int aRow, String columnName) {

        checkModel();

        // If no name matches, columnId stays past the last column.
        int columnId = getColumnCount()+1;

        checkModel();

        // Resets the sort, so aRow is read as a model row and later view reads are unsorted.
        reallocateIndexes();

        for (int i=0; i<getColumnCount(); i++) {

            if (columnName.equals( model.getColumnName(i) )) {
                columnId = i;
                break;
            }

        }


        return model.getValueAt(indexes[aRow], columnId);

    }


  public void setValueAt(Object aValue, int aRow, int aColumn) {
    checkModel();
    model.setValueAt(aValue, indexes[aRow], aColumn);
  }

    /**
     * Returns -1 when no column has that name.
     */
    public int getColIdFromName(String columnName) {

        /**
         * Retrieve column number according with the column name
         */

        int columnid = -1;

        for (int i=0; i<getColumnCount(); i++) {

            if (columnName.equals( model.getColumnName(i) )) {
                columnid = i;
                break;
            }

        }

        return columnid;
    }

    public void sortByColumn(int column) {
        sortByColumn(column, true);
    }

    public void sortByColumn(int column, boolean ascending) {
        this.ascending = ascending;
        // Replaces any multi-column sort with this single column.
        sortingColumns.removeAllElements();
        sortingColumns.addElement(new Integer(column));
        sort(this);
        // Fires through super rather than this, because this.tableChanged would reset indexes and
        // undo the sort.
        super.tableChanged(new TableModelEvent(this));
    }

    public void sortModel(JTable table, MouseEvent event) {

        TableColumnModel columnModel = table.getColumnModel();
        int viewColumn = columnModel.getColumnIndexAtX(event.getX());
        int column = table.convertColumnIndexToModel(viewColumn);

        // Only single clicks on a real column sort; a shift-click sorts descending.
        if (event.getClickCount() == 1 && column != -1) {
            int shiftPressed = event.getModifiers()&InputEvent.SHIFT_MASK;
            boolean ascending = (shiftPressed == 0);

            stdlog_.debug((new StringBuffer()).append("Ascending = ").append(ascending).toString());

            sortByColumn(column, ascending);
        }

    }

  public void addMouseListenerToHeaderInTable(final JTable table) {
    table.setColumnSelectionAllowed(false);
    MouseAdapter listMouseListener = new MouseAdapter() {
      public final void mouseClicked(MouseEvent e)
      {
                TableColumnModel columnModel = table.getColumnModel();
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                int column = table.convertColumnIndexToModel(viewColumn);

                if (e.getClickCount() == 1 && column != -1) {
                    int shiftPressed = e.getModifiers()&InputEvent.SHIFT_MASK;
                    boolean ascending = (shiftPressed == 0);

		    sortByColumn(column, ascending);
		}
      }

    };
    JTableHeader th = table.getTableHeader();
    th.addMouseListener(listMouseListener);
  }

  private final void initFields()
  {
    sortingColumns = new Vector();
    ascending = true;
  }

  /**
   * indexes stays empty until a model is set.
   */
  public TableSorter()
  {
      initFields();
    indexes = new int[0];
  }

    public TableSorter(TableModel model)
    {
        initFields();
        setModel(model);
    }
}
