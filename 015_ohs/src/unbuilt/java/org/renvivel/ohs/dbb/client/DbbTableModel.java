package org.renvivel.ohs.dbb.client;

import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

import org.renvivel.ohs.dbb.sql.DbbSqlQueryResult;

/**
 *	See the javax.swing.table.DefaultTableModel java
 *	class for some of the methods that are redefined here 
 */

public class DbbTableModel extends AbstractTableModel {

    public boolean debug = false;

    /**
     * Rows reported to the table never drop below this, so a sparse result still paints a full
     * grid; it defaults to zero as it is never assigned here.
     */
    protected static int START_NUM_ROWS;

    //
    // Instance Variables
    //

    protected int numColumns_;
    /**
     * Number of rows actually held in dataVector; getRowCount may report more.
     */
    protected int numRows_;
    protected int nextEmptyRow_;
    protected Vector dataVector;
    protected String columnIdentifiers[];
    protected Class columnClasses[];
    protected int columnSizes[];
    /**
     * True until addRows has taken column metadata from a result, and set again by clear so the
     * next addRows reloads it.
     */
    protected boolean tableCleared_ = true;

    private static java.lang.Class objectClass;

    public DbbTableModel() {
        super();
        dataVector = new Vector();
        numRows_ = 0;
        numColumns_ = 0;
        return;
    }

    /**
     *	Returns the vector that holds the table's rows. Each element is
     *	an Object array with one entry per column.
     *
     *	@return the Vector containing the table's rows
     */
    public Vector getDataVector() {
        return dataVector;
    }

    /**
     *	Replaces the current dataVector instance variable with the new 
     *	Vector of rows and notifies the listeners.
     *	
     *	@param dataVector the new table data
     */
    public void setDataVector(Vector dataVector) {
        this.dataVector = dataVector;
        fireTableDataChanged();
        return;
    }

    /**
     *	Returns the column name.
     *
     *	@return String name of the column indexed by column, which is the
     *	column's offset in the current <code>TableModel</code>.
     */
    public String getColumnName(int index) {
        if (index < numColumns_)
            return columnIdentifiers[index];
        return "";
    }

    /**
     *	Returns the column length.
     *
     *	@return int length of the column indexed by column, which is the
     *	column's offset in the current <code>TableModel</code>.
     */
    public int getColumnSize(int index) {
        if (index < numColumns_)
            return columnSizes[index];
        return 0;
    }

    /**
     *	Return the number of Columns in the table model.
     *
     *	@return the number of Columns in the model
     */
    public synchronized int getColumnCount() {
        return numColumns_;
    }

    /**
     *	Return the number of Rows in the table model.
     *
     *	@return the number of Rows in the model
     */
    public synchronized int getRowCount() {
        // Padding rows beyond numRows_ read back as "" through getValueAt.
        if (numRows_ < START_NUM_ROWS)
            return START_NUM_ROWS;
        else
            return numRows_;
    }

    /**
     *	Returns the value for the cell at row and column.
     *	
     *	@param row the row whose value is to be queried
     *	@param column the column whose value is to be queried 
     *	@return the value state of the cell at row, column
     */
    public synchronized Object getValueAt(int row, int column) {
        // Out-of-range cells, including the padding rows, yield an empty string rather than null.
        Object object = "";
        try {

            // Only upper bounds are checked; a negative index throws and is caught below, still
            // returning "".
            if (row < numRows_ && column < numColumns_)
                object = ((Object[]) dataVector.elementAt(row))[column];
        } catch (Exception ex) {
            if (debug)
                System.out.println("ERROR when getting element (" + row + "," + column + ")");
        }
        return object;
    }

