/*
 * Holds query results for a Swing table as a Vector of Object[] rows, with parallel per-column
 * arrays of names, classes and display sizes; numRows_ and numColumns_ bound every read.
 * updateModel replaces everything from a DbbSqlQueryResult, and addRows appends further result
 * rows. clear empties the rows and flags that the next addRows must also take its column layout
 * from the result. Column edits rebuild or overwrite the row arrays and the three column arrays
 * together, so they keep one width. Methods that take the instance lock fire their table events
 * after releasing it.
 */
package org.renvivel.ohs.dbb.client;

import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.sql.DbbSqlQueryResult;

public class DbbTableModel extends AbstractTableModel {

    /**
     * Shared log4j category; getValueAt and the insert helpers log only when debug is true, while
     * other methods log regardless.
     */
    private static Category stdlog_ = 
	Category.getInstance(DbbTableModel.class);

    /** Minimum number of rows reported by getRowCount(). */
    protected static int START_NUM_ROWS = 0;

    public boolean debug;
    /**
     * These counts, not the array or vector lengths, bound getValueAt, setValueAt and the column
     * getters.
     */
    protected int numColumns_;
    protected int numRows_;
    /**
     * Reset to numRows_ by updateModel, addRows and clear; insertRow and removeRows leave it
     * unchanged.
     */
    protected int nextEmptyRow_;
    /**
     * Each element is one row as an Object[] indexed by column; getValueAt and setValueAt cast to
     * Object[], so any other element type ends in their catch path.
     */
    protected Vector dataVector;
    protected String[] columnIdentifiers;
    protected Class[] columnClasses;
    /**
     * Display width per column in characters; addColumn and setColumn set it to the longest
     * toString() among the supplied values.
     */
    protected int[] columnSizes;
    /**
     * True from construction and after clear(); tells addRows to adopt the result's column layout.
     */
    protected boolean tableCleared_;


    /**
     * Returns the live vector, not a copy; changes made through it neither update numRows_ nor
     * fire events.
     */
    public Vector getDataVector() {
	return dataVector;
    }


    /**
     * numRows_ and the column arrays stay as they are; rows past the new vector's end read as
     * empty strings through getValueAt's catch.
     */
    public void setDataVector(Vector dv) {
	dataVector = dv;
	fireTableDataChanged();
    }


    /**
     * Only the upper bound is checked; indices at or past numColumns_ give an empty name instead
     * of throwing.
     */
    public String getColumnName(int column) {
	if (column < numColumns_)
	    return columnIdentifiers[column];
	else
	    return ""; // Allowed!
    }


    public int getColumnSize(int column) {
	if (column < numColumns_)
	    return columnSizes[column];
	else
	    return 0; // Allowed!
    }


    public synchronized int getColumnCount() {
	return numColumns_;
    }


    /**
     * Rows between numRows_ and START_NUM_ROWS read as blanks; e.g. with a minimum of 5 and 2 real
     * rows, JTable shows 5 rows and getValueAt returns "" for rows 2 to 4.
     */
    public synchronized int getRowCount() {
	return (numRows_ < START_NUM_ROWS) ? START_NUM_ROWS : numRows_;
    }


    /*  Overridden method  */
    public synchronized Object getValueAt(int row, int column) {
	// Indices past the counts, and any failure reading the row (short row, wrong element type,
	// vector shorter than numRows_), give an empty string, so the cell renders blank.
	try {
	    if (row < numRows_ && column < numColumns_)
		return((Object[])dataVector.elementAt(row))[column];
	    else
		return "";     // Allowed!
	}
	catch (Exception e) {
	    if (debug)
	    stdlog_.debug("ERROR when getting element ("+row+","+
			  column+")");
	    return ""; // Allowed!
	}
    }


    /*  Overridden method  */
    public void setValueAt(Object value, int row, int column) {
	stdlog_.debug("DbbTableModel: Set element ("+row+","+column+")");
	// Records whether the write happened, only to pick the debug message.
	int ok = 0;
	synchronized (this) {
	    try {
		if (row < numRows_ && column < numColumns_) {
		    Object[] currentRow = (Object[])dataVector.elementAt(row);
		    currentRow[column] = value;
		    // Stores the same array back; the assignment above already changed it in place.
		    dataVector.setElementAt(currentRow, row);
		    ok = 1;
		}
		if (ok == 0)
		    stdlog_.debug("CANNOT set element ("+row+","+column+")");
		
	    }
	    catch (Exception e) {
		stdlog_.warn("ERROR when setting element ("+row+","+
			     column+")", e);
	    }
	}
	// Fires outside the lock, even when nothing was written.
	fireTableChanged(new TableModelEvent(this, row, row, column));
    }


    /**
     * Unknown columns report Object.class, so JTable uses its default renderer for them.
     */
    public Class getColumnClass(int column) {
	if (column < numColumns_)
	    return columnClasses[column];
	else
	    return Object.class;
    }


