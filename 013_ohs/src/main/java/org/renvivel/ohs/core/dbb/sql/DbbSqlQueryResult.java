package org.renvivel.ohs.core.dbb.sql;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * This class holds the result of the execution of a SELECT
 * statement.
 * <br>
 * Each record is saved as one element in the vector, stored
 * as Object []. The type of each field in the Object [] array is
 * the class returned by the JDBC ResultSet for the column.
 */
public class DbbSqlQueryResult implements Serializable
{
    /** class identifier.
     */
    public final static String rcsid = "$Id: DbbSqlQueryResult.java,v 1.3 2004/12/06 11:46:55 jdoe Exp $";
    
    private static Logger stdlog_ =
      Logger.getLogger(DbbSqlQueryResult.class);
    
    /** row counter.
     */
    private int rowCount_ = 0;
    
    /** col counter.
     */
    private int colCount_ = 0;
    
    /** column names.
     */
    private String[] columnNames_;
    
    /** maximum size in chars of each column.
     */
    private int[] columnSizes_;
    
    /** java classes equivalent to sql types.
     */
    private Class[] columnTypes_;
    
    /** Large values 
     */
    private String[] largeValues;
    
    
    /** result set, stored as vector of Object [] arrays.
     */
    protected Vector dataVector = null;
    
    
    /** creates an empty DbbSqlQueryResult.
     */
    public DbbSqlQueryResult()
    {
        dataVector = new Vector();
    }
    
    
    /** returns the number of rows in the result set.
     *
     * @return int number of rows.
     */
    public int getRows()
    {
        return rowCount_;
    }
    
    
    
    /** returns the number of columns in the result set.
     *
     * @return int number of columns.
     */
    public int getColumns()
    {
        return colCount_;
    }
    
    
    
    /** sets the number of columns and allocates the column sizes
     * and large values arrays accordingly.
     *
     * @param n number of columns.
     */
    public void setColumns(int n)
    {
        colCount_ = n;
        // Must be called before addRow, which sizes each row and indexes columnSizes_ by
        // colCount_. Calling it again resets all sizes to 0.
        columnSizes_ = new int[n];
        largeValues = new String[n];
        for(int i = 0; i< n; i++)
            columnSizes_[i] = 0;
    }
    
    
    
    /** sets the column names as array of String.
     *
     * @param names the column names.
     */
    public void setColumnNames(String[] names)
    {
        columnNames_ = names;
    }
    
    
    
    /** sets the column java types as array of Class.
     *
     * @param types the column java types.
     */
    public void setColumnTypes(Class[] types)
    {
        columnTypes_ = types;
    }
    
    /** update the column java types as array of Class.
     *
     * Checks name vs class vector and update columnTypes as well.
     *
     * @param name_class_list the column names and the associated new column types 
     * (names as Strings, types as Classes).
     */
    public void updateColumnTypes(Vector name_class_list)
    {
        if(name_class_list == null || name_class_list.size() < 1)   return;

        int i, k;
        try{
            String name;
            Class c;
            // The list alternates name, class. Pairs are read from the end, two at a time. For
            // example, ["ID", Integer.class, "NAME", String.class] visits i=2, then i=0.
            for(i=name_class_list.size()-2; i >= 0; i-=2)
            {
                
                c = (java.lang.Class) name_class_list.elementAt(i+1);
                name = (String) name_class_list.elementAt(i);

                // Needs setColumnNames first. Any failure, such as a null name array or a wrong
                // element type, is logged and ends the update early.
                if(columnTypes_ == null)    columnTypes_ = new Class[columnNames_.length];

                // Only the first column with a matching name is changed. Names that match no
                // column are ignored.
                for(k = 0; k < columnNames_.length; k++)
                {
                    if(name.equals(columnNames_[k]))
                    {
                        columnTypes_[k] = c;
                        break;
                    }
                }

            }
        }catch(Exception e)
        {
          stdlog_.warn("", e);
        }
    }
    
    
    
    /** get the column names as array of String.
     *
     * @return String [] the column names.
     */
    public String[] getColumnNames()
    {
        return columnNames_;
    }
    
    
    
    /** get the column max sizes as array of int.
     *
     * @return int [] the column max sizes.
     */
    public int[] getColumnSizes()
    {
        return columnSizes_;
    }
    
    
    
    /** get the column java types as array of class
     *
     * @return Class [] the column java types.
     */
    public Class[] getColumnTypes()
    {
        return columnTypes_;
    }
    
    
    
    /** gets the entire dataVector
     */
    public Vector getDataVector()
    {
        return dataVector;
    }
    
    
    /** gets the large values
     */
    public String[] getLongValues()
    {
      return largeValues;
    }
    
    
    
    /** adds a single row to the result.
     *
     * Reads the current row of the given ResultSet column by column
     * and updates the maximum size of each column.
     */
    public void addRow(ResultSet rs) throws SQLException
    {
        Object obj = null;
        Object [] row_array = new Object [colCount_];
        int col_index = 0;
        
        // JDBC columns are numbered from 1, while row_array and columnSizes_ start at 0.
        for(int i=1; i<= colCount_; i++)
        {
            obj = rs.getObject(i);
            
            col_index = i-1;
            row_array[col_index] = obj;
            
            
            if(obj != null)
            {
                // The size is measured on the trimmed text, so "  abc " counts as 3. Null values
                // never change the size.
                String current_str = obj.toString().trim();
                int current_len = current_str.length();
                if(current_len > columnSizes_[col_index])
                    columnSizes_[col_index] = current_len;
            }
        }
        
        
        dataVector.addElement(row_array);
        rowCount_++;
    }
    
}