    /**
     *	Sets the value in the cell at column and row to object.
     *	
     *	@param	object		 the new value
     *	@param	row				 the row whose value is to be changed
     *	@param	column				 the column whose value is to be changed
     */
    public void setValueAt(Object object, int row, int column) {
        // Logs every call, independent of the debug flag.
        System.out.println("DbbTableModel: Set element (" + row + "," + column + ")");
        int i = 0;
        synchronized (this) {

            try {
                if (row < numRows_ && column < numColumns_) {
                    Object[] vecRow = (Object[]) (dataVector.elementAt(row));
                    vecRow[column] = object;
                    dataVector.setElementAt(vecRow, row);
                    i = 1;
                }
                if (i == 0)
                    System.out.println("CANNOT set element (" + row + "," + column + ")");
            } catch (Exception ex) {
                System.out.println("ERROR when setting element (" + row + "," + column + ")");
                ex.printStackTrace();
            }
        }
        // Fired even when the cell was not changed, and outside the lock so listeners can call
        // back into the model.
        fireTableChanged(new TableModelEvent(this, row, row, column));
        return;
    }

    /**
     *	Returns the class for the column identified by column.  A column's 
     *	class determines the edit/display behavior and sorting.
     *	
     *	@return Class
     */
    public Class getColumnClass(int column) {
        if (column < numColumns_)
            return columnClasses[column];
        // Columns past the known ones report Object, resolved once and cached in objectClass.
        if (objectClass != null)
            return objectClass;
        else
            return objectClass = classForName("java.lang.Object");
    }

    /**
     *	Add the contents in a new <code>DbbSqlQueryResult</code> to 
     *	this <code>TableModel</code>.<br> Each row will be an array of
     *	objects, one per column, and the rows will be held in the Vector.
     *
     *	@see DbbSqlQueryResult
     */
    public void updateModel(DbbSqlQueryResult sqlResp) {

        synchronized (this) {

            // Replaces the whole model with the result; the result's data vector is held directly,
            // not copied.
            numRows_ = sqlResp.getRows();
            numColumns_ = sqlResp.getColumns();
            if (debug)
                System.out.println("Rows: " + numRows_ + " Cols: " + numColumns_);
            dataVector = sqlResp.getDataVector();

            columnIdentifiers = sqlResp.getColumnNames();
            columnSizes = sqlResp.getColumnSizes();
            columnClasses = sqlResp.getColumnTypes();
            nextEmptyRow_ = numRows_;
        }
        // Columns and rows are both replaced, so listeners rebuild the whole table.
        fireTableStructureChanged();
        return;
    }

    //
    //	Add a column at the end of array.
    //
    public void addColumn(String columnName, Object[] columnValues, Class columnType) {

        synchronized (this) {

            // Check the length of longest entry to get the
            // optimal size of the column.
            int maxLength = 0;

            // For each row append the new value...
            for (int i = 0; i < numRows_; i++) {
                // Every existing row must be an Object array of numColumns_ entries; rows are
                // rebuilt one longer.
                Object[] oldSingleRow = (Object[]) dataVector.elementAt(i);
                Object[] newSingleRow = new Object[numColumns_ + 1];

                // Original row...
                for (int k = 0; k < numColumns_; k++) {
                    newSingleRow[k] = oldSingleRow[k];
                }
                // New column... If one provided
                if (i < columnValues.length && columnValues[i] != null) {
                    newSingleRow[numColumns_] = columnValues[i];
                    int newLength = columnValues[i].toString().length();
                    if (newLength > maxLength)
                        maxLength = newLength;
                }
                else
                    // ...else insert blank.
                    newSingleRow[numColumns_] = "";
                // Replace rows...
                dataVector.setElementAt(newSingleRow, i);
            }
            Class[] columnClasses_ = new Class[numColumns_ + 1];
            int[] columnSizes_ = new int[numColumns_ + 1];
            String[] columnIdentifiers_ = new String[numColumns_ + 1];
            for (int i = 0; i < numColumns_; i++) {
                columnClasses_[i] = columnClasses[i];
                columnSizes_[i] = columnSizes[i];
                columnIdentifiers_[i] = columnIdentifiers[i];
            }
            // Add the type
            columnClasses_[numColumns_] = columnType;
            // Column size is the longest toString length seen, for example values "ab" and "abcde"
            // give 5.
            columnSizes_[numColumns_] = maxLength;
            columnIdentifiers_[numColumns_] = columnName;
            columnClasses = columnClasses_;
            columnSizes = columnSizes_;
            columnIdentifiers = columnIdentifiers_;
            numColumns_++;
        }
        // Structure change follows the data change so views rebuild their columns as well.
        fireTableDataChanged();
        fireTableStructureChanged();
        return;
    }