    /**
     * Adopts the result's row vector and column arrays by reference. tableCleared_ is left as it
     * is, so after construction or clear a later addRows still re-reads the column layout.
     */
    public void updateModel(DbbSqlQueryResult result) {
	synchronized (this) {
	    numRows_ = result.getRows();
	    numColumns_ = result.getColumns();
	    if (debug) stdlog_.debug("Rows: "+numRows_+" Cols: "+numColumns_);
	    dataVector = result.getDataVector();
	    columnIdentifiers = result.getColumnNames();
	    columnSizes = result.getColumnSizes();
	    columnClasses = result.getColumnTypes();
	    nextEmptyRow_ = numRows_;
	}
	fireTableStructureChanged();
    }

    /**
     * Appends a column at the right. Each row is copied one wider, with data[i] in the last slot,
     * or an empty string when data is too short or holds null. The new size is the longest
     * toString(); e.g. values "ab" and "abcd" give 4.
     */
    public void addColumn(String name, Object[] data, Class type) {
	synchronized (this) {
	    int maxSize = 0;
	    for (int i = 0 ; i < numRows_ ; i++) {
		Object[] newDataElem = new Object[numColumns_+1];
		Object[] dataElem = (Object[])dataVector.elementAt(i);
		for (int j = 0 ; j < numColumns_ ; j++)
		    newDataElem[j] = dataElem[j];
		if (i < data.length && data[i] != null) {
		    newDataElem[numColumns_] = data[i];
		    int objectSize = data[i].toString().length();
		    if (objectSize > maxSize)
			maxSize = objectSize;
		}
		else
		    newDataElem[numColumns_] = "";
		// The row becomes a new array, so row arrays obtained earlier no longer reflect the model.
		dataVector.setElementAt(newDataElem, i);
	    }
	    // The three column arrays are rebuilt one wider and swapped in before numColumns_ grows,
	    // keeping all widths equal.
	    Class[] newClasses = new Class[numColumns_+1];
	    int[] newSizes = new int[numColumns_+1];
	    String[] newNames = new String[numColumns_+1];
	    for (int i = 0 ; i < numColumns_ ; i++) {
		newClasses[i] = columnClasses[i];
		newSizes[i] = columnSizes[i];
		newNames[i] = columnIdentifiers[i];
	    }
	    newClasses[numColumns_] = type;
	    newSizes[numColumns_] = maxSize;
	    newNames[numColumns_] = name;
	    columnClasses = newClasses;
	    columnSizes = newSizes;
	    columnIdentifiers = newNames;
	    numColumns_++;
	}
	fireTableDataChanged();
	fireTableStructureChanged();
    }

    /**
     * Returns a new array one longer, with elem at position and later entries shifted right; e.g.
     * [a,b,c] with x at 1 gives [a,x,b,c]. position must lie in 0..list.length.
     */
    protected synchronized Object[] insertElement(Object[] list, Object elem,
						  int position) {
	int length = list.length;
	Object[] newObj = new Object[length+1];
	for (int i = 0 ; i < position ; i++)
	    newObj[i] = list[i];
	for (int i = length-1 ; i >= position ; i--)
	    newObj[i+1] = list[i];
	newObj[position] = elem;
	if (debug) {
	    stdlog_.debug("Inserting element in the array " + list);
	    for (int i = 0 ; i < length+1 ; i++) {
		stdlog_.debug(i+": "+newObj[i]);
	    }
	}
	return newObj;
    }

    /**
     * Same as insertElement for int arrays; e.g. [5,3] with 8 at 2 gives [5,3,8].
     */
    protected synchronized int[] insertIntElement(int[] list, int elem,
						  int position) {
	int length = list.length;
	int[] newObj = new int[length+1];
	for (int i = 0 ; i < position ; i++)
	    newObj[i] = list[i];
	for (int i = length-1 ; i >= position ; i--)
	    newObj[i+1] = list[i];
	newObj[position] = elem;
	if (debug) {
	    stdlog_.debug("Inserting element in the INT array " + list);
	    for (int i = 0 ; i < length+1 ; i++) {
		stdlog_.debug(i+": "+newObj[i]);
	    }
	}
	return newObj;
    }

