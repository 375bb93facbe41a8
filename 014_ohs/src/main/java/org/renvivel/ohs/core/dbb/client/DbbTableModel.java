/*
 * Keeps query-result rows as Object[] arrays in a Vector, with column names, display sizes and
 * classes held in three parallel arrays indexed by column. numRows_ and numColumns_ are kept apart
 * from the vector and bound every read and write. updateModel replaces everything from a
 * DbbSqlQueryResult, while addRows appends to it and takes column metadata only on the first call
 * after clear(). The column methods rebuild each row and all three metadata arrays in step. Most
 * changes happen under the instance lock, and table events are fired after the lock is released.
 */
package org.renvivel.ohs.core.dbb.client;

import java.util.Arrays;
import java.util.Vector;

import javax.swing.event.TableModelEvent;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.sql.DbbSqlQueryResult;

/**
 * Dynamic table model.
 */
public class DbbTableModel extends AbstractDbbTableModel {

	private static final long serialVersionUID = 1L;

	public boolean debug = false;


	// Log
	private static Logger stdlog_ = Logger.getLogger(DbbTableModel.class);
	
	/**
	 * Minimum row count reported by getRowCount. Rows between numRows_ and this value read as ""
	 * through getValueAt. It is static and not final, so one value is shared by every instance; at
	 * 0 no padding happens.
	 */
	protected static int START_NUM_ROWS = 0;
	/**
	 * These counts, not the vector size, bound getValueAt, setValueAt and the column rebuild
	 * loops, so they must match the rows and metadata arrays.
	 */
	protected int numColumns_ = 0;
	protected int numRows_ = 0;
	/**
	 * Set equal to numRows_ by updateModel, addRows and clear.
	 */
	protected int nextEmptyRow_ = 0;
	/**
	 * Each element is one row, an Object[] expected to hold numColumns_ entries.
	 */
	protected Vector<Object> dataVector = null;
	protected String[] columnIdentifiers = null;
	protected Class<?>[] columnClasses = null;
	protected int[] columnSizes = null;

	/**
	 * True at construction and after clear(). While it is true, addRows copies column metadata
	 * from its result.
	 */
	protected boolean tableCleared_ = true;

	/**
	 * Metadata arrays stay null until updateModel or the first addRows.
	 */
	public DbbTableModel() {
		super();
		numRows_ = 0;
		numColumns_ = 0;
		dataVector = new Vector<Object>();
	}

	public Vector<Object> getDataVector() {
		return this.dataVector;
	}

	/**
	 * Only the vector is replaced. numRows_ and numColumns_ keep their values, so reads only reach
	 * rows below the old numRows_.
	 */
	public void setDataVector(Vector<Object> dataVec) {
		this.dataVector = dataVec;
		fireTableDataChanged();
	}

	/**
	 * Out-of-range indexes yield "" instead of throwing.
	 */
	public String getColumnName(int column) {
		String result = "";
		if (column < numColumns_ && column >= 0) {
			result = columnIdentifiers[column];
		}
		return result;

	}

	/**
	 * Gives 0 for indexes at or past numColumns_. Sizes are the longest text length seen when a
	 * column is built by the add, recalc and set methods.
	 */
	public int getColumnSize(int column) {
		int result = 0;

		if (column < numColumns_) {
			result = columnSizes[column];

		}
		return result;
	}

	public synchronized int getColumnCount() {
		return numColumns_;
	}

	public synchronized int getRowCount() {
		int result = numRows_;
		if (numRows_ < START_NUM_ROWS) {
			result = START_NUM_ROWS;
		}
		return result;
	}

