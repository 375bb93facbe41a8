/*
 * Holds a table's name and its columns as filled by DBMetaData, and prints one line per column.
 */
package org.renvivel.oca.dal;

public class TableMetaData {

	String name;
	ColumnMetaData[] columns;
	
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("[TableName=" + this.name + "]\n");
		for (int i = 0; i < columns.length; i++) {
			buf.append(columns[i].toString() + "\n");
		}
		return buf.toString();
	}
}
