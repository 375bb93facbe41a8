/*
 * Holds a column's name, JDBC type code and type name, set directly by code in the same package;
 * toString prints all three.
 */
package org.renvivel.oca.dal;

/**
 * Metadata of one database column, as reported by the JDBC driver.
 */
public class ColumnMetaData {

	String columnName;
	int type;
	String typeName;

	public String toString() {
		return "[ColumnName=" + this.columnName + "] [Type=" + this.type
		       + "] [TypeName=" + this.typeName + "]";
	}
}