	/**
	 * Strings are trimmed on the way out, so "ab  " is returned as "ab". Out-of-range indexes, or
	 * a row array that is too short, leave the result as "". Exceptions are swallowed and logged
	 * only when debug is on.
	 */
	public synchronized Object getValueAt(int row, int column) {
		Object result = "";

		try {
			if (row < numRows_ && column < numColumns_) {
				Object[] row_array = (Object[]) dataVector.elementAt(row);
				result = row_array[column];
				if (result instanceof String) {
					result = ((String) result).trim();
				}
			}

		} catch (Exception e) {
			if (debug) {
				stdlog_.debug("ERROR when getting element (" + row + ","
						+ column + ")");
			}
		}

		return result;

	}

	/**
	 * newIndexes[i] is the old index of the row that ends up at i. With rows A,B,C and {2,0,1} the
	 * result is C,A,B. The shallow clone is needed because reading from dataVector while
	 * overwriting it would pick up rows that were already moved. Rows past newIndexes.length stay
	 * put, and no event is fired.
	 */
	public void reorderContents(int[] newIndexes) {
		@SuppressWarnings("unchecked")
		Vector<Object> oldDataVector = (Vector<Object>) dataVector.clone();
		for (int i = 0; i < newIndexes.length; i++) {
			dataVector.set(i, oldDataVector.get(newIndexes[i]));
		}
	}

	/**
	 * The row array is changed in place. The event is fired after the lock is released, even when
	 * the write was skipped or failed.
	 */
	public void setValueAt(Object obj, int row, int column) {
		stdlog_.debug("DbbTableModel: Set element (" + row + ","
				+ column + ")");
		synchronized (this) {
			try {

				if (row < numRows_ && column < numColumns_) {

					Object[] row_array = (Object[]) dataVector
							.elementAt(row);
					row_array[column] = obj;
					dataVector.setElementAt(row_array, row);

				}

			} catch (Exception e) {
				stdlog_.warn("ERROR when setting element (" + row + ","
						+ column + ")", e);
			}
		}
		fireTableChanged(new TableModelEvent(this, row, row, column));
	}

	public boolean isCellEditable(int row, int col) {
		return false;
	}

	public Class<?> getColumnClass(int columnIndex) {
		if (columnIndex < numColumns_) {
			return columnClasses[columnIndex];
		}

		return java.lang.Object.class;
	}

	/**
	 * Takes counts, the row vector and all metadata straight from the result, then fires a
	 * structure change because the column set may differ. tableCleared_ is not changed.
	 */
	public void updateModel(DbbSqlQueryResult result) {

		synchronized (this) {
			numRows_ = result.getRows();
			numColumns_ = result.getColumns();

			if (debug) {
				stdlog_.debug("Rows: " + numRows_ + " Cols: "
						+ numColumns_);
			}

			dataVector = result.getDataVector();
			columnIdentifiers = result.getColumnNames();
			columnSizes = result.getColumnSizes();
			columnClasses = result.getColumnTypes();

			nextEmptyRow_ = numRows_;

		}
		fireTableStructureChanged();
	}

	// Add a column into the table model
	public void addColumn(String col_name, Object[] items, Class<?> col_class) {
		synchronized (this) {
			int col_width = 0;
			for (int i = 0; i < numRows_; i++) {
				Object[] new_row = new Object[numColumns_ + 1];

				Object[] c_row = (Object[]) dataVector.elementAt(i);
				for (int k = 0; k < numColumns_; k++) {
					new_row[k] = c_row[k];
				}

				if (i < items.length) {
					if (items[i] != null) {
						new_row[numColumns_] = (items[i]);
						int w = items[i].toString().length();
						if (w > col_width) {
							col_width = w;
						}

					} else {
						new_row[numColumns_] = "";
					}

				} else {
					new_row[numColumns_] = "";
				}
				dataVector.setElementAt(new_row, i);

			}

			// numColumns_ is raised only at the end, because up to here it serves as the index of
			// the new column.
			Class<?>[] new_classes = new Class[numColumns_ + 1];
			int[] new_sizes = new int[numColumns_ + 1];
			String[] new_names = new String[numColumns_ + 1];
			for (int k = 0; k < numColumns_; k++) {

				new_classes[k] = columnClasses[k];
				new_sizes[k] = columnSizes[k];
				new_names[k] = columnIdentifiers[k];
			}
			// Adding new column
			new_classes[numColumns_] = col_class;
			new_sizes[numColumns_] = col_width;
			new_names[numColumns_] = col_name;

			columnClasses = new_classes;
			columnSizes = new_sizes;
			columnIdentifiers = new_names;
			numColumns_++;
		}
		fireTableDataChanged();
		fireTableStructureChanged();
	}

