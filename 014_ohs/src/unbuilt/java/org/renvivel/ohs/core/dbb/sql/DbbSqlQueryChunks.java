/*
 * Holds the chunk arrays for a query's columns, row conditions, sort order and grouping. All of
 * them are public and null until set. Only the row conditions have a helper, which grows that
 * array by appending.
 */
package org.renvivel.ohs.core.dbb.sql;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Contains the objects that specify various parts of a query.
 *
 */

public class DbbSqlQueryChunks implements Serializable{
    private static final long serialVersionUID = 1L;

    public DbbSqlChunk[] columns = null;
    public DbbSqlChunk[] rows    = null;
    public DbbSqlChunk[] sort    = null;
    public DbbSqlChunk[] group   = null;


    /**Appends an array of new rows to the "rows" array */
    public void appendRows(DbbSqlChunk[] new_rows){
	if (new_rows==null) { 
	  return;
	}

	// With no rows yet, the caller's array is adopted as is rather than copied. Later appends
	// build a fresh array: 2 existing rows plus 3 new ones give 5 entries, with the existing ones
	// first.
	if (rows == null) {
	    rows = new_rows;
	    return;
	}

	int len1 = rows.length;
	int len2 = new_rows.length;
	DbbSqlChunk [] tmp_array = new DbbSqlChunk[len1 + len2];
	System.arraycopy(this.rows, 0, tmp_array, 0, len1);
	System.arraycopy(new_rows, 0, tmp_array, len1, len2);
	this.rows = tmp_array; 
	     
    }
    
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("DbbSqlQueryChunks {");
        builder.append("columns=").append(Arrays.toString(columns));
        builder.append(", rows=").append(Arrays.toString(rows));
        builder.append(", sort=").append(Arrays.toString(sort));
        builder.append(", group=").append(Arrays.toString(group));
        return builder.toString();
    }

}
