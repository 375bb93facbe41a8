/*
 * Holds the four chunk arrays (columns, rows, sort and group) from which a query is shaped. All
 * four start as null, and callers fill the public fields directly. Only rows can be extended,
 * through appendRows, which concatenates arrays rather than replacing them. The remaining helpers
 * are static: one logs an array at debug level, the other loads a class by name.
 */
package org.renvivel.ohs.dbb.sql;

import java.io.Serializable;

import org.apache.log4j.Category;

/** Collection of columns, rows, sort and group chunks from which a query is shaped.
 *
 */

public class DbbSqlQueryChunks implements Serializable {

    // include CVS id into .class file
    private final static String rcsid = "$Id: DbbSqlQueryChunks.java,v 1.8 2003/07/03 08:49:48 jdoe Exp $";
    private static Category stdlog_ = Category.getInstance(DbbSqlQueryChunks.class);

    public DbbSqlChunk[] columns;
    public DbbSqlChunk[] rows;
    public DbbSqlChunk[] sort;
    public DbbSqlChunk[] group;

    /**
     * A null argument changes nothing; the existing rows always come before the appended ones.
     */
    public void appendRows (DbbSqlChunk[] rowsApped) {
	if ( rowsApped == null) return;

	if (rows == null) {
	    // With no rows yet, the given array itself is kept, so later changes to it show up in
	    // rows.
	    rows = rowsApped;
	    return;
	}

	int right = rows.length;
	int left = rowsApped.length;
	// For example, 2 existing rows plus 3 appended give a new array of 5, with the old rows at 0
	// and 1 and the new ones at 2 to 4.
	DbbSqlChunk[] tempRows = new DbbSqlChunk[right+left];
	System.arraycopy(rows,0,tempRows,0,right);
	System.arraycopy(rowsApped,0,tempRows,right,left);
	rows = tempRows;
    }

    /**
     * Writes the array reference and each element, in angle brackets, to the debug log; a null
     * array throws NullPointerException at the length check.
     */
    private final static void printArray(DbbSqlChunk[] chunk) {
	StringBuffer buffer1 = new StringBuffer();
	buffer1.append(new StringBuffer("Array ")           
		       .append(chunk)                
		       .append(" : ")                
		       .toString());
	for (int i=0;i<chunk.length;i++) {
	    buffer1.append(new StringBuffer()
			   .append("<")
			   .append(chunk[i])
			   .append("> ")
			   .toString());
	}
	stdlog_.debug(buffer1.toString());
    }


    /** loads a class by name, returning its component type unless scalar is true */
    static Class classForName(String typeName, boolean scalar) {
	try {
	    Class type = Class.forName(typeName);
	    // Class.getComponentType returns the element type of an array class, so
	    // "[Ljava.lang.String;" yields String, while a non-array name yields null.
	    if (scalar)
		return type;
	    else
		return type.getComponentType();
	}
	catch (ClassNotFoundException e) {
	    // Turn checked exception into runtime exception
	    String message = e.getMessage();
	    // The error is unchecked, so callers need not declare ClassNotFoundException.
	    throw new NoClassDefFoundError(message);
	}
    }

    
    /** initialize fields */
    private final void initFields() {
	// All arrays start null; appendRows relies on this to adopt its first array directly.
	columns =    null;
	rows =       null;
	sort =       null;
	group =      null;  
    
    }

    public DbbSqlQueryChunks()  {
	initFields();
    }
}