	// Add Element at position "pos" in the Object array
	protected synchronized Object[] insertElement(Object[] in_array,
			Object new_item, int pos) {
		int len = 0;
		if (in_array != null)
			len = in_array.length;
		Object[] out_array = new Object[len + 1];
		// copy first part of the array to the output
		for (int i = 0; i < pos; i++) {
			out_array[i] = in_array[i];
		}
		// shift the last part - from pos to end
		for (int i = len - 1; i >= pos; i--) {
			out_array[i + 1] = in_array[i];
		}

		// insert new element
		out_array[pos] = new_item;
		if (debug) {
			stdlog_.debug("Inserting element in the array "
					+ in_array);

			for (int k = 0; k < len + 1; k++) {
				stdlog_.debug(k + ": " + out_array[k]);
			}
		}

		return out_array;

	}
	
	// Add Element at position "pos" in the Object array after deleting the element at removeOldPos
	protected synchronized Object[] recalcElement(Object[] in_array,
			Object new_item, int pos, int removeOldPos) {
		int len = 0;
		if (in_array != null)
			len = in_array.length;
		
		Object[] in_del_array = new Object[len-1];
		int j=0;
		for (int i = 0; i < in_array.length; i++) {
			if(i!=removeOldPos){
				in_del_array[j]=in_array[i];
				j++;
			}
		}
		
		in_array=in_del_array;
		len = in_array.length;
		
		Object[] out_array = new Object[len + 1];
		// copy first part of the array to the output
		for (int i = 0; i < pos; i++) {
			out_array[i] = in_array[i];
		}
		// shift the last part - from pos to end
		for (int i = len - 1; i >= pos; i--) {
			out_array[i + 1] = in_array[i];
		}
	

		// insert new element
		out_array[pos] = new_item;
		if (debug) {
			stdlog_.debug("Inserting element in the array "
					+ in_array);

			for (int k = 0; k < len + 1; k++) {
				stdlog_.debug(k + ": " + out_array[k]);
			}
		}

		return out_array;

	}

	// Add Element at position "pos" in the INT array
	protected synchronized int[] insertIntElement(int[] in_array,
			int new_item, int pos) {
		int len = 0;
		if (in_array != null)
			len = in_array.length;
		int[] out_array = new int[len + 1];
		// copy first part of the array to the output
		for (int i = 0; i < pos; i++) {
			out_array[i] = in_array[i];
		}
		// shift the last part - from pos to end
		for (int i = len - 1; i >= pos; i--) {
			out_array[i + 1] = in_array[i];
		}

		// insert new element
		out_array[pos] = new_item;
		if (debug) {
			stdlog_.debug("Inserting element in the INT array "
					+ in_array);

			for (int k = 0; k < len + 1; k++) {
				stdlog_.debug(k + ": " + out_array[k]);
			}
		}

		return out_array;

	}

