package org.renvivel.ohs.core.dbb.client;

import java.util.Vector;

import javax.swing.event.TableModelEvent;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.sql.DbbSqlQueryResult;

/*
 provides the model behind the DbbJtable
 */

public class DbbTableModel extends AbstractDbbTableModel {

  /**
   * Only gates the extra debug output in getValueAt, updateModel, insertElement, insertIntElement
   * and the positional column methods.
   */
  public boolean debug = false;

  private static Logger stdlog_ = Logger.getLogger(DbbTableModel.class);
  /**
   The number of rows that an empty table contains
   */
  protected static int START_NUM_ROWS = 0;

/**
 * Holds value of property numColumns_.
 */
  protected int numColumns_ = 0;

  /**
  The current number of rows in this table
   */
  protected int numRows_ = 0;

  /**
   The index of any empty row (useful for adding to the end of the table)
   */
  protected int nextEmptyRow_ = 0;

  /**
   The vector holding the table data: one Object [] per row
   */
  protected Vector dataVector = null;

  /**
   The "headings" for each column
   */
  protected String [] columnIdentifiers = null;

  /**
   Holds value of property columnClasses_.
   */
  protected Class [] columnClasses = null;

  /**
   Holds value of property columnSizes_.
   */
  protected int [] columnSizes = null;


  /**
   Whether the column information must be taken from the next rows added
   */
  protected boolean tableCleared_ = true;

  /**
   Create an empty DbbTableModel
   */
  public DbbTableModel () {
    super();
    numRows_ = 0;
    numColumns_ = 0;

    // Column arrays stay null until updateModel or addRows runs. The column accessors are guarded
    // by numColumns_, which is 0 here.
    dataVector = new Vector();
  }


  /**
   * The dataVector is the structure that holds the current
   * state of the table. Apart from the normal methods for
   * modifying the table, this can be modified directly if
   * necessary. The fireTableDataChanged method should be called
   * in order to notify the Swing machinery that the model has
   * changed.
   * <P>
   * The DbbResultTable class itself does this (for example in the
   * updateModel and addRows methods.
   *
   * @return Vector
   */
  public Vector getDataVector() {
    return dataVector;
  }

  /**
   * The dataVector is the structure that holds the current
   * state of the table. Apart from the normal methods for
   * modifying the table, this can be modified directly if
   * necessary. The fireTableDataChanged method should be called
   * in order to notify the Swing machinery that the model has
   * changed.
   * <P>
   * The DbbResultTable class itself does this (for example in the
   * updateModel and addRows methods.
   *
   * @param dataVec Vector
   */
  public void setDataVector(Vector dataVec) {
    dataVector = dataVec;
    // Replaces the data without touching numRows_ or numColumns_. Callers must keep those counts
    // matching the new vector.
    fireTableDataChanged();
  }


  /** getColumnName
   *
   * Returns the name of the column indicated by 'column'
   *
   * For this AbstractTableModel
   */
  public String getColumnName (int column) {
   String result="";

   // Out-of-range columns give an empty name instead of an exception.
   if (column < numColumns_ && column >= 0) {
     result = columnIdentifiers[column];
   }

   return result;
  }


  /** getColumnSize
   *
   * Returns the size of the column indicated by 'column'
   *
   * From the columnSizes array created when the query was
   * analyzed within a DbbSqlEngine
   */
  public int getColumnSize (int column) {
   int result=0;

   if (column < numColumns_) {
     result = columnSizes[column];
   }

   return result;
  }


  /** getColumnCount
   *
   * Returns the number of columns in the table
   *
   */
  public synchronized int getColumnCount () {
    return numColumns_;
  }

  /** getRowCount
   *
   * Returns the number of rows in the table
   *
   */
  public synchronized int getRowCount () {
    // Reports at least START_NUM_ROWS rows even when fewer are held.
    int result = numRows_;

    if (numRows_ < START_NUM_ROWS) {
      result = START_NUM_ROWS;
    }
    return result;
  }


  /** getValueAt
   *
   * Returns the value in the specified element
   * of the table
   *
   * @param int row
   * @param int column
   */
  public synchronized Object getValueAt (int row, int column) {
    Object result = "";

    try {
      // Out-of-range or failed lookups give "" rather than throwing, so the JTable renders a blank
      // cell.
      if (row < numRows_ && column < numColumns_) {
        Object [] row_array = (Object[])dataVector.elementAt(row);
        result = row_array[column];
      }
    }
    catch (Exception e) {
      if (debug) {
        stdlog_.debug("ERROR when getting element ("+row+","+column+")");
      }
    }

    return result;
  }

