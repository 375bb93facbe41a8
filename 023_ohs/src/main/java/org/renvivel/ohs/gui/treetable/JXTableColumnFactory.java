package org.renvivel.ohs.gui.treetable;

import java.util.ArrayList;
import java.util.List;

/**
 * Ordered list of column definitions; the list index is the table column index.
 */
public class JXTableColumnFactory {
	
	private List<JXTableColumnInfo> columns = new ArrayList<JXTableColumnInfo>();

	/**
	 * Get the column information for a specified column index.
	 * 
	 * @param index
	 * @return the column information
	 */
	public JXTableColumnInfo getColumn(int index) {

		// Throws IndexOutOfBoundsException for an index outside the list.
		return this.columns.get(index);
	}

	/**
	 * Get the columns
	 * 
	 * @return the columns
	 */
	public List<JXTableColumnInfo> getColumns() {
		// Returns the live list, so changes to it change the table columns.
		return columns;
	}

	/**
	 * Set the columns
	 * 
	 * @param columns
	 *            the columns to set
	 */
	public void setColumns(List<JXTableColumnInfo> columns) {
		this.columns = columns;
	}
}