	// Add a column into the table model at the specified position
	public void addColumn(String col_name, Object[] items,
			Class<?> col_class, int pos) {
		synchronized (this) {
			int col_width = 0;
			// Raised first, so the copy loops below run over the new column count.
			numColumns_++;

			Vector<Object> new_data = new Vector<Object>();
			if (debug) 
				stdlog_.debug("Inserting element in the DATA array");
			// Rows are built into a new vector that replaces dataVector only after all metadata is
			// rebuilt.
			for (int i = 0; i < numRows_; i++) {

				Object[] c_row = (Object[]) dataVector.elementAt(i);
				Object new_item;
				if (i < items.length) {
					if (items[i] != null) {
						new_item = items[i];
						int w = items[i].toString().length();
						if (w > col_width) {
							col_width = w;
						}

					} else {
						new_item = new String("");
					}

				} else {
					new_item = new String("");
				}
				Object[] new_row = insertElement(c_row, new_item,
						pos);
				new_data.addElement(new_row);
			}

			if (debug) 
				stdlog_.debug("Inserting element in the columnIdentifiers array");
			Object[] new_names = insertElement(columnIdentifiers, col_name,
					pos);
			// insertElement returns Object[], so the result is copied into a String[] of the new
			// width. The sizes and classes below are copied the same way.
			columnIdentifiers = new String[numColumns_];
			for (int i = 0; i < numColumns_; i++) {
				columnIdentifiers[i] = (String) new_names[i];
			}

			if (debug) 
				stdlog_.debug("Inserting element in the columnSizes array");
			int[] new_sizes = insertIntElement(columnSizes, col_width, pos);
			columnSizes = new int[numColumns_];
			for (int i = 0; i < numColumns_; i++) {
				columnSizes[i] = new_sizes[i];
			}

			if (debug) 
				stdlog_.debug("Inserting element in the columnClasses array");
			Object[] new_classes = insertElement(columnClasses, col_class, pos);
			columnClasses = new Class[numColumns_];
			for (int i = 0; i < numColumns_; i++) {
				columnClasses[i] = (Class<?>) new_classes[i];
			}

			dataVector = new_data;
		}
		fireTableDataChanged();
		fireTableStructureChanged();
	}
	
	// Replace the column named oldColName by a new column at the specified position
	public void recalcColumn(String col_name, Object[] items,
			Class<?> col_class, int pos, String oldColName) {
		synchronized (this) {
			int col_width = 0;

			Vector<Object> new_data = new Vector<Object>();
			int oldPos=getColumnId(oldColName);
			if (debug) 
				stdlog_.debug("Inserting element in the DATA array");
			for (int i = 0; i < numRows_; i++) {

				Object[] c_row = (Object[]) dataVector.elementAt(i);
				Object new_item;
				if (i < items.length) {
					if (items[i] != null) {
						new_item = items[i];
						int w = items[i].toString().length();
						if (w > col_width) {
							col_width = w;
						}

					} else {
						new_item = new String("");
					}

				} else {
					new_item = new String("");
				}
				Object[] new_row = recalcElement(c_row, new_item,
						pos, oldPos);
				
				new_data.addElement(new_row);
				
			}

			if (debug) 
				stdlog_.debug(" element in the columnIdentifiers array");
			
			//removing old column
			String[] colName_array=new String[columnIdentifiers.length-1];
			int[] columnSizesNew=new int[columnSizes.length-1];
			Class<?>[] colName_classes=new Class[columnSizes.length-1];
			int j=0;
			for (int i = 0; i < columnIdentifiers.length; i++) {
				if(i!=oldPos){
					colName_array[j]=columnIdentifiers[i];
					colName_classes[j]=columnClasses[i];
					columnSizesNew[j]=columnSizes[i];
					j++;
				}
			}
		
			columnIdentifiers=colName_array;
			columnSizes=columnSizesNew;
			columnClasses=colName_classes;

			//add new column
			Object[] new_names = insertElement(columnIdentifiers, col_name,
					pos);
			columnIdentifiers = new String[new_names.length];
			// Set from the rebuilt name array, so it is one less than before plus one more, which
			// is the same count when the old column was found.
			numColumns_ = new_names.length;
			
			for (int i = 0; i < new_names.length; i++) {
				columnIdentifiers[i] = (String) new_names[i];
			}

			if (debug) 
				stdlog_.debug("Inserting element in the columnSizes array");
			int[] new_sizes = insertIntElement(columnSizes, col_width, pos);
			columnSizes = new int[numColumns_];
			for (int i = 0; i < numColumns_; i++) {
				columnSizes[i] = new_sizes[i];
			}

			if (debug) 
				stdlog_.debug("Inserting element in the columnClasses array");
	 
			Object[] new_classes = insertElement(columnClasses, col_class, pos);
			columnClasses = new Class[numColumns_];
			for (int i = 0; i < numColumns_; i++) {
				columnClasses[i] = (Class<?>) new_classes[i];
			}

			dataVector = new_data;
		}
		fireTableDataChanged();
		fireTableStructureChanged();
	}
	