  /** reorderContents
   *
   * For resortable tables, the model itself shouldn't
   * sort the actual data. Instead, a sorted list of
   * indexes should be created, given to this method,
   * which will shuffle the list appropriately,
   *
   * Note: does not fire a table change event. This is
   * left up to the DbbJTable class.
   *
   * @param newIndexes indexes into existing list for new order
   */
  public void reorderContents(int[] newIndexes) {
    // The copy is needed because reading from dataVector while overwriting it would pick up rows
    // already moved. Vector.clone is shallow, so the row arrays themselves are shared. Example:
    // rows A B C with {2,0,1} become C A B. Only the first newIndexes.length rows are rewritten.
    Vector oldDataVector = (Vector)dataVector.clone();
    for (int i = 0; i < newIndexes.length; i++) {
      dataVector.set(i,oldDataVector.get(newIndexes[i]));
    }
  }

  /** setValueAt
   *
   * Alters the entry in the specified row/column
   *
   * @param Object
   * @param int row
   * @param int column
   */
  public void setValueAt (Object obj,int row, int column) {
    stdlog_.debug("DbbTableModel: Set element ("+row+","+column+")");
    synchronized (this) {

      try {
        if (row < numRows_ && column < numColumns_) {
          Object [] row_array = (Object[]) dataVector.elementAt(row);
          row_array[column] = obj;
          dataVector.setElementAt(row_array, row);
        }
        stdlog_.debug("CANNOT set element (" + row + "," + column + ")");
      }
      catch (Exception e) {
        stdlog_.warn("ERROR when setting element ("+row+","+column+")", e);
      }

    }
    // Fired outside the lock so listeners cannot deadlock against other synchronized model calls.
    this.fireTableChanged(new TableModelEvent(this, row, row, column));

  }


/** getColumnClass
 *
 * Returns the class of a particular column - allows
 * the use of getColumnClass within the model, which saves on
 * having to know the column types to use the JTable.setDefaultRenderer
 * class.
 *
 * Clients of DbbTableModel should override getColumnClass of the JTable
 * to call this method when needed
 */
public Class getColumnClass(int columnIndex) {

  // Indexes at or past the column count fall back to Object, the JTable default.
  if (columnIndex < numColumns_) {
    return columnClasses[columnIndex];
  }
  else {
    return(java.lang.Object.class);
  }
}

  /**
  Add the new content (treated as rows) in rows into this resulttable

  Updates the model of the table and (if appropriate) triggers the addition
  of new rows to the on-screen table.

  ToDo: modify to be generic. Is the only DbbSqlQueryResult specific
  part.
   */
  public void updateModel(DbbSqlQueryResult result) {
    synchronized (this) {
      numRows_ = result.getRows();
      numColumns_ = result.getColumns();

      if (debug) {
        stdlog_.debug("Rows: "+numRows_+" Cols: "+numColumns_);
      }

      dataVector = result.getDataVector();
      columnIdentifiers = result.getColumnNames();
      columnSizes = result.getColumnSizes();
      // Takes the result's vector and metadata as the whole table; the previous contents are no
      // longer referenced.
      columnClasses = result.getColumnTypes();

      // The event is fired after leaving the lock.
      nextEmptyRow_ = numRows_;
    }

    fireTableStructureChanged();

  }

