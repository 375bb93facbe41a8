/*
 * Collects the rows of a JDBC query into a Vector of Object arrays and tracks, per column, the
 * longest string form seen so far. setColumns must run before addRow, since it allocates the width
 * array that addRow indexes into; names and types are set separately, and updateColumnTypes can
 * later overwrite the types of named columns.
 */
package org.renvivel.ohs.dbb.sql;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class DbbSqlQueryResult implements Serializable {

	public boolean debug = false;

	/**
	 * Counts the rows appended by addRow; setColumns does not reset it.
	 */
	private int rowCount_;
	private int colCount_;

	private String[] columnNames_;
	private int[] columnSizes_;
	private Class[] columnTypes_;

	private String[] largeValues;
	
	protected Vector dataVector = new Vector();

	public int getRows() {
		return rowCount_;
	}

	public int getColumns() {
		return colCount_;
	}

	public void setColumns( int newColCount ) {
		colCount_ = newColCount;
		columnSizes_ = new int[colCount_];
		largeValues = new String[colCount_];

		for (int mm=0; mm< colCount_; mm++) {
			columnSizes_[mm] = 0;
		}
	}
	
	public void setColumnNames( String[] columnNames ) {
		columnNames_ = columnNames;
	}
	
	public void setColumnTypes( Class[] columnTypes ) {
		columnTypes_ = columnTypes;
	}

	/**
	 * Expects alternating name and Class entries and walks the pairs from the end, so for [a,
	 * Integer, b, String] it applies b first, then a. With an odd size such as 5 the first element
	 * is skipped, and if a name repeats, the earlier pair is applied last and wins. Names not
	 * found in columnNames_ are ignored.
	 */
	public void updateColumnTypes( Vector nameClassPairs ) {
		
		if( nameClassPairs == null ) {
			return;
		}

		try {
			for (int ii=nameClassPairs.size()-2; ii>=0; ii=ii-2) {
				Class classValue = (Class) nameClassPairs.elementAt(ii+1);
				String columnName = (String) nameClassPairs.elementAt(ii);

				if( columnTypes_ == null ) {
					columnTypes_ = new Class[columnNames_.length];
				}

				for( int jj=0; jj<columnNames_.length; jj++ ) {
					if( columnName.equals( columnNames_[jj] ) ) {
						columnTypes_[jj] = classValue;
						break;
					}
				}
			}
		}
		catch( Exception ex ) {
			// A malformed entry or missing column names ends the loop here, and the types already
			// set stay in place.
			ex.printStackTrace();
		}
	}

	public String[] getColumnNames() {
		return columnNames_;
	}

	public int[] getColumnSizes() {
		return columnSizes_;
	}

	public Class[] getColumnTypes() {
		return columnTypes_;
	}

	public Vector getDataVector() {
		return dataVector;
	}
	
	public String[] getLongValues() {
		return largeValues;
	}
	
	public void addRow( ResultSet rs ) throws SQLException {
		Object[] myDatumRow = new Object[colCount_];

		Object columnValue;
		for( int colCounter=1; colCounter<=colCount_; colCounter++ ) {

			// JDBC columns are 1-based, so column k is stored in slot k-1.
			columnValue = rs.getObject(colCounter);

			if( debug ) {
				System.out.println( "CLASS DbbSqlQueryResult - addRow: rs.getString(" + 
									colCounter + ") = " + rs.getString(colCounter));
			}

			myDatumRow[colCounter-1] = columnValue;

			// Determine if the stored length of the columnSize_ is less
			// than the length of columnValue, then set columnSize_
			if ( columnValue != null  ) {
				int columnValueLength = columnValue.toString().length();
				if ( columnValueLength > columnSizes_[colCounter-1] ) {
					columnSizes_[colCounter-1] =  columnValueLength;
					if( debug ) {
						System.out.println( "%%% Setting Column: "+"<"+(colCounter-1)+">"+" " +"Size: "+"<"+columnSizes_[colCounter-1]+ ">");
					}
				}
			}
		}

		dataVector.addElement( myDatumRow );	
		rowCount_++;
	}
}