	/**
	 * Exact, case-sensitive match giving the first index found. It returns -1 when no name matches
	 * or no metadata has been loaded yet.
	 */
	public int getColumnId(String oldColName) {
		if(columnIdentifiers!=null){
		for (int i = 0; i < columnIdentifiers.length; i++) {
			if(  oldColName.equals(columnIdentifiers[i]))
					return i;
				
		}}
		return -1;
	}

	// re-set column at the position
	public void setColumn(String col_name, Object[] items,
			Class<?> col_class, int pos) {
		synchronized (this) {
			int col_width = 0;

			Vector<Object> new_data = new Vector<Object>();
			if (debug) 
				stdlog_.debug("Setting element in the DATA array");
			for (int i = 0; i < numRows_; i++) {
				Object[] c_row = (Object[]) dataVector.elementAt(i);
				Object new_item;
				if (i < items.length) {

					if (items[i] != null) {
						new_item = items[i];
						int w = items[i].toString().length();
						if (w > col_width) {
							col_width = w;
						}
					} else {
						new_item = new String("");
					}

				} else {
					new_item = new String("");
				}
				c_row[pos] = new_item;
				new_data.addElement(c_row);
			}

			if (debug) 
				stdlog_.debug("Setting element in the columnIdentifiers array");
			columnIdentifiers[pos] = col_name;

			if (debug) 
				stdlog_.debug("Setting element in the columnSizes array");
			columnSizes[pos] = col_width;

			if (debug) 
				stdlog_.debug("Setting element in the columnClasses array");
			columnClasses[pos] = col_class;

			dataVector = new_data;
		}
		fireTableDataChanged();
		fireTableStructureChanged();
	}

	/**
	 * Appends the result's rows. Column metadata is taken from the result only while tableCleared_
	 * is set, so later results are assumed to have the same columns. An empty result fires an
	 * insert range whose last index is below its first.
	 */
	public void addRows(DbbSqlQueryResult result) {
		int old_num = numRows_;
		synchronized (this) {
			if (tableCleared_) {
				numColumns_ = result.getColumns();
				columnIdentifiers = result.getColumnNames();
				columnSizes = result.getColumnSizes();
				columnClasses = result.getColumnTypes();
				tableCleared_ = false;
			}

			Vector<Object> new_rows = result.getDataVector();

			int len = new_rows.size();

			for (int i = 0; i < len; i++) {
				dataVector.addElement(new_rows.elementAt(i));
			}

			numRows_ = dataVector.size();
			nextEmptyRow_ = numRows_;
		}
		fireTableRowsInserted(old_num, numRows_ - 1);
	}

	/**
	 * The row length must equal numColumns_ and pos must be below numRows_, so this cannot append
	 * at the end. A rejected row is only logged.
	 */
	public void insertRow(Object[] new_row, int pos) {
		if (new_row != null && new_row.length == numColumns_ && pos < numRows_) {
			dataVector.insertElementAt(new_row, pos);
			numRows_++;
			fireTableRowsInserted(pos, pos);
		} else {
			stdlog_.debug("DbbTableModel insertRow failed");
		}
	}

