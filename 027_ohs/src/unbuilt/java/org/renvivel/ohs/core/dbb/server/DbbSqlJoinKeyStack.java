/*
 * Records one path of foreign keys between two tables as a stack, which is pushed and popped
 * during a search and cloned into a list of candidate paths. getPreferredStack picks one
 * candidate. It favours paths holding a key marked preferred for the exact start and end tables,
 * then takes the fewest keys. getJoinInfo turns the chosen path into its tables and join clauses.
 */
package org.renvivel.ohs.core.dbb.server;

import java.util.Stack;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;

/** This class is used to track the keys used for the 
 *  def'n of the join
 *
 */
public class DbbSqlJoinKeyStack<E> extends Stack<E> {

  private final static String rcsid = 
    "$Id: DbbSqlJoinKeyStack.java,v 1.3 2006-04-26 09:26:44 devuser Exp $";  
    
  private static Logger stdlog_ = Logger.getLogger(DbbSqlJoinKeyStack.class);    
  
   
 public DbbSqlKey getKeyAt(int i) {
  
  // Elements are cast to DbbSqlKey, so a stack holding anything else throws ClassCastException
  // here; the methods below read keys through this.
  E e = elementAt(i);
  return (DbbSqlKey)(DbbSqlKey)e; 
 } 
  

 /** Returns the stack with the fewest keys
  */
 private static DbbSqlJoinKeyStack getShortestStack(Vector<DbbSqlJoinKeyStack> stack_vector) {
   
  // Any realistic path is shorter than this start value, so the first stack wins the first
  // comparison; strict less-than keeps the earlier stack on ties, and an empty vector returns a
  // new empty stack.
  int min_len = 10000 ;
  int vect_len = stack_vector.size();
    
  DbbSqlJoinKeyStack shortest = new DbbSqlJoinKeyStack() ;
  
  
  for (int i = 0 ; i < vect_len ; i++) {    
    DbbSqlJoinKeyStack current = stack_vector.elementAt(i);
  
    int stack_len =  current.size();
    if ((stack_len < min_len) || (shortest == null) ) {
      shortest = current ;
      min_len = stack_len ;
    }
  }
    
  return shortest;
 }
 
 
 /** Inquire stack for the presence of a given table 
  *
  */
 public boolean containsTable(DbbSqlTable table) {
  
  int stack_len = this.size() ;
  boolean result = false ;
  
    // For each key in the stack...
  for (int k = 0 ; k < stack_len ; k++) { 
    // Matches the table at either end of a key and stops at the first hit.
    DbbSqlKey key = getKeyAt(k);    
    if (table.equals(key.getPkTable()) ||
        table.equals(key.getFkTable())) {
      result = true ;
      break ;
    }
  }
  
  return result ;
 } 
   
 
  public DbbSqlJoinInfo getJoinInfo() {
     
    Vector<DbbSqlTable> tables_vect = new Vector<DbbSqlTable>();  
    Vector<String> clauses_vect = new Vector<String>(); 
    
    for (int i = 0 ; i < this.size() ; i++) {    
      DbbSqlKey key = getKeyAt(i);    
     
        // Add the tables... 
      DbbSqlTable key_table1 = key.getPkTable();
      DbbSqlTable key_table2 = key.getFkTable();
          
      // Tables are kept once each by equals, in first-seen order, while clauses are never
      // deduplicated: a path A-B then B-C gives tables A, B, C and four clauses, two per key.
      if (!tables_vect.contains(key_table1)) {
        tables_vect.addElement(key_table1);
      }
          
      if (!tables_vect.contains(key_table2)) {
        tables_vect.addElement(key_table2);
      }
                
        // Add the clauses
      String[] keyClauses = key.getJoinClauses();
      for (int c = 0 ; (keyClauses != null) && (c < keyClauses.length) ; c++) {
        clauses_vect.addElement(keyClauses[c]);
      }           
    }
      
    DbbSqlJoinInfo ret = new DbbSqlJoinInfo(tables_vect, clauses_vect);  
    return ret ;    
  }          
    
  
  
  public static DbbSqlJoinKeyStack getPreferredStack(DbbSqlTable from, DbbSqlTable to,
                                                     Vector<DbbSqlJoinKeyStack> stack_vector) {

    int vect_len = stack_vector.size();
    Vector<DbbSqlJoinKeyStack> new_stack_vector = new Vector<DbbSqlJoinKeyStack>();
    
    for (int i = 0 ; i < vect_len ; i++) {
      DbbSqlJoinKeyStack current_stack = stack_vector.elementAt(i);
      int key_stack_len = current_stack.size();
      
      for (int k = 0 ; k < key_stack_len; k++) {
        DbbSqlKey current_key = current_stack.getKeyAt(k);
        // Only an exact match of start and end counts; a key preferred for the reverse direction
        // does not qualify its stack.
        if (current_key != null && current_key.isPreferredKey(from, to)) {
          new_stack_vector.addElement(current_stack);
          break;
        }
      }
      
    }//for external

    // With no preferred path the choice falls back to the shortest of all candidates.
    if (new_stack_vector.size() == 0) {
      return DbbSqlJoinKeyStack.getShortestStack(stack_vector);
    } else {
      return DbbSqlJoinKeyStack.getShortestStack(new_stack_vector);
    }
  }
  
}
