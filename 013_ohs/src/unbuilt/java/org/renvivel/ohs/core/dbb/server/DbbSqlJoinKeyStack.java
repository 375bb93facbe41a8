/*
 * A Stack of DbbSqlKey that stands for one join path between two tables. DbbSqlJoinBuilder pushes
 * and pops keys on one instance while exploring and stores a clone of it each time the target
 * table is reached. getPreferredStack then chooses among those clones: stacks holding at least one
 * key preferred for the given from/to pair come first, and the shortest of the chosen group wins.
 * getJoinInfo turns the chosen path into its distinct tables and SQL clauses.
 */
package org.renvivel.ohs.core.dbb.server;

import java.util.Stack;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;

public class DbbSqlJoinKeyStack
   extends Stack
{
   private static final String rcsid = "$Id: DbbSqlJoinKeyStack.java,v 1.2 2004/04/08 12:09:51 adev Exp $";

   private static Logger stdlog_ = Logger.getLogger(DbbSqlJoinKeyStack.class);

   public DbbSqlKey getKeyAt(int i)
   {
      return (DbbSqlKey) elementAt(i);
   }

   // returns the stack with fewest keys, an empty stack if the vector is empty
   private static DbbSqlJoinKeyStack getShortestStack(Vector stack_vector)
   {
      // Only a strictly smaller size replaces the choice, so ties keep the earlier stack: sizes 3,
      // 2, 2 pick the one at index 1. An empty vector returns the new empty stack.
      int min_len = 10000;
      int vect_len = stack_vector.size();
      DbbSqlJoinKeyStack shortest = new DbbSqlJoinKeyStack();

      for (int i = 0; i < vect_len; i++)
      {

         DbbSqlJoinKeyStack current = (DbbSqlJoinKeyStack) stack_vector.elementAt(i);

         int stack_len = current.size();

         if ( (stack_len < min_len) || (shortest == null) )
         {

            shortest = current;
            min_len = stack_len;

         }

      }

   	return shortest;
   }

   public boolean containsTable(DbbSqlTable table)
   {
      int stack_len = this.size();
      DbbSqlKey key;
      boolean result = false;

      // Stops at the first key with the table at either end; an empty stack gives false.
      for (int k = 0; k < stack_len; k++)
      {
         key = getKeyAt(k);

         if (table.equals(key.getPkTable()) || table.equals(key.getFkTable()))
         {
            result = true;
            break;
         }
      }

      return result;
   }

   public DbbSqlJoinInfo getJoinInfo()
   {
      Vector clauses_vect;
      Vector tables_vect;
      DbbSqlTable key_table1;
      DbbSqlTable key_table2;

      tables_vect = new Vector();
      clauses_vect = new Vector();

      // Per key, the PK table is added before the FK table, each only once, keeping path order.
      for (int i = 0; i < size(); i++)
      {
         DbbSqlKey key = getKeyAt(i);

         key_table1 = key.getPkTable();
         key_table2 = key.getFkTable();

         if ( !(tables_vect.contains(key_table1)) )
         {
            tables_vect.addElement(key_table1);
         }

         if ( !(tables_vect.contains(key_table2)) )
         {
            tables_vect.addElement(key_table2);
         }

         // Each key gives its clause in both directions, and these are not deduplicated here.
         String[] keyClauses = key.getJoinClauses();

         for (int c = 0; (keyClauses != null) && (c < keyClauses.length); c++)
         {
            clauses_vect.addElement(keyClauses[c]);
         }
      }

      DbbSqlJoinInfo ret = new DbbSqlJoinInfo(tables_vect, clauses_vect);

      return ret;
   }

   // shortest stack among those holding a key preferred for from/to,
   // otherwise shortest stack overall
   public static DbbSqlJoinKeyStack getPreferredStack(DbbSqlTable from, DbbSqlTable to, Vector stack_vector)
   {
      int vect_len = stack_vector.size();
      int key_stack_len;
      int k;

      Vector new_stack_vector = new Vector();

      for (int i = 0; i < vect_len; i++)
      {
         DbbSqlJoinKeyStack current_stack = (DbbSqlJoinKeyStack) stack_vector.elementAt(i);

         key_stack_len = current_stack.size();

         for (k = 0; k < key_stack_len; k++)
         {
            DbbSqlKey current_key = current_stack.getKeyAt(k);

            if (current_key != null)
            {
               if (current_key.isPreferredKey(from, to))
               {
                  new_stack_vector.addElement(current_stack);
                  // The break adds each stack at most once, however many preferred keys it holds.
                  break;
               }
            }
         }
      }

      // With no preferred stack the choice falls back to the shortest of all found paths.
      if (new_stack_vector.size() != 0)
      {
         return getShortestStack(new_stack_vector);
      }
      else
      {
         return getShortestStack(stack_vector);
      }

   }

}