	public void removeRows(int[] rows) {
		synchronized (this) {
			// Sorts the caller's array in place. Removing from the highest index down keeps the
			// lower indexes valid: with {1,3}, row 3 goes first and then row 1.
			Arrays.sort(rows);
			for (int i = rows.length - 1; i >= 0; i--) {
				dataVector.removeElementAt(rows[i]);
				numRows_--;
			}
		}
		for (int i = rows.length - 1; i >= 0; i--) {
			fireTableRowsDeleted(rows[i], rows[i]);
		}

	}

	/**
	 * Rows are expected in ascending order. They move to just above the first one, so {2,3} go to
	 * index 1.
	 */
	public void moveUpRows(int[] rows) {
		int insertPosition = rows[0] - 1; // previous line. Keep internal lines
											// order.
		moveUpRows(rows, insertPosition);
	}

	/**
	 * Removes from the last row up so that earlier indexes stay valid. It then inserts each
	 * removed row at the same position in reverse order, which keeps their relative order. For
	 * A,B,C,D with {2,3} and position 1, the steps give A,B, then A,D,B, then A,C,D,B. A negative
	 * position, such as when row 0 is selected, leaves everything unchanged.
	 */
	public void moveUpRows(int[] rows, int insertPosition) {
		if (insertPosition < 0)
			return;
		Object[] removed = new Object[rows.length];
		for (int i = rows.length - 1; i >= 0; i--) {
			removed[i] = dataVector.elementAt(rows[i]);
			dataVector.removeElementAt(rows[i]);
		}
		for (int i = rows.length - 1; i >= 0; i--) {
			dataVector.insertElementAt(removed[i], insertPosition);
		}

		fireTableDataChanged();

	}

	/**
	 * Same steps as moveUpRows(rows, insertPosition). The position is taken as an index in the
	 * list after the rows are removed.
	 */
	public void moveRows(int[] rows, int insertPosition) {
		if (insertPosition < 0)
			return;
		Object[] removed = new Object[rows.length];
		for (int i = rows.length - 1; i >= 0; i--) {
			removed[i] = dataVector.elementAt(rows[i]);
			dataVector.removeElementAt(rows[i]);
		}
		for (int i = rows.length - 1; i >= 0; i--) {
			dataVector.insertElementAt(removed[i], insertPosition);
		}

		fireTableDataChanged();

	}

	public void moveToTop(int[] rows) {
		moveUpRows(rows, 0);

	}

	/**
	 * Rows are expected in ascending order, and the target is one past the last one, so {1,2} give
	 * 3.
	 */
	public void moveDownRows(int[] rows) {
		int insertPosition = rows[rows.length - 1] + 1; // next line. Keep
														// internal lines
														// order.
		moveDownRows(rows, insertPosition);
	}

	/**
	 * Removal goes in ascending order at rows[i]-i, because each earlier removal shifts later rows
	 * up by one. Reinsertion at insertPosition-length+i+1 turns the original index into one after
	 * removal. For A,B,C,D with {1,2} and 3, the steps give A,D, then A,D,B, then A,D,B,C.
	 */
	public void moveDownRows(int[] rows, int insertPosition) {
		if (insertPosition >= getRowCount())
			return;
		Object[] removed = new Object[rows.length];
		for (int i = 0; i < rows.length; i++) {
			removed[i] = dataVector.elementAt(rows[i] - i);
			dataVector.removeElementAt(rows[i] - i);
		}
		for (int i = 0; i < rows.length; i++) {
			dataVector.insertElementAt(removed[i], insertPosition
					- removed.length + i + 1);
		}

		fireTableDataChanged();

	}

	/**
	 * Column metadata and numColumns_ are kept. Setting tableCleared_ lets the next addRows
	 * replace them.
	 */
	public void clear() {
		synchronized (this) {
			dataVector.removeAllElements();
			numRows_ = 0;
			nextEmptyRow_ = numRows_;
			tableCleared_ = true;
		}
		fireTableDataChanged();
	}

}
