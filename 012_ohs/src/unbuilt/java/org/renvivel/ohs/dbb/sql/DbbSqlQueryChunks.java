/*
 * Holds four public arrays of DbbSqlChunk for the column, row, sort and group parts of a query.
 * Only rows has a helper, which grows it by concatenation.
 */
package org.renvivel.ohs.dbb.sql;

import java.io.Serializable;

public class DbbSqlQueryChunks implements Serializable {

   public DbbSqlChunk columns[];
   public DbbSqlChunk rows[];
   public DbbSqlChunk sort[];
   public DbbSqlChunk group[];

   /**
    * A null argument changes nothing. If rows is still null, it adopts the caller's array without
    * copying it.
    */
   public void appendRows(DbbSqlChunk row[]) {

      if (row == null) {
         return;
      } else {
         if (rows == null) {
            rows = row;
            return;
         }
         // Builds a new array of length dim1 + dim2 with the old rows first. For example, 2
         // existing rows and 3 new ones give 5.
         int dim1 = rows.length;
         int dim2 = row.length;
         DbbSqlChunk newArray[] = new DbbSqlChunk[dim1 + dim2];
         System.arraycopy(rows, 0, newArray, 0, dim1);      
         System.arraycopy(row, 0, newArray, dim1, dim2);      
         rows = newArray;
      }   
   }

   /**
    * Prints the array reference and then each element's toString on one line. Passing null throws
    * NullPointerException at x.length.
    */
   private static void printArray(DbbSqlChunk x[]) {
      System.out.print("Array " + x + " : ");
      for (int i=0; i<x.length; i++) {
         System.out.print("<" + x[i] + "> ");      
      }
      System.out.println();
   }

}