    //
    //	Internal utility to generically insert an element into an array.
    //
    protected synchronized Object[] insertElement(Object[] oldElementArray, Object newElement, int insertIndex) {
        // Returns a new array one longer with newElement at insertIndex and later entries shifted
        // right; insertIndex must be between 0 and the old length.
        int newArraySize = oldElementArray.length + 1;
        Object[] newElementArray = new Object[newArraySize];

        // Copy the old elements up to where we insert ...
        for (int i = 0; i < insertIndex; i++) {
            newElementArray[i] = oldElementArray[i];
        }
        // ... and make room for the insertion
        for (int i = newArraySize - 2; i >= insertIndex; i--) {
            newElementArray[i + 1] = oldElementArray[i];
        }
        // Insert the new element
        newElementArray[insertIndex] = newElement;

        if (debug) {
            System.out.println("Inserting element in the array " + oldElementArray);

            for (int i = 0; i < newArraySize; i++)
                System.out.println(i + ": " + newElementArray[i]);
            return newElementArray;
        }
        else {
            return newElementArray;
        }
    }

    //
    //	Internal utility to generically insert an integer element into an array.
    //
    protected synchronized int[] insertIntElement(
        int[] oldElementArray,
        int newElement,
        int insertIndex) {

        // Same shifting as insertElement, for int arrays.
        int newArraySize = oldElementArray.length + 1;
        int[] newElementArray = new int[newArraySize];

        // Copy the old elements up to where we insert ...
        for (int i = 0; i < insertIndex; i++) {
            newElementArray[i] = oldElementArray[i];
        }
        // ... and make room for the insertion
        for (int i = newArraySize - 2; i >= insertIndex; i--) {
            newElementArray[i + 1] = oldElementArray[i];
        }
        // Insert the new element
        newElementArray[insertIndex] = newElement;

        if (debug) {
            System.out.println("Inserting element in the INT array " + oldElementArray);

            for (int i = 0; i < newArraySize; i++)
                System.out.println(i + ": " + newElementArray[i]);
            return newElementArray;
        }
        else
            return newElementArray;
    }

