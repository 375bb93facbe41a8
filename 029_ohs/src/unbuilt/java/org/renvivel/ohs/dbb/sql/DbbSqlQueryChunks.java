/*
 * Groups the chunk arrays that make up one query: output columns, row criteria, sort fields and
 * group-by fields. All four are public and null until assigned. appendRows is the only merging
 * operation, and it grows the criteria array. printArray writes an array to the log at debug
 * level.
 */
package org.renvivel.ohs.dbb.sql;

import java.io.Serializable;

import org.apache.log4j.Category;

public class DbbSqlQueryChunks implements Serializable {

private static final String  rcsid = "$Id: DbbSqlQueryChunks.java,v 1.8 2003/07/03 08:49:48 devuser1 Exp $" ;

private static Category stdlog_ = Category.getInstance(DbbSqlQueryChunks.class) ;


/**
* the column headers of the table returned by the query.
*
 */
public DbbSqlChunk[] columns   = null ;

/**
* the body of the table returned by the query.
*
 */
public DbbSqlChunk[] rows      = null ;

/**
* the SortBy fields of the query.
*
 */
public DbbSqlChunk[] sort      = null ;

/**
* the GroupBy fields of the query.
*
 */
public DbbSqlChunk[] group = null ;


/**
* Append DbbSqlChunks in argument to the row array. If the destination
* container is empty then this method is equal to assign the pointer
* to the input DbbSqlChunks to the data member. Use this method
* to accumulate new input chunks into a retrieved list of DbbSqlChunks.
*
 */
public void appendRows( DbbSqlChunk[] _rows ) {

    int n, nnew, ntot ;

    // A null input is ignored and the current criteria are kept.
    if ( _rows == null )
        return ;

    if ( rows == null ) {
        // The caller's array is stored as is, not copied, so changes the caller makes to its
        // elements show here until a later append replaces it.
        rows = _rows ;
        return ;
    }



    // merge the data corresponding to the input criteria.
    n  = rows.length ;
    nnew = _rows.length ;
    ntot = n + nnew ;

    // The new array holds the existing criteria first and then the new ones in order; 2 existing
    // plus 3 new gives 5, with the new ones at indexes 2 to 4.
    DbbSqlChunk rows_new[] = new DbbSqlChunk[ntot] ;

    System.arraycopy( rows,  0, rows_new,  0, n    ) ;
    System.arraycopy( _rows, 0, rows_new, n , nnew ) ;
    rows = rows_new ;

}



/**
* Prints an array of DbbSqlChunks on a single line.
*
 */
private static void printArray( DbbSqlChunk[] ar ) {

    StringBuffer b = new StringBuffer() ;
    // Shows the array's identity text and then each chunk's toString in angle brackets; each
    // chunk's text spans several lines.
    b.append( "Array" + " " + ar + " : " ) ;
    for ( int i = 0 ; i < ar.length ; i++ ) {
        b.append( "<" + ar[i] + "> " ) ;
    }
    stdlog_.debug( b.toString() ) ;
}


    /**
     * Loads a class by name and turns ClassNotFoundException into NoClassDefFoundError, so callers
     * need not catch a checked exception.
     */
    static Class class$(String className) {
    try { return Class.forName(className);}
        catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
            }
    }

    static Class class$org$eso$ohs$dbb$sql$DbbSqlQueryChunks;
}