  /** addColumn
   *
   * Appends the values specified by 'items' to the table. If the
   * array 'items' has fewer elements than the table has rows, the
   * table entries after the items run out are set to the empty string.
   *
   * @param String col_name the 'name' of the column to add
   * @param Object [] items  the contents of the column
   * @param Class col_class the class of the new column
   *
   */
  public void addColumn(String col_name, Object [] items, Class col_class) {
    synchronized (this) {
      int col_width = 0;
      // Each row gets a new array one slot longer. Missing or null items become "" and do not
      // count toward the width. The width is the longest toString() length, e.g. "ab" and "abcd"
      // give 4.
      for (int i=0;i<numRows_;i++) {
        Object [] new_row = new Object[numColumns_+1];
        Object [] c_row = (Object []) dataVector.elementAt(i);

        for (int k=0;k<numColumns_;k++) {
          new_row[k] = c_row[k];
        }

        if (i<items.length && items[i]!=null) {
          new_row[numColumns_] = items[i];
          int w = items[i].toString().length();
          if (w>col_width) {
            col_width = w;
          }
        }
        else {
          new_row[numColumns_] = "";
        }

        dataVector.setElementAt(new_row,i);
      }

      Class [] new_classes = new Class[numColumns_+1];
      int [] new_sizes = new int[numColumns_+1];
      String [] new_names = new String[numColumns_+1];

      for (int k=0;k<numColumns_;k++) {
        new_classes[k] = columnClasses[k];
        new_sizes[k] = columnSizes[k];
        new_names[k] = columnIdentifiers[k];
      }

      new_classes[numColumns_] = col_class;
      new_sizes[numColumns_] = col_width;
      new_names[numColumns_] = col_name;

      columnClasses = new_classes;
      columnSizes = new_sizes;
      columnIdentifiers = new_names;

      // Incremented last, so the copy loops above still see the old column count.
      numColumns_++;
    }
    // Structure changed is needed because the column count grew, not only the cell data.
    fireTableDataChanged();
    fireTableStructureChanged();
  }


  /** insertElement
   *
   * Takes the Object [] array 'in_array', and inserts
   * 'new_item' into the position given by 'pos'. Note
   * that the array is entirely copied, so objects that exist
   * in the previous array will be copied AGAIN into the new
   * array.
   *
   * @param Object [] in_array
   * @param Object new_item
   * @param int pos
   * @return Object []
   *
   */
  protected synchronized Object [] insertElement(Object [] in_array, Object new_item, int pos) {
    // pos must be in 0..length. Example: [a,b,c] with x at pos 1 gives [a,x,b,c].
    int len = in_array.length;
    Object [] out_array = new Object[len+1];

    for (int i=0;i<pos;i++) {
      out_array[i] = in_array[i];
    }
    for (int i=len-1;i>=pos;i--) {
      out_array[i+1] = in_array[i];
    }
    out_array[pos] = new_item;

    if (debug) {
      stdlog_.debug("Inserting element in the array " + in_array);
      for (int k = 0; k < len + 1; k++) {
        stdlog_.debug(k + ": " + out_array[k]);
      }
      return out_array;
    }
    else {
      return out_array;
    }
  }

  /** insertIntElement
   *
   * Identical to insertElement, but for the int data type
   *
   * @param int [] in_array
   * @param int new_item
   * @param int pos
   * @return int []
   *
   */
  protected synchronized int [] insertIntElement(int [] in_array, int new_item, int pos) {

    int len = in_array.length;
    int [] out_array = new int[len+1];

    for (int i=0;i<pos;i++) {
      out_array[i] = in_array[i];
    }
    for (int i=len-1;i>=pos;i--) {
      out_array[i+1] = in_array[i];
    }
    out_array[pos] = new_item;

    if (debug) {
      stdlog_.debug("Inserting element in the INT array " + in_array);
      for (int k = 0; k < len + 1; k++) {
        stdlog_.debug(k + ": " + out_array[k]);
      }
      return out_array;
    }
    else {
      return out_array;
    }
  }