    //
    //	Insert a column at the given index.
    //
    public void addColumn(
        String columnName,
        Object[] columnValues,
        Class columnType,
        int insertIndex) {

        synchronized (this) {

            // Incremented before the copies below, which size the new metadata arrays from it.
            numColumns_++;

            //
            // Insert the Data into the Table
            // Should really do something 'sensible' if insertIndex
            // is > numColumns_!!!!!
            //
            Vector newDataVector = new Vector();
            int maxLength = 0;
            if (debug)
                System.out.println("Inserting element in the DATA array");
            for (int i = 0; i < numRows_; i++) {
                // Get the old row and add the new value at the correct place ...
                Object newEntry;
                Object[] oldSingleRow = (Object[]) dataVector.elementAt(i);
                if (i < columnValues.length && columnValues[i] != null) {
                    newEntry = columnValues[i];
                    // Record the maximum string size
                    int newLength = columnValues[i].toString().length();
                    if (newLength > maxLength)
                        maxLength = newLength;
                }
                else
                    // ...else insert blank.
                    newEntry = new String("");
                // Each row gets a new array; the old rows are not modified.
                Object[] newSingleRow = insertElement(oldSingleRow, newEntry, insertIndex);
                newDataVector.addElement(newSingleRow);
            }

            if (debug)
                System.out.println("Inserting element in the columnIdentifiers array");
            Object[] columnIdentifiers_;
            // insertElement returns Object[], so the result is copied into a typed String array.
            columnIdentifiers_ = insertElement(columnIdentifiers, columnName, insertIndex);
            columnIdentifiers = new String[numColumns_];
            for (int i = 0; i < numColumns_; i++)
                columnIdentifiers[i] = (String) columnIdentifiers_[i];

            if (debug)
                System.out.println("Inserting element in the columnSizes array");
            int[] columnSizes_;
            columnSizes_ = insertIntElement(columnSizes, maxLength, insertIndex);
            columnSizes = new int[numColumns_];
            for (int i = 0; i < numColumns_; i++)
                columnSizes[i] = columnSizes_[i];

            if (debug)
                System.out.println("Inserting element in the columnClasses array");
            Object[] columnClasses_;
            columnClasses_ = insertElement(columnClasses, columnType, insertIndex);
            columnClasses = new Class[numColumns_];
            for (int i = 0; i < numColumns_; i++)
                columnClasses[i] = (Class) columnClasses_[i];

            dataVector = newDataVector;

        }
        fireTableDataChanged();
        fireTableStructureChanged();
        return;
    }

    //
    //	Replace the column at the given index.
    //
    public void setColumn(String columnName, Object[] columnValues, Class columnType, int index) {

        synchronized (this) {

            //
            // Now replace the Data into the Table
            // Should really do something 'sensible' if index
            // is >= numColumns_!!!!!
            //
            Vector newDataVector = new Vector();
            int maxLength = 0;
            if (debug)
                System.out.println("Setting element in the DATA array");
            // Rows are changed in place; index must be below the column count or the assignment
            // throws.
            for (int i = 0; i < numRows_; i++) {
                // Get the old row and set the new value at the correct place ...
                Object newEntry;
                Object[] oldSingleRow = (Object[]) dataVector.elementAt(i);
                if (i < columnValues.length && columnValues[i] != null) {
                    newEntry = columnValues[i];
                    // Record the maximum string size
                    int newLength = columnValues[i].toString().length();
                    if (newLength > maxLength)
                        maxLength = newLength;
                }
                else
                    // ...else insert blank.
                    newEntry = new String("");
                oldSingleRow[index] = newEntry;
                newDataVector.addElement(oldSingleRow);
            }

            if (debug)
                System.out.println("Setting element in the columnIdentifiers array");
            columnIdentifiers[index] = columnName;

            if (debug)
                System.out.println("Setting element in the columnSizes array");
            columnSizes[index] = maxLength;

            if (debug)
                System.out.println("Setting element in the columnClasses array");
            columnClasses[index] = columnType;

            dataVector = newDataVector;

        }
        fireTableDataChanged();
        fireTableStructureChanged();
        return;
    }

    /**
     *	Add rows to the contents in a new <code>DbbSqlQueryResult</code> to 
     *	this <code>TableModel</code>.<br> Each row will be an array of
     *	objects, one per column, and the rows will be held in the Vector.
     *
     *	@see DbbSqlQueryResult
     */
    public void addRows(DbbSqlQueryResult sqlResp) {

        // Read before the lock; used as the first row of the insert notification.
        int oldRows = numRows_;
        boolean newColumns = false;

        synchronized (this) {

            // Column metadata is only taken from the first result after construction or clear;
            // later results must match those columns.
            if (tableCleared_) {
                newColumns = true;
                numColumns_ = sqlResp.getColumns();
                columnIdentifiers = sqlResp.getColumnNames();
                columnSizes = sqlResp.getColumnSizes();
                columnClasses = sqlResp.getColumnTypes();
                tableCleared_ = false;
            }

            Vector v1 = sqlResp.getDataVector();
            int numRows1 = v1.size();
            for (int i = 0; i < numRows1; i++) {
                // Rows are appended by reference from the result's vector.
                dataVector.addElement(v1.elementAt(i));
            }
            numRows_ = dataVector.size();
            nextEmptyRow_ = numRows_;
        }
        if (newColumns)
            fireTableStructureChanged();
        else
            fireTableRowsInserted(oldRows, numRows_ - 1);
        return;
    }