    public void addColumn(String name, Object[] data, Class type,
			  int position) {
	synchronized (this) {
	    int maxSize = 0;
	    // The count is raised first and then serves as the length of the rebuilt column arrays;
	    // row arrays grow from their own length inside insertElement.
	    numColumns_++;
	    Vector newVector = new Vector();
	    if (debug) stdlog_.debug("Inserting element in the DATA array");
	    for (int i = 0 ; i < numRows_ ; i++) {
		Object[] dataElem = (Object[])dataVector.elementAt(i);
		Object data_elem;
		if (i < data.length && data[i] != null) {
		    data_elem = data[i];
		    int objectSize = data[i].toString().length();
		    if (objectSize > maxSize)
			maxSize = objectSize;
		}
		else
		    data_elem = new String("");
		// Each row gets a fresh array, so the new vector holds none of the original row arrays.
		newVector.addElement(insertElement(dataElem, data_elem,
						   position));
	    }
	    if (debug) stdlog_.debug("Inserting element in the columnIdentifiers array");
	    // insertElement returns Object[], so names and classes are copied one by one into a
	    // String[] and a Class[] of the new width.
	    Object[] tmpNames = insertElement(columnIdentifiers, name,
					      position);
	    columnIdentifiers = new String[numColumns_];
	    for (int i = 0 ; i < numColumns_ ; i++) {
		columnIdentifiers[i] = (String)tmpNames[i];
	    }
	    if (debug) stdlog_.debug("Inserting element in the columnSizes array");
	    int[] tmpSizes = insertIntElement(columnSizes, maxSize,
					      position);
	    columnSizes = new int[numColumns_];
	    for (int i = 0 ; i < numColumns_ ; i++) {
		columnSizes[i] = tmpSizes[i];
	    }
	    if (debug) stdlog_.debug("Inserting element in the columnClasses array");
	    Object[] tmpTypes = insertElement(columnClasses, type,
					      position);
	    columnClasses = new Class[numColumns_];
	    for (int i = 0 ; i < numColumns_ ; i++) {
		columnClasses[i] = (Class)tmpTypes[i];
	    }
	    dataVector = newVector;
	}
	fireTableDataChanged();
	fireTableStructureChanged();
    }


    /**
     * Overwrites column position in place: its value in every row, plus its name, size and class.
     * The column count is unchanged, so position must be below numColumns_.
     */
    public void setColumn(String name, Object[] data, Class type,
			  int position) {
	synchronized (this) {
	    int maxSize = 0;
	    Vector newVector = new Vector();
	    if (debug) stdlog_.debug("Setting element in the DATA array");
	    for (int i = 0 ; i < numRows_ ; i++) {
		Object[] dataElem = (Object[])dataVector.elementAt(i);
		Object data_elem;
		if (i < data.length && data[i] != null) {
		    data_elem = data[i];
		    int objectSize = data[i].toString().length();
		    if (objectSize > maxSize)
			maxSize = objectSize;
		}
		else
		    data_elem = new String("");
		dataElem[position] = data_elem;
		// The same row arrays, already changed in place, are gathered into the new vector.
		newVector.addElement(dataElem);
	    }
	    if (debug) stdlog_.debug("Setting element in the columnIdentifiers array");
	    columnIdentifiers[position] = name;
	    if (debug) stdlog_.debug("Setting element in the columnSizes array");
	    columnSizes[position] = maxSize;
	    if (debug) stdlog_.debug("Setting element in the columnClasses array");
	    columnClasses[position] = type;
	    dataVector = newVector;
	}
	fireTableDataChanged();
	fireTableStructureChanged();
    }


    public void addRows(DbbSqlQueryResult result) {
	int lastRows = numRows_; // Table editor must update rows from here
	boolean newColumns = false;
	synchronized (this) {
	    // When the previous queries gave zero rows the TableModel
	    // doesn't know the number and type of columns.
	    // Try to recover this now using the new result.
	    // 
	    if (tableCleared_) {
		newColumns = true;
		numColumns_ = result.getColumns();
		columnIdentifiers = result.getColumnNames();
		columnSizes = result.getColumnSizes();
		columnClasses = result.getColumnTypes();
		tableCleared_ = false;
	    }
	    // The result's row objects are appended by reference.
	    Vector newData = result.getDataVector();
	    int newRow = newData.size();
	    for (int i = 0 ; i < newRow ; i++) {
		dataVector.addElement(newData.elementAt(i));
	    }
	    // Recounted from the vector rather than incremented.
	    numRows_ = dataVector.size();
	    nextEmptyRow_ = numRows_;
	}
	// After a cleared table the whole structure is reported. Otherwise only the appended range is
	// reported; e.g. 10 old rows plus 3 new fires rows 10 to 12, and with no new rows the range is
	// 10 to 9.
	if (newColumns)
	    fireTableStructureChanged();
	else
	    fireTableRowsInserted(lastRows, numRows_ - 1);
    }


    public void insertRow(Object[] row, int index) {
	// Refuses a null row, a width other than numColumns_, and an index at or past numRows_. So it
	// cannot append at the end, and on an empty table it refuses any non-negative index. This
	// method takes no lock.
	if (row == null || row.length != numColumns_ || index >= numRows_) {
	    stdlog_.debug("DbbTableModel insertRow failed");
	    return;
	}
	dataVector.insertElementAt(row,index);
	numRows_++;
	fireTableRowsInserted(index, index);
    }