  /** addColumn
   *
   * Modified version of addColumn(String col_name, Object [] items, Class col_class) to
   * insert the specified items as a column at the specified position
   *
   * @param String col_name
   * @param Object [] items
   * @param Class col_class
   * @param int pos
   *
   */
  public void addColumn(String col_name, Object [] items, Class col_class, int pos) {
    synchronized (this) {
      int col_width = 0;
      // Incremented first, so the typed arrays below are sized for the new count. insertElement
      // works on the old arrays and uses their own lengths.
      numColumns_++;

      Vector new_data = new Vector();

      if (debug) {
        stdlog_.debug("Inserting element in the DATA array");
      }
      for (int i=0;i<numRows_;i++) {
        Object [] c_row = (Object []) dataVector.elementAt(i);
        Object new_item;

        if (i<items.length && items[i]!=null) {
          new_item = items[i];
          int w = items[i].toString().length();
          if (w>col_width) {
            col_width = w;
          }
        }
        else {
          new_item = new String("");
        }

        Object [] new_row = insertElement(c_row, new_item, pos);
        new_data.addElement(new_row);
      }


      if (debug) {
        stdlog_.debug("Inserting element in the columnIdentifiers array");
      }
      Object [] new_names = insertElement(columnIdentifiers,col_name,pos);
      // insertElement returns Object[], which cannot be cast to String[]. The elements are copied
      // into a correctly typed array, and likewise for sizes and classes.
      columnIdentifiers = new String[numColumns_];
      for (int i=0;i<numColumns_;i++) {
        columnIdentifiers[i] = (String)new_names[i];
      }

      if (debug) {
        stdlog_.debug("Inserting element in the columnSizes array");
      }
      int [] new_sizes = insertIntElement(columnSizes, col_width, pos);
      columnSizes = new int[numColumns_];
      for (int i=0;i<numColumns_;i++) {
        columnSizes[i] = (int)new_sizes[i];
      }

      if (debug) {
        stdlog_.debug("Inserting element in the columnClasses array");
      }
      Object [] new_classes = insertElement(columnClasses, col_class, pos);
      columnClasses = new Class[numColumns_];
      for (int i=0;i<numColumns_;i++) {
        columnClasses[i] = (Class)new_classes[i];
      }

      dataVector = new_data;
    }

    fireTableDataChanged();
    fireTableStructureChanged();
  }


  /** setColumn
   *
   * Changes specified column of the table to the specified data
   * Identical to add column, but without inserting a new colum-
   * so just have to change old entries
   *
   * @param String col_name
   * @param Object [] items
   * @param Class col_class
   * @param int pos
   *
   */
  public void setColumn(String col_name, Object [] items, Class col_class, int pos) {
    // pos must be an existing column index. Row arrays are changed in place, so references to them
    // see the new values.
    synchronized (this) {
      int col_width = 0;
      
      Vector new_data = new Vector();

      if (debug) {
        stdlog_.debug("Setting element in the DATA array");
      }

      for (int i=0;i<numRows_;i++) {
        Object [] c_row = (Object []) dataVector.elementAt(i);
        Object new_item;

        if (i<items.length && items[i]!=null) {
          new_item = items[i];
          int w = items[i].toString().length();
          if (w>col_width) {
            col_width = w;
          }
        }
        else {
          new_item = new String("");
        }

        c_row[pos] = new_item;

        new_data.addElement(c_row);
      }


      if (debug) {
        stdlog_.debug("Setting element in the columnIdentifiers array");
      }
      columnIdentifiers[pos] = col_name;


      if (debug) {
        stdlog_.debug("Setting element in the columnSizes array");
      }
      columnSizes[pos] = col_width;

      if (debug) {
        stdlog_.debug("Setting element in the columnClasses array");
      }
      columnClasses[pos] = col_class;


      dataVector = new_data;
    }

    fireTableDataChanged();
    fireTableStructureChanged();
  }


  /** addRows
   *
   * Adds the specified rows to the end of the current table
   *
   * ToDo: make this generic
   *
   * @param DbbSqlQueryResult result - get the rows out of this result and add to the tables
   */
  public void addRows(DbbSqlQueryResult result) {
    int old_num = numRows_;

    synchronized (this) {
      // Column metadata is taken only from the first result after construction or clear(). Later
      // results are assumed to have the same column layout.
      if (tableCleared_) {
        numColumns_ = result.getColumns();
        columnIdentifiers = result.getColumnNames();
        columnSizes = result.getColumnSizes();
        columnClasses = result.getColumnTypes();
        tableCleared_ = false;
      }

      Vector new_rows = result.getDataVector();

      int len = new_rows.size();
      for (int i = 0; i < len; i++) {
        dataVector.addElement(new_rows.elementAt(i));
      }

      numRows_ = dataVector.size();
      nextEmptyRow_ = numRows_;

    }
    // old_num was read before the lock, so the event covers just the appended rows.
    fireTableRowsInserted(old_num, numRows_-1);
  }

  /**
  Insert the new_row into the table at position pos
   */
  public void insertRow(Object [] new_row, int pos) {
    //Require the row passed in to have the correct number of columns
    if (new_row!=null && new_row.length == numColumns_ && pos < numRows_) {
      // pos must be below numRows_, so this cannot append at the end. The row length must equal
      // the column count.
      dataVector.insertElementAt(new_row, pos);
      numRows_++;
      fireTableRowsInserted(pos, pos);
    }
    else {
      stdlog_.debug("DbbTableModel insertRow failed");
    }

  }

