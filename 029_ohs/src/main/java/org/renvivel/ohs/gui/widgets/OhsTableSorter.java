/*
 * Sorts a table model's rows on several columns in turn, each column with its own direction, on
 * top of the sorting inherited from TableSorter. sortByColumns stores the columns and directions,
 * runs the inherited sort, which calls compare here, and then tells listeners that the whole table
 * changed. addMouseListenerToHeaderInTable makes a single click on a column header sort by that
 * one column: ascending, or descending with Shift held. The listener is kept so that
 * removeMouseListenerToHeaderInTable can take it off again.
 */
package org.renvivel.ohs.gui.widgets;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.log4j.Category;

/**
 * OhsTableSorter ...
 * Class OhsTableSorter sorts the rows of a table based on the columns
 * selected.
 *
 */
public class OhsTableSorter extends TableSorter {


    static private Category stdlog_ = 
                        Category.getInstance(OhsTableSorter.class);


    // Ascending flag (Boolean) for each sorting level
    Vector columnSortingCriteria;

	/**
	 * Holds the header listener from the last addMouseListenerToHeaderInTable call and is null
	 * until then.
	 */
	MouseAdapter listMouseListener = null;

    public void setModel(TableModel model) {
        this.model = model;
        model.addTableModelListener(this);
        reallocateIndexes();
    }

    /**
     * Compares two model rows level by level in the order of sortingColumns, and the first column
     * where they differ decides. Example: columns [3, 1] with directions [false, true] order rows
     * by column 3 descending, then rows equal there by column 1 ascending.
     */
    public int compare( int row1, int row2) {
	compares++;
	for (int level = 0; level < sortingColumns.size(); level++) {
		Integer column = 
			(Integer) sortingColumns.elementAt(level);
            
                int result = compareRowsByColumn( row1, row2, 
                                                  column.intValue() );

                if (result != 0) {

                    // As soon as a level distinguishes the two rows
                    // stop iterating and use its result.
                    //
                    boolean levelAscending;
                    if (level < columnSortingCriteria.size()) {
                        // Each level takes its own direction; levels beyond the length of the
                        // criteria vector keep the direction of sortByColumn.
                        levelAscending = 
                           ((Boolean) 
                            columnSortingCriteria.elementAt(level)).booleanValue();
                    } else {
                        levelAscending = ascending;
                    }

                    return (levelAscending ? result : -result);
                }
            }
            // Rows equal on every level, and any two rows when the column list is empty, compare
            // as equal.
            return 0;
     }

   public void sortByColumns (Vector cols , Vector ascendingOrder) {

        // Both vectors are stored as passed, not copied, so any later change the caller makes to
        // them affects the next sort.
        sortingColumns = cols;
        columnSortingCriteria = ascendingOrder;
        stdlog_.debug("Sorting "+ sortingColumns);
        sort(this);
        stdlog_.debug("Sorting done");
        // A whole-table change event makes views reread every row in the new order.
        super.fireTableChanged(new TableModelEvent(this));
    }


	public void removeMouseListenerToHeaderInTable(JTable table){
		table.getTableHeader().removeMouseListener(listMouseListener);
	}
	
	public void addMouseListenerToHeaderInTable(JTable table){ 
		table.setColumnSelectionAllowed(false);      
        listMouseListener = new MouseAdapter() {
            public final void mouseClicked(MouseEvent e) {
                TableColumnModel columnModel = table.getColumnModel();
                // getColumnIndexAtX gives -1 when the click is not over a column, and
                // convertColumnIndexToModel passes that -1 through, so the check below rejects it.
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                int column = table.convertColumnIndexToModel(viewColumn);
                if(e.getClickCount() == 1 && column != -1){ 
                  // Holding Shift gives descending order and no Shift gives ascending. Only a
                  // click count of 1 sorts, so double clicks do nothing.
                  int shiftPressed = e.getModifiers()&InputEvent.SHIFT_MASK;
                  boolean ascending = ((shiftPressed == 0) ? true : false);
                  Vector cols = new Vector();
                  cols.addElement(Integer.valueOf(column));
                  Vector order = new Vector();
                  order.addElement(Boolean.valueOf(ascending));
                  OhsTableSorter.this.sortByColumns(cols, order);
                }
             }
        };
        table.getTableHeader().addMouseListener(listMouseListener);
     }

    private final void initDefaults() {
        columnSortingCriteria = new Vector();
	listMouseListener = null;
    }

   public OhsTableSorter() {
	super();
        initDefaults();
   }

   public OhsTableSorter(TableModel tableModel) {
	super(tableModel);
        initDefaults();
   }

  
}
