/*
 * Collects query rows from a JDBC ResultSet, along with column names, types and the widest trimmed
 * text length seen in each column. setColumns must be called before addRow, because it fixes the
 * column count and allocates the size array that addRow updates. Each added row is stored as an
 * Object array in dataVector. Column types can be set as a whole or patched by name through
 * updateColumnTypes.
 */
package org.renvivel.ohs.core.dbb.sql;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Contains the results of a query (Vector of Objects in the dataVector Vector)
 */
public class DbbSqlQueryResult implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String rcsid = "$Id: DbbSqlQueryResult.java 152184 2013-10-28 17:51:38Z jdoe $";
    
    private static Logger stdlog_ = Logger.getLogger(DbbSqlQueryResult.class);

    private int rowCount_ = 0;
    private int colCount_ = 0;
    private String[] columnNames_ = {};
    private int[] columnSizes_;
    private Class<?>[] columnTypes_;
    private String[] largeValues;

    protected Vector<Object> dataVector = null;

    /**The constructor sets up the data Vector
     */
    public DbbSqlQueryResult() {
        dataVector = new Vector<Object>();
    }

    /**Returns the number of rows in the query result */
    public int getRows() {
        return rowCount_;
    }

    /**Returns the number of columns in the query result*/
    public int getColumns() {
        return colCount_;
    }

    /**Sets the number of columns (colCount_) in the query result and allocates the sizes array*/
    public void setColumns(int n) {
        // Replaces the sizes and largeValues arrays, so calling it after rows were added discards
        // the recorded widths.
        colCount_ = n;
        columnSizes_ = new int[n];
        largeValues = new String[n];
        for (int i = 0; i < n; i++) {
            columnSizes_[i] = 0;
        }
    }

    /**Sets the column names*/
    public void setColumnNames(String[] names) {
        columnNames_ = names;
        if (names == null) {
            names = new String[0];
        }
    }

    /** Sets the column types (used by the display) */
    public void setColumnTypes(Class<?>[] types) {
        columnTypes_ = types;
    }

    /**Updates the column types*/
    public void updateColumnTypes(Vector<Serializable> name_class_list) {
      try {
         if (name_class_list==null) { 
           return ;
         }
         // The list holds alternating name and Class entries and is walked pair by pair from the
         // end. For example, [a, String, b, Integer] handles b first, then a. If a name appears
         // twice, the earlier pair is applied last and wins.
         for (int i = (name_class_list.size() - 2); i >= 0; i -= 2) {
           Class<?> c = (Class<?>)name_class_list.elementAt(i + 1);
           String name = (String)name_class_list.elementAt(i);

           // Special case: updates the column types
           if (columnTypes_ == null) {
             // The types array is allocated lazily with one slot per column name. With the default
             // empty names it has length zero, so nothing matches.
             columnTypes_ = new Class[columnNames_.length];
           }
           for (int k=0; k<columnNames_.length; ++k){
             if  (name.equals( columnNames_[k])) {
        	   columnTypes_[k] = c;
        	   break;	
             }
           }
        }
      }
      catch (Exception e){
        // A failure such as a wrongly typed element is logged and stops the remaining updates,
        // while types already assigned are kept.
        stdlog_.warn("", e);
      }
    }

    public String [] getColumnNames() {
        return columnNames_;
    }

    public int [] getColumnSizes() {
        return columnSizes_;
    }

    public Class<?>[] getColumnTypes() {
        return columnTypes_;
    }

    public Vector<Object> getDataVector() {
        return dataVector;
    }

    public String[] getLongValues() {
        return largeValues;
    }

    public void addRow(ResultSet rs)
      throws SQLException {
        Object obj;
        Object row_array[] = new Object[colCount_];
        int col_index = 0;

        // JDBC numbers columns from 1, so column i is stored at index i-1. The ResultSet must
        // already be positioned on a row.
        for (int i = 1; i <= colCount_; ++i) {
            obj = rs.getObject(i);
            
            col_index = i-1;
            row_array[col_index] = obj;

            // Nulls are stored but never widen a column. Otherwise the trimmed text length can
            // raise the maximum; for example, "  abc " counts as 3.
            if (obj != null) {
                String current_str = obj.toString().trim();
                int current_len = current_str.length();
                if (current_len > columnSizes_[col_index]) {
                    current_len = current_str.length();
                    columnSizes_[col_index] = current_len;
                }
            }
        }
        dataVector.addElement(row_array);
        rowCount_++;
    }
}