  /**
  Remove rows specified in the rows param.

  Note that if the rows are shuffled, the wrong row could be removed
   */
  public void removeRows(int [] rows) {
    synchronized (this) {
      // Expects ascending indexes. Removing from the highest index down keeps the lower indexes
      // valid.
      for (int i=rows.length-1;i>=0;i--) {
        dataVector.removeElementAt(rows[i]);
        numRows_--;
      }
    }
    for (int i=rows.length-1;i>=0;i--) {
      fireTableRowsDeleted (rows[i], rows[i]);
    }
  }


  /**
 Move the rows specified in the rows array up by one
   */
  public void moveUpRows(int [] rows) {
    int insertPosition = rows[0] - 1;
    moveUpRows(rows, insertPosition);
  }

  /**
 Move the rows specified in the rows array up to insertPosition
   */
  public void moveUpRows(int [] rows, int insertPosition) {
    if (insertPosition < 0) {
      return;
    }
    Object removed [] = new Object [rows.length];

    // Removing from last to first keeps earlier indexes valid. Inserting from last to first at one
    // position keeps the original order. Example: A B C D E, rows {2,3}, position 1 gives A C D B
    // E.
    for (int i=rows.length-1;i>=0;i--) {
      removed[i] = dataVector.elementAt(rows[i]);
      dataVector.removeElementAt(rows[i]);
    }
    for (int i=rows.length-1;i>=0;i--) {
      // Insert at the first row selected, so as to put the selected
      // rows into the correct positions
      dataVector.insertElementAt(removed[i], insertPosition);
    }

    fireTableDataChanged();
  }


  /**
 General move routine
   */
  public void moveRows(int [] rows, int insertPosition) {

    // Same algorithm as moveUpRows(int[], int).
    if (insertPosition < 0) {
      return;
    }

    Object removed [] = new Object [rows.length];

    for (int i=rows.length-1;i>=0;i--) {
      removed[i] = dataVector.elementAt(rows[i]);
      dataVector.removeElementAt(rows[i]);
    }
    for (int i=rows.length-1;i>=0;i--) {
      // Insert at the first row selected, so as to put the selected
      // rows into the correct positions
      dataVector.insertElementAt(removed[i], insertPosition);
    }
    fireTableDataChanged();
  }

  /**
  Move the specified rows to the top of the table
   */
  public void moveToTop(int [] rows) {
    moveUpRows(rows, 0);
  }

  /**
 Move the rows specified in the rows array down by one
   */
  public void moveDownRows(int [] rows) {

    // Expects ascending indexes. The target is one past the last selected row.
    int insertPosition = rows[rows.length-1] + 1;

    moveDownRows (rows, insertPosition);

  }

  /**
 Move the rows specified in the rows array down to insertPosition
   */
  public void moveDownRows(int [] rows, int insertPosition) {
    if (insertPosition >= getRowCount()) {
      return;
    }

    Object removed [] = new Object [rows.length];

    for (int i=0;i<rows.length;i++) {
      // Each earlier removal shifts the later rows up by one, hence the -i.
      removed[i] = dataVector.elementAt(rows[i]-i);
      dataVector.removeElementAt(rows[i]-i);
    }
    for (int i=0;i<rows.length;i++) {
      // Insert at the first row selected, so as to put the selected
      // rows into the correct positions
      dataVector.insertElementAt(removed[i], insertPosition-removed.length+i+1);
    }
    fireTableDataChanged();
  }

  /** clear
   *
   * Clears the resultTable by setting the numRows_ to zero. This
   * has the effect (when combined with fireTableRowsDeleted) of
   * deleting all the rows currently in the table
   */
  public void clear() {
    int nr = numRows_;
    synchronized (this) {
      // Read again inside the lock so the deleted range matches what is actually removed.
      nr = numRows_;

      dataVector.removeAllElements();

      numRows_=0;
      nextEmptyRow_ = numRows_;
      // The next addRows call takes its column metadata afresh.
      tableCleared_ = true;
    }
    this.fireTableRowsDeleted(0, nr - 1);
  }

  public boolean isCellEditable(int row, int col)
  {
  // The JTable never starts editing, so setValueAt is reached only from code.
  return(false);
  }
}
