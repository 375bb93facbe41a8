/*
 * Table model that stores its rows as Object[] elements of a Vector and fills them from
 * DbbSqlQueryResult objects. updateModel replaces the data and the column metadata outright, while
 * addRows appends rows and takes new metadata only after a clear. removeRows, moveUpRows and clear
 * edit the same vector in place and fire matching table events. tableCleared_ links clear to the
 * next addRows, and numRows_ must follow the vector's size for getValueAt to index correctly.
 */
package org.renvivel.ohs.dbb.client;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import org.renvivel.ohs.dbb.sql.DbbSqlQueryResult;

class DbbTableModel extends AbstractTableModel {

  //===== Attributes ====================================
  public boolean debug  = false;

  protected static int START_NUM_ROWS;
  protected int numColumns_;
  protected int numRows_;
  /**
   * Only written: set to numRows_ by updateModel, addRows and clear.
   */
  protected int nextEmptyRow_;
  protected Vector dataVector;
  protected String [] columnIdentifiers;
  protected Class [] columnClasses;
  protected int [] columnSizes;
  
  /**
   * Starts true, so the first addRows adopts the result's columns. clear sets it back so the next
   * addRows does so again.
   */
  protected boolean tableCleared_ = true;

  //===== Construction ==================================
  public DbbTableModel () {
      numRows_ = 0;
      numColumns_ = 0;
      dataVector = new Vector ();    
  }

  //===== AbstractTableModel Implementation =============
    public String getColumnName (int column) {
	// A column past numColumns_ gets an empty name rather than an index error.
	if (column < numColumns_) {
	    return columnIdentifiers [column];
	} else {
	    return "";
	}
    }

    public int getColumnSize (int column) {
	if (column < numColumns_) {
	    return columnSizes [column];
	} else {
	    return 0;
	}
    }

    public synchronized int getColumnCount () {
	return numColumns_;
    }

    public synchronized int getRowCount () {
	// Reports at least START_NUM_ROWS rows, padding with rows that getValueAt shows as "". For
	// example, START_NUM_ROWS 10 and numRows_ 3 report 10 rows, and rows 3 to 9 are empty.
	if (numRows_ < START_NUM_ROWS) {
	    return START_NUM_ROWS;
	} else {
	    return numRows_;
	}
    }

    public synchronized Object getValueAt (int row, int column) {
	try {
	    // Padding rows and out-of-range columns fall through to "". A row element that throws,
	    // such as a short array, is caught and also gives "".
	    if (row < numRows_ && column < numColumns_) {
		return ((Object[])
		    dataVector.elementAt (row)) [column];
	    }
	} catch (Exception e) {
	    if (debug)
		System.out.println
		    ("ERROR when getting element (" + row 
		     + "," + column + ")");
	}
	return "";
    }

    public Class getColumnClass (int column) {
	if (column < numColumns_) {
	    return columnClasses[column];
	} else {
	    return Object.class;
	}
    }


    //===== Other Methods =================================
    public synchronized void updateModel
                        (DbbSqlQueryResult result) {

	numRows_ = result.getRows ();
	numColumns_ = result.getColumns ();
	if (debug)
	    System.out.println ("Rows: " + numRows_
				+ " Cols: " + numColumns_);
	// Replaces data and metadata outright but leaves tableCleared_ as it is.
	this.dataVector = result.getDataVector ();
	this.columnIdentifiers = result.getColumnNames ();
	this.columnSizes = result.getColumnSizes ();
	this.columnClasses = result.getColumnTypes ();

	nextEmptyRow_ = numRows_;
	// Columns and rows are both replaced, so listeners rebuild the whole table.
	this.fireTableStructureChanged ();
    }

    public synchronized void addRows 
                        (DbbSqlQueryResult result) {

	// First index of the appended block: 5 existing rows plus 3 new ones fire rows 5 to 7 as
	// inserted.
	int startRow = numRows_;
	boolean newColumns = tableCleared_;

	if (tableCleared_) {
	    this.numColumns_ = result.getColumns ();
	    this.columnIdentifiers = result.getColumnNames ();
	    this.columnSizes = result.getColumnSizes ();
	    this.columnClasses = result.getColumnTypes ();
	    tableCleared_ = false;
	}

	Vector vector = result.getDataVector ();
	int numVector = vector.size ();
	for (int iResult=0; iResult<numVector; iResult++) {
	    this.dataVector.addElement (vector.elementAt (iResult));
	}
	numRows_ = dataVector.size ();
	nextEmptyRow_ = numRows_;
	// After a clear the column set may differ, so listeners get a structure change instead of an
	// insertion.
	if (newColumns)
	    this.fireTableStructureChanged ();
	else
	    this.fireTableRowsInserted (startRow, numRows_ - 1);
    }

    public synchronized void removeRows (int [] rows) {

	// Removes from the last index to the first, so with rows sorted ascending no removal shifts a
	// later index. For {1,3}, row 3 goes before row 1. Each removal fires its own event.
	for (int iRow=rows.length-1; iRow>=0; iRow--) {
	    dataVector.removeElementAt (rows[iRow]);
	    numRows_--;
	    this.fireTableRowsDeleted (rows [iRow], rows [iRow]);
	}
	return;
    }

    public void moveUpRows (int [] rows) {

	// rows[0] is taken as the top of the block, and a block starting at row 0 stays put.
	int startRow = rows [0];
	int upRow  = startRow - 1;

	if (upRow < 0)
	    return;

	Object [] rowObjects = new Object [rows.length];

	for (int iRow=rows.length-1; iRow>=0; iRow--) {

	    // Remove objects from rows
	    rowObjects [iRow] = dataVector.elementAt (rows [iRow]); 
	    dataVector.removeElementAt (rows [iRow]);
	}

	// Inserting at upRow from last to first keeps the block's order. With rows {2,3} of a..e, c
	// and d land at 1 and 2, and b follows at 3. The row count is unchanged.
	for (int iRow=rows.length-1; iRow>=0; iRow--) {

	    // Insert row objects at upRow
	    dataVector.insertElementAt (rowObjects [iRow], upRow);
	}
	this.fireTableDataChanged ();
    }

    public synchronized void clear () {
	int oldRows = numRows_;
	// remove all elements...
	dataVector.removeAllElements ();
	numRows_ = 0;
	nextEmptyRow_ = numRows_;
	tableCleared_ = true;
	// The event covers every former row, from 0 to oldRows - 1; an empty model fires none.
	if (oldRows > 0)
	    this.fireTableRowsDeleted (0, oldRows - 1);
    }

    public boolean isCellEditable (int row, int column) {
	return true;
    }

    /**
     * Turns a missing class into an error, so callers need not catch the checked exception.
     */
    static Class classForName (String className) {
	try {
	    return Class.forName (className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError (e.getMessage());
	}
    }




}
