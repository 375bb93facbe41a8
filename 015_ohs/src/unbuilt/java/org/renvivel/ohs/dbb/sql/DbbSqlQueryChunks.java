/*
 * Groups SQL chunk arrays for columns, rows, sort and group; appendRows grows the row chunks by
 * joining arrays end to end, while the other arrays are set directly.
 */
package org.renvivel.ohs.dbb.sql;

import java.io.Serializable;

public class DbbSqlQueryChunks implements Serializable {

  public DbbSqlChunk[] columns = null;
  public DbbSqlChunk[] rows = null;
  public DbbSqlChunk[] sort = null;
  public DbbSqlChunk[] group = null;

  public void appendRows(DbbSqlChunk[] newRows) {
    if (newRows == null) {
      return;
    }
    // A null rows array takes newRows itself, not a copy; otherwise old rows come first, e.g. 2
    // plus 3 chunks give 5.
    if (rows == null) {
      rows = newRows;
      return;
    }

    int len1 = rows.length;
    int len2 = newRows.length;
    DbbSqlChunk[] combinedRows = new DbbSqlChunk[len1+len2];
    System.arraycopy(rows,0,combinedRows,0,len1);
    System.arraycopy(newRows,0,combinedRows,len1,len2);
    rows = combinedRows;
  }

  private static void printArray(DbbSqlChunk[] array) {
    System.out.print("Array "+array+" : ");
    for (int i = 0; i < array.length; i++) {
      System.out.print("<"+array[i]+"> ");
    }
    System.out.println();
  }


}