    /**
     *	Insert a row with the contents at the position.
     */
    public void insertRow(Object[] row, int position) {
        // Position must name an existing row, so this cannot append at the end; row length must
        // equal the column count.
        if (row == null || row.length != numColumns_ || position >= numRows_) {
            System.out.println("DbbTableModel insertRow failed");
            return;
        }
        // insert the row and notify
        dataVector.insertElementAt(row, position);
        numRows_++;
        fireTableRowsInserted(position, position);
    }

    /**
     *	Remove rows from this <code>TableModel</code>.<br> 
     *
     *	@see DbbSqlQueryResult
     */
    public void removeRows(int rows[]) {
        synchronized (this) {
            // Indices are removed from last to first so earlier removals do not shift later ones;
            // rows must be in ascending order.
            for (int i = rows.length - 1; i >= 0; i--) {
                dataVector.removeElementAt(rows[i]);
                numRows_--;
            }
        }

        for (int i = rows.length - 1; i >= 0; i--)
            fireTableRowsDeleted(rows[i], rows[i]);
        return;
    }

    /**
     *	Move the specified rows up one row and reinsert.
     */
    public void moveUpRows(int rows[]) {

        // rows must be ascending and non-empty; nothing moves if the first row is already at the
        // top.
        int insertRow = rows[0] - 1;

        if (insertRow < 0)
            return;

        // First save the elements.
        Object moveElement[] = new Object[rows.length];
        // Removed from the end so remaining indices stay valid.
        for (int i = rows.length - 1; i >= 0; i--) {
            moveElement[i] = dataVector.elementAt(rows[i]);
            dataVector.removeElementAt(rows[i]);
        }
        //Now reinsert.
        for (int i = rows.length - 1; i >= 0; i--) {
            // Inserting in reverse order at the same index keeps the block's original order.
            dataVector.insertElementAt(moveElement[i], insertRow);
        }
        fireTableDataChanged();
        return;
    }

    /**
     *	Move the specified rows down one row and reinsert.
     */
    public void moveDownRows(int rows[]) {

        // rows must be ascending and non-empty; compared with getRowCount, which may include
        // padding rows.
        int insertRow = rows[rows.length - 1] + 1;
        if (insertRow >= this.getRowCount())
            return;

        // First save the elements.
        Object moveElement[] = new Object[rows.length];

        for (int i = 0; i < rows.length; i++) {
            // Need to deduct an index as the elements will shift.
            moveElement[i] = dataVector.elementAt(rows[i] - i);
            dataVector.removeElementAt(rows[i] - i);
        }
        //Now reinsert.
        for (int i = 0; i < rows.length; i++) {
            // Insert row is going to change as we reinsert
            dataVector.insertElementAt(moveElement[i], insertRow - moveElement.length + i + 1);
        }
        fireTableDataChanged();
        return;
    }

    /**
     *	Clears all rows in this <code>TableModel</code>.<br> 
     *
     *	@see DbbSqlQueryResult
     */
    public void clear() {

        int oldRows = numRows_;

        synchronized (this) {
            // Clear the vector - but don't create a new object
            dataVector.removeAllElements();
            numRows_ = 0;
            nextEmptyRow_ = 0;
            tableCleared_ = true;
        }
        // The event covers every former row, from 0 to oldRows - 1; an empty model fires none.
        if (oldRows > 0)
            fireTableRowsDeleted(0, oldRows - 1);
        return;
    }

    /**
     *	No cell is editable.
     */
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class is turned into an Error, so callers need not handle a checked
            // exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
