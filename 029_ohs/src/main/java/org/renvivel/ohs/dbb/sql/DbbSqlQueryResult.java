/*
 * Collects a query result in memory: column metadata plus a Vector of rows, each row an Object
 * array. setColumns must come before addRow, since addRow reads colCount_ columns and records the
 * longest toString length per column into arrays sized there. setColumnNames must come before
 * updateColumnTypes, which matches name and class pairs to those names. The constructor runs init
 * and only then creates the Vector, so rows always have a container.
 */
package org.renvivel.ohs.dbb.sql;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Category;

public class DbbSqlQueryResult implements Serializable {

    
    public static final String rcsid = "$Id: DbbSqlQueryResult.java,v 1.21 2003/11/10 15:27:34 devuser2 Exp $" ;
    private static Category stdlog_ = Category.getInstance(DbbSqlQueryResult.class);

    /**
     * Increased once per addRow and reset only by init.
     */
    private int         rowCount_;
    private int         colCount_;
    private String[]    columnNames_;
    /**
     * Widest toString length seen per column; setColumns resets it to zero and addRow raises it.
     */
    private int[]       columnSizes_ ;
    private Class[]     columnTypes_ ;
    private String[]    largeValues  ;
    protected Vector dataVector;


    public int getRows() { 
        return rowCount_ ; 
    }


    public int getColumns() { 
        return colCount_ ; 
    }


    /**
     * Replaces the width and large value arrays, so calling it again discards the measured widths
     * while rows already added remain.
     */
    public void setColumns(int columns) { 
        int i ;
        colCount_      = columns ;
        columnSizes_   = new int[columns]    ;
        largeValues    = new String[columns] ; 
        for ( i = 0 ; i < columns ; i++ )
            columnSizes_[i] = 0 ;
    }


    public void setColumnNames( String[] names ) {
        columnNames_  = names ;
    }


    public void setColumnTypes( Class[] classes ) {
        columnTypes_ = classes ;
    }

    
    // columnTypes holds pairs of column name and class
    public void updateColumnTypes( Vector columnTypes ) {
        
        // A null list leaves the column types unchanged.
        if ( columnTypes == null ) return ;

        try {
            Class  c           = null   ;
            String columnName  = null   ;
            
            // Walks the pairs from the end, name at i and class at i+1; with a duplicate name the
            // earliest pair is applied last and wins, and with an odd count the first element is
            // left out.
            for ( int i = columnTypes.size() - 2 ; i >=0 ; i -= 2 ) {
            
                c          = (Class)columnTypes.elementAt( i+1 ) ;
                columnName = (String)columnTypes.elementAt( i   ) ;

                // Created on first use with one slot per column name; columns with no matching
                // pair stay null.
                if ( columnTypes_ == null ) {
                    columnTypes_ = new Class[ columnNames_.length ] ;
                }
                for ( int k = 0 ; k < columnNames_.length ; k++ ) {
                    if ( columnName .equals( columnNames_[k] ) ) {
                        columnTypes_[k] = c ;
                        break ;
                    }
                }
            }
            
        }
        catch( Exception e ) {
            // A wrong element type or missing column names stops the update at that point; pairs
            // already applied are kept.
            stdlog_.warn( "", e ) ;
        }
        
    }


    public String[] getColumnNames() {
        return columnNames_ ; 
    }


    public int[] getColumnSizes() { 
        return columnSizes_ ; 
    }


    public Class[] getColumnTypes() { 
        return columnTypes_ ; 
    }


    public Vector getDataVector() { 
        return dataVector ; 
    }


    public String[] getLongValues() { 
        return largeValues ; 
    }


    public void addRow(ResultSet rs) throws SQLException {
        int i ;
        // JDBC column indexes start at 1 and the row array at 0, hence i-1.
        Object[] row = new Object[colCount_];
        for ( i=1 ; i <= colCount_ ; i++ ) {

            Object o = rs.getObject( i ) ;            
            row[i - 1] = o ;
            if ( o != null ) {
                String  s = o.toString() ;
                int len = s.length() ;
                // Null values leave the width unchanged; values ab and then abcd raise a width of
                // 0 to 2 and then to 4.
                if ( len > columnSizes_[ i-1 ] ) columnSizes_[ i-1 ] = len ;
            }
        }

        // The row goes into the same Vector that getDataVector returns, so callers holding it see
        // new rows as they are added.
        dataVector.addElement( row );
        rowCount_++;
    }


    private void init() {
        rowCount_  = 0 ;
        colCount_  = 0 ;
        dataVector = null;
    
    }

    public DbbSqlQueryResult () {
        this.init() ;
        dataVector = new Vector(); 
    }

    /**
     * Loads the named class; when b is false it returns the component type instead, which is
     * non-null only for array class names.
     */
    static Class class$(String s, boolean b) {
        try {
            Class c = Class.forName( s ) ; 
            if ( !b ) { 
                c = c.getComponentType() ;
                
            }
            return c ;
        }
        catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class class$org$eso$ohs$dbb$sql$DbbSqlQueryResult;
}
