/*
 * Holds the tables and SQL join clause strings that make up a join, and folds several such results
 * into one. The two-argument constructor keeps the vectors it is given, which is how
 * DbbSqlJoinKeyStack.getJoinInfo hands over the lists it built. merge starts from an empty
 * instance and, for each input, adds tables and then clauses, skipping any entry already present
 * by equals, so order is first-seen.
 */
package org.renvivel.ohs.core.dbb.server;

import java.util.Vector;

import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;

public class DbbSqlJoinInfo
{

   protected Vector tables_;
   protected Vector clauses_;

   //
   // CONSTRUCTOR
   //
   public DbbSqlJoinInfo()
   {
      // Empty lists, so merge can grow a fresh instance from nothing.
      tables_ = new Vector();
      clauses_ = new Vector();
   }

   //
   // CONSTRUCTOR
   //
   public DbbSqlJoinInfo(Vector tables_vector, Vector clauses_vector)
   {
      // The passed vectors themselves become this object's state, so later merges into it also
      // change the caller's vectors.
      tables_ = tables_vector;
      clauses_ = clauses_vector;
   }

   //
   // RETURN TABLES ARRAY
   //
   public DbbSqlTable[] getTables() {

      int len = tables_.size();

      DbbSqlTable[] ret = new DbbSqlTable[len];

      // The array is sized to the vector, so copyInto fills it exactly; an element that is not a
      // DbbSqlTable makes it throw ArrayStoreException.
      tables_.copyInto(ret);

      return ret;
   }

   //
   // RETURN CLAUSES ARRAY
   //
   public String[] getClauses()
   {
      int len = clauses_.size();

      String[] ret = new String[len];

      clauses_.copyInto(ret);

      return ret;
   }

   //
   // MERGE WITH ANOTHER JOIN OBJECT INSIDE
   //
   public void mergeTables(DbbSqlJoinInfo info) {

      DbbSqlTable[] array = info.getTables();

      for (int i = 0; i < array.length; i++)
      {
      	 // Vector.contains uses DbbSqlTable.equals, so a table already listed keeps its first
      	 // position.
      	 if (!isContainedTable(array[i]))
         {
            tables_.addElement(array[i]);
      	 }
      }
   }

   //
   // MERGE WITH ANOTHER JOIN OBJECT INSIDE
   //
   public void mergeClauses(DbbSqlJoinInfo info)
   {
      String[] array = info.getClauses();

      for (int i = 0; i < array.length; i++)
      {
         // Clauses compare as plain strings, so the direct and reverse forms of one key both stay.
         if (!isContainedClause(array[i]))
         {
            clauses_.addElement(array[i]);
         }
   	}
   }

   //
   // IS CONTAINED TABLE
   //
   public boolean isContainedTable(DbbSqlTable table)
   {
      return tables_.contains(table);
   }

   //
   // IS CONTAINED CLAUSE
   //
   public boolean isContainedClause(String clause)
   {
      return clauses_.contains(clause);
   }

   //
   // MERGE JOIN OBJECTS CONTAINED INSIDE A VECTOR
   //
   public static DbbSqlJoinInfo merge(Vector info_vector)
   {
      DbbSqlJoinInfo new_info = new DbbSqlJoinInfo();

      // An empty vector yields an info with no tables and no clauses.
      int len = info_vector.size();

      for (int i = 0; i < len; i++)
      {
         DbbSqlJoinInfo current = (DbbSqlJoinInfo) info_vector.elementAt(i);

         new_info.mergeTables(current);
         new_info.mergeClauses(current);
      }
   	return new_info;
   }

   //
   // TO STRING
   //
   public String toString()
   {
      String ret = "";

      // Vector's own toString lists the tables in brackets on one line; each clause then gets its
      // own line.
      ret += "Tables: " + tables_ + "\n";

      int len = clauses_.size();

      for (int i = 0; i < len; i++)
      {
         ret += "Joins:  " + clauses_.elementAt(i) + "\n";
      }

      return ret;
   }
}
