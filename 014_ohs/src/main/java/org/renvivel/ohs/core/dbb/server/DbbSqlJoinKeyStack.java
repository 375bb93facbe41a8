package org.renvivel.ohs.core.dbb.server;

import java.util.Stack;
import java.util.Vector;

import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;

/**
 * This class specializes the Java super class Stack in that no difference
 * is made between LIFO (what the stack provides) and FIFO mathematical concepts.
 * In fact in this structure foreign keys are stacked and they need to
 * be extracted in the same order they were fed into the stack (FIFO),
 * since the join path order is important for the correctness of the problem.
 * Therefore no particular operations are defined in this class, but conversion
 * operators towards vectors and strings.
 */

public class DbbSqlJoinKeyStack<E> extends Stack<E>
{
  private static final long serialVersionUID = 1L;

  /**
   * Elements will be stored following a First In First Out logic.
   */
  public DbbSqlJoinKeyStack()
  {
    super();
  }
  /**
   * Gets the key stored at 'index' position.
   * @param i The position inside the vector of the desired key.
   * @return DbbSqlKey The key found.
   */
  public DbbSqlKey getKeyAt(final int i)
  {
    // Every element must be a DbbSqlKey, or this cast throws.
    return ( (DbbSqlKey)elementAt(i));
  }
  /**
   * Gets the shortest JoinKeyStack within stack_vector.
   * @return The shortest join key stack within the vector passed.
   */
  private static DbbSqlJoinKeyStack<DbbSqlKey> getShortestStack(
      Vector<DbbSqlJoinKeyStack<DbbSqlKey>> stack_vector)
  {
    // 10000 is a starting maximum: a stack of 10000 or more keys is never chosen. On equal lengths
    // the earliest stack wins. With an empty vector the new empty stack is returned.
    int min_len = 10000;
    int vect_len = stack_vector.size();
    DbbSqlJoinKeyStack<DbbSqlKey> shortest = new DbbSqlJoinKeyStack<DbbSqlKey>();
    for (int i = 0; i < vect_len; i++) {
      DbbSqlJoinKeyStack<DbbSqlKey> current = stack_vector.elementAt(i);
      int stack_len = current.size();
      if (stack_len < min_len || shortest == null) {
        shortest = current;
        min_len = stack_len;
      }
    }
    return shortest;
  }
  /**
   * Checks whether this key stack contains a given table or not.
   * @return boolean Is the table contained or not in this key stack?
   */
  public boolean containsTable(final DbbSqlTable table)
  {
    int stack_len = size();
    boolean result = false;
    for (int k = 0; k < stack_len; k++) {
      DbbSqlKey key = getKeyAt(k);
      // A table matches if it is at either end of any key.
      if (table.equals(key.getPkTable()) || table.equals(key.getFkTable())) {
        result = true;
        break;
      }
    }
    return result;
  }
  /**
   * Converts this stack structure to a DbbSqlJoinInfo object.
   * @return DbbSqlJoinInfo Represents this stack structure as
   *    a set of tables and conditions (vectors).
   */
  public DbbSqlJoinInfo getJoinInfo()
  {
    Vector<DbbSqlTable> tables_vect = new Vector<DbbSqlTable> ();
    Vector<String> clauses_vect = new Vector<String> ();
    // Index 0 is the first key pushed, so iteration follows the path from its start table.
    for (int i = 0; i < size(); i++) {
      DbbSqlKey key = getKeyAt(i);
      DbbSqlTable key_table1 = key.getPkTable();
      DbbSqlTable key_table2 = key.getFkTable();
      // Each table is listed once, in the order it first appears along the path.
      if (!tables_vect.contains(key_table1)) {
        tables_vect.addElement(key_table1);
      }
      if (!tables_vect.contains(key_table2)) {
        tables_vect.addElement(key_table2);
      }
      String[] keyClauses = key.getJoinClauses();
      // A key returning null clauses adds its tables but no condition.
      for (int c = 0; keyClauses != null && c < keyClauses.length; c++) {
        clauses_vect.addElement(keyClauses[c]);
      }
    }
    DbbSqlJoinInfo ret = new DbbSqlJoinInfo(tables_vect, clauses_vect);
    return ret;
  }

  /**
   * Gets the preferred JoinKeyStack from 'stack_vector'.
   * @param from The table the join starts from.
   * @param to The table the join ends with.
   * @param stack_vector A vector containing all the joins possible between two tables
   * @return The preferred join key stack. If none of these stacks contain
   *    preferred keys, then it is returned the shortest JoinKeyStack within
   *    the vector passed. So, when no preferred keys are present,
   *    the algorithm works just as if this method was not introduced.
   */
  public static DbbSqlJoinKeyStack<DbbSqlKey> getPreferredStack(
  		final DbbSqlTable from,
      final DbbSqlTable to,
      final Vector<DbbSqlJoinKeyStack<DbbSqlKey>> stack_vector)
  {
    int vect_len = stack_vector.size();
    Vector<DbbSqlJoinKeyStack<DbbSqlKey>> new_stack_vector = new Vector<DbbSqlJoinKeyStack<DbbSqlKey>>();
    for (int i = 0; i < vect_len; i++) {
      DbbSqlJoinKeyStack<DbbSqlKey> current_stack = stack_vector.get(i);
      int key_stack_len = current_stack.size();
      for (int k=0; k<key_stack_len; k++) {
        DbbSqlKey current_key = current_stack.getKeyAt(k);
        // One preferred key is enough to keep the whole stack as a candidate.
        if (current_key != null && current_key.isPreferredKey(from, to)) {
          new_stack_vector.addElement(current_stack);
          break;
        }
      }
    }
    if (new_stack_vector.size() != 0) {
    	return getShortestStack(new_stack_vector);
    }
    else {
    	// With no preferred candidates, the choice falls back to the shortest of all stacks.
    	return getShortestStack(stack_vector);
    }
  }
}