    public void removeRows(int[] rows) {
	synchronized (this) {
	    // Removes from the last entry backward so earlier indices stay valid; this needs rows in
	    // ascending order, e.g. {2,5} removes 5, then 2.
	    for (int i = rows.length-1 ; i >= 0 ; i--) {
		dataVector.removeElementAt(rows[i]);
		numRows_--;
	    }
	}
	// One deletion event per row, in the same backward order with the original indices.
	for (int i = rows.length-1 ; i >= 0 ; i--)	    
	    fireTableRowsDeleted(rows[i], rows[i]);
    }


    public void moveUpRows(int[] rows) {
	// Targets the row just above the first selected row; at row 0 this is -1 and nothing moves.
	moveUpRows(rows, rows[0]-1);
    }


    /**
     * Rows, in ascending order, are removed from last to first and each reinserted at target, so
     * they end together in their original order starting at target. e.g. rows {3,4} with target 1:
     * remove 4, then 3; insert 4 at 1, then 3 at 1, leaving 3 and 4 at positions 1 and 2.
     */
    public void moveUpRows(int[] rows, int target) {
	if (target < 0) return;
	Object[] moved = new Object[rows.length];
	for (int i = rows.length-1 ; i >= 0 ; i--) {
	    moved[i] = dataVector.elementAt(rows[i]);
	    dataVector.removeElementAt(rows[i]);
	}
	for (int i = rows.length-1 ; i >= 0 ; i--)	    
	    dataVector.insertElementAt(moved[i], target);
	fireTableDataChanged();
    }


    /**
     * Same steps as moveUpRows(int[], int). target indexes the vector after removal, so a target
     * below the moved rows ends up shifted by the rows removed before it.
     */
    public void moveRows(int[] rows, int target) {
	if (target < 0) return;
	Object[] moved = new Object[rows.length];
	for (int i = rows.length-1 ; i >= 0 ; i--) {
	    moved[i] = dataVector.elementAt(rows[i]);
	    dataVector.removeElementAt(rows[i]);
	}
	for (int i = rows.length-1 ; i >= 0 ; i--)	    
	    dataVector.insertElementAt(moved[i], target);
	fireTableDataChanged();
    }


    public void moveToTop(int[] rows) {
        moveUpRows(rows, 0);
    }


    public void moveDownRows(int[] rows) {
	// Targets one row below the last selected row; at the table's end this reaches getRowCount()
	// and nothing moves.
	moveDownRows(rows, rows[rows.length-1]+1);
    }


    public void moveDownRows(int[] rows, int target) {
	if (target >= getRowCount()) return;
	Object[] moved = new Object[rows.length];
	// Rows in ascending order are removed front to back, and rows[i]-i offsets the i rows already
	// taken out. They are then inserted so that the last one lands at target. e.g. 6 rows, {1,2},
	// target 3: after removal 4 rows remain, and inserts at 2 and 3 put old rows 1 and 2 at
	// positions 2 and 3.
	for (int i = 0 ; i < rows.length ; i++) {
	    moved[i] = dataVector.elementAt(rows[i]-i);
	    dataVector.removeElementAt(rows[i]-i);
	}
	for (int i = 0 ; i < rows.length ; i++)	    
	    dataVector.insertElementAt(moved[i], target-moved.length+i+1);
	fireTableDataChanged();
    }


    public void clear() {
	// Column arrays and count are kept; tableCleared_ makes the next addRows replace them from its
	// result.
	int lastRows = numRows_;
	synchronized (this) {
	    // Read again under the lock so the deletion range matches the rows actually removed.
	    lastRows = numRows_;
	    dataVector.removeAllElements();
	    numRows_ = 0;
	    nextEmptyRow_ = numRows_;
	    tableCleared_ = true;
	}
	// The event covers every former row, from 0 to lastRows - 1; an empty model fires none.
	if (lastRows > 0)
	    fireTableRowsDeleted(0, lastRows - 1);
    }


    /**
     * JTable cannot edit any cell; setValueAt still writes when called from code.
     */
    public boolean isCellEditable(int row, int column) {
	return false;
    }

    /**
     * tableCleared_ starts true, so the first addRows adopts its result's columns.
     */
    private final void initialize() {
	debug = false;
	numColumns_ = 0;
	numRows_ = 0;
	nextEmptyRow_ = 0;
         dataVector = null;
         columnIdentifiers = null;
         columnClasses = null;
         columnSizes = null;
         tableCleared_ = true;
    }

    public DbbTableModel() {
	     initialize();
	     numRows_ = 0;
	     numColumns_ = 0;
	     // initialize leaves the vector null; it must exist before addRows or clear append to or
	     // empty it.
	     dataVector = new Vector();
         }
}
