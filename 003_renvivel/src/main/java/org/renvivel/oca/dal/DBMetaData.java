/*
 * Reads a table's column layout through JDBC DatabaseMetaData into a TableMetaData, then answers
 * lookups against it. getTableMetaData must run first, since its result feeds getColumnMetaData.
 * getColumnMetaData in turn feeds getNullValueForColumn, which builds a typed SQL null expression
 * for a known column, or plain null for an unknown one.
 */
package org.renvivel.oca.dal;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

public class DBMetaData {

	private static Logger logger = Logger.getLogger(DBMetaData.class);
	
	/**
	 * These are the result-set column labels of DatabaseMetaData.getColumns that the row loop
	 * matches by exact name.
	 */
	static final String TABLE_NAME = "TABLE_NAME";
	
	static final String COLUMN_NAME = "COLUMN_NAME";
	
	static final String DATA_TYPE = "DATA_TYPE";
	
	static final String TYPE_NAME = "TYPE_NAME";
	
	public static TableMetaData getTableMetaData(Connection conn, 
                                               String tableName) throws SQLException {

		String thisMethod = "DBMetaData::getTableMetaData(" + tableName + ")";
		logger.trace(thisMethod);
		
		if (tableName == null) {
			throw new IllegalArgumentException(thisMethod + " - tableName must not be null");
		}
		
		if (conn == null) {
			throw new IllegalArgumentException(thisMethod + " - connection must not be null");
		}
		
		DatabaseMetaData dbmd = conn.getMetaData();
		// tableName acts as a JDBC name pattern, and null catalog and schema do not narrow the
		// search. Matching tables from any schema therefore contribute rows, one row per column.
		ResultSet rs = dbmd.getColumns(null, null, tableName, null);
		TableMetaData result = new TableMetaData();
		Vector columns = new Vector();
		try {
		while (rs.next()) {
			ColumnMetaData column = new ColumnMetaData();
			// Each result-set column is matched by its label, and labels other than the four
			// constants are ignored. The table name is rewritten on every row, so the last row's
			// value is the one kept.
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
				if (rs.getMetaData().getColumnName(i).equals(TABLE_NAME)) {
					result.name = rs.getString(i);
				} else if (rs.getMetaData().getColumnName(i).equals(COLUMN_NAME)) {
					column.columnName = rs.getString(i);
				} else if (rs.getMetaData().getColumnName(i).equals(DATA_TYPE)) {
					column.type = rs.getInt(i);
				} else if (rs.getMetaData().getColumnName(i).equals(TYPE_NAME)) {
					column.typeName = rs.getString(i);
				}
			}
			logger.debug("[ColumnName=" + column.columnName + "] [ColumnType=" 
			             + column.typeName + "]");
			columns.add(column);
		}
		} finally {
			rs.close();
		}
		
		// No rows means the table was not found, so null is returned rather than a TableMetaData
		// with no columns.
		if (columns.size() == 0) {
			result = null;
		} else {
			result.columns = (ColumnMetaData[])columns.toArray(new ColumnMetaData[columns.size()]);
		}
		
		logger.debug(thisMethod + " - " + result);
		return result;
	}

	
	public static ColumnMetaData getColumnMetaData(TableMetaData tableMetaData, 
                                                 String columnName) {

		String thisMethod = "DBMetaData::getColumnMetaData(" + columnName + ")";
		logger.trace(thisMethod);
		
		ColumnMetaData result = null;
		
		if (tableMetaData != null) {
 		  ColumnMetaData[] columns = tableMetaData.columns;
		  for (int i = 0; i < columns.length; i++) {
			  // The match is exact and case-sensitive, and the first column with that name wins. A
			  // null tableMetaData or no match leaves the result null.
			  if (columns[i].columnName.equals(columnName)) {
				  result = columns[i];
				  break;
			  }
		  }
		}
		logger.debug(thisMethod + " - " + result);
		return result;
	}
	
	
	public static String getNullValueForColumn(TableMetaData tableMetaData, 
                                             String columnName) {

		String thisMethod = "DBMetaData::getNullValueForColumn(" + columnName + ")";
		logger.trace(thisMethod);
		
		String result = "null";
		ColumnMetaData column = getColumnMetaData(tableMetaData, columnName);
		if (column != null) {
	    String typeName = column.typeName;
	    // For example, a column whose typeName is int yields convert(int, null), while an unknown
	    // column keeps the plain string null.
	    result = "convert(" + typeName + ", null)";
		} 
		logger.debug(thisMethod + " - " + result);
		
		return result;
	}
}
