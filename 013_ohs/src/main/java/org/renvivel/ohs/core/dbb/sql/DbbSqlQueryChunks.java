package org.renvivel.ohs.core.dbb.sql;

import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * A structure to hold arrays of chunks meant 
 * to generate SQL clauses, that is:
 * <ul>
 * <li> columns for the select clause
 * <li> rows for the where clause
 * <li> columns for the sort by clause
 * <li> columns for the group by clause
 * </ul>
 */
public class DbbSqlQueryChunks implements Serializable 
{    
  
  /** CVS ID */
  private static final String rcsid = "$Id: DbbSqlQueryChunks.java,v 1.2 2004/04/08 12:09:51 jdoe Exp $";
  
  private static Logger stdlog_ = 
      Logger.getLogger(DbbSqlQueryChunks.class);
  
  
  /** public array of DbbSqlChunks specifying the columns (fields) for
   * the query generator.
   */
  public DbbSqlChunk[]  columns = null;
  
  /** public array of DbbSqlChunks specifying the selection criteria
   * (or rows) for the query generator.
   */
  public DbbSqlChunk[]  rows = null;
  
  /** public array of DbbSqlChunks specifying the sort of
   * the result for the query generator.
   */
  public DbbSqlChunk[]  sort = null;
  
  /** public array of DbbSqlChunks specifying the grouping of
   * the result for the query generator.
   */
  public DbbSqlChunk[]  group = null;
  
  
  /** implements append for rows element of the DbbSqlQueryChunks.
   * 
   * It just simply adds an array of DbbSqlChunks to the already
   * present array
   */
  public void appendRows(DbbSqlChunk[] new_rows)
  {
    // A null argument leaves rows unchanged.
    if (new_rows == null) return;
    
    if (rows == null)
    {
      // The given array is taken as is rather than copied, so later writes to it show up in rows.
      rows = new_rows;
      return;
    }
    
    // The old rows come first, then the new ones. For example, 2 existing and 3 new give an array
    // of 5.
    int len1 = rows.length;
    int len2 = new_rows.length;
    DbbSqlChunk[] tmp_array = new DbbSqlChunk [len1 + len2];
    System.arraycopy(rows, 0, tmp_array, 0, len1);
    System.arraycopy(new_rows, 0, tmp_array, len1, len2);
    
    rows = tmp_array;
  }
  
  
  /** logs an Array of DbbSqlChunk at debug level.
   */
  private static void printArray(DbbSqlChunk[] a)
  {
    StringBuffer printOut = new StringBuffer();
    printOut.append("Array " + a + " : ");
    // Throws NullPointerException if a is null.
    for (int i = 0; i < a.length; i++)
    {        
      printOut.append("<" + a[i] + "> ");        
    }
    stdlog_.debug(printOut.toString());
  }
  
}
