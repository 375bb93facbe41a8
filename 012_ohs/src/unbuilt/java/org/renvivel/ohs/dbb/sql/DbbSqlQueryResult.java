package org.renvivel.ohs.dbb.sql;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 *  Stores the <em>rows</em> of a table resulting from the application of a query,
 *  together with the <em>column names</em>, <em>types</em> and <em>sizes</em>.
 */
public class DbbSqlQueryResult implements Serializable{

  /**
    * the variable to set or reset the debug mode.
    */
   public boolean debug = false;

   private int rowCount_;
   private int colCount_;

   private String       columnNames_[];

            // longest value length seen per column
   private int   columnSizes_[];

   private Class        columnTypes_[];

   private String       largeValues[];

           // data container
   protected     Vector       dataVector = new Vector();

   /**
    * Returns the number of rows in this result set.
    */
   public int getRows() { return rowCount_; }

   /**
    *  Get the number of columns in this result set.
    */
   public int getColumns() { return colCount_; }

   /**
    * Sets the number of columns in this result set.
    */
   public void setColumns(int count) {
     colCount_ = count;
     columnSizes_ = new int[count];
     largeValues = new String[count];
     for (int i=0; i<count; i++) {
        columnSizes_[i] = 0;
     }
   }

   /**
    * sets the column names in this result set.
    */
   public void setColumnNames(String names[]) {
     columnNames_ = names;
   }

   /**
    * sets the types of data in this result set.
    */
   public void setColumnTypes(Class types[]) {
     columnTypes_ = types;
   }


    /**
     * Updates the column types from a vector of (column name, class) pairs.
     */
    public void updateColumnTypes(Vector classes) {
    if (classes == null) return;
    try {
        int size = classes.size();
        for (int i = size-2; i>=0; i-=2) {
            Class classB = (Class)classes.elementAt(i+1);
            String className = (String)classes.elementAt(i);
            if (columnTypes_ == null)
                columnTypes_ = new Class[columnNames_.length];

            for (int col = 0; col<columnNames_.length; col++) {
                if (className.equals(columnNames_[col])) {
                    columnTypes_[col] = classB;
                    break;
                }
            }
        }
    } catch (Exception exc) { exc.printStackTrace(); }
    }

   /**
    * Returns the column names of this result set.
    */
   public String[] getColumnNames() { return columnNames_; }

   /**
    * Returns the column sizes of this result set.
    */
   public int[] getColumnSizes() { return columnSizes_; }

   /**
    * Returns the column types of this result set.
    */
   public Class[] getColumnTypes() { return columnTypes_; }

   /**
    * Returns a Vector that represents the element in
    * this result set stored by rows.
    */
   public Vector getDataVector() { return dataVector; }

   /**
    * Returns the array of large values.
    */
   public String[] getLongValues() { return largeValues; }

   public void addRow(ResultSet rs) throws SQLException {

      int numDim = colCount_;
      Object tempRow[] = new Object[numDim];

      int maxSize = 0;
      Object zap;

      for (int i=1; i<=numDim; i++) {
         zap = rs.getObject(i);
         tempRow[i-1] = zap;

         // column size.
         if (zap != null) {
            int colSize = zap.toString().length();
            if (colSize > columnSizes_[i-1]) {
               columnSizes_[i-1] = colSize;
               if (debug) System.out.println("%%% Setting Column: <" + (i-1)
                                           + "> Size: <" + colSize + ">");
            }
         }
      }
      dataVector.addElement(tempRow);
      rowCount_ ++;
   }


}
