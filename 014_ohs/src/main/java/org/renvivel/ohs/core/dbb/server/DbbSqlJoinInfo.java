package org.renvivel.ohs.core.dbb.server;

import java.util.Vector;

import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;

/**
 * This class represents the information needed to join between
 * all the join paths previously defined for the same fact table (tables-wise).
 * It stores tables and condition separately in two vectors.
 */

public class DbbSqlJoinInfo
{
  /**
   * The join tables
   */
  protected Vector<DbbSqlTable> tables_;

  /**
   * The join conditions
   */
  protected Vector<String> clauses_;

  /**
   * No params constructor
   */
  public DbbSqlJoinInfo()
  {
    tables_ = new Vector<DbbSqlTable> ();
    clauses_ = new Vector<String> ();
  }

  /**
   * Constructor with two vector parameters.
   * @param tables_vector The joint tables
   * @param clauses_vector The clauses the tables
   *      in the previous vector are joint with.
   */
  public DbbSqlJoinInfo(final Vector<DbbSqlTable> tables_vector, final Vector<String> clauses_vector)
  {
    // The vectors are stored as given, not copied, so later changes by the caller show up here.
    tables_ = tables_vector;
    clauses_ = clauses_vector;
  }

  /**
   * Gets the join tables
   * @return The table array
   */
  public DbbSqlTable[] getTables()
  {
    int len = tables_.size();
    DbbSqlTable[] ret = new DbbSqlTable[len];
    // A new array is returned, so callers cannot change the internal vectors through it.
    tables_.copyInto(ret);
    return ret;
  }

  /**
   * Gets the join conditions
   * @return The conditions array
   */
  public String[] getClauses()
  {
    int len = clauses_.size();
    String[] ret = new String[len];
    clauses_.copyInto(ret);
    return ret;
  }

  /**
   * Adds a new table to this object, if it not containded in the current
   * table vector.
   * @param info The component containing the new table.
   */
  public void mergeTables(final DbbSqlJoinInfo info)
  {
    DbbSqlTable[] array = info.getTables();
    for (int i = 0; i < array.length; i++) {
      // Duplicates are detected through DbbSqlTable.equals; the first occurrence keeps its
      // position.
      if (!isContainedTable(array[i])) {
        tables_.addElement(array[i]);
      }
    }
  }

  /**
  * Adds a new clause to this object, if it not containded in the current
  * clause vector.
  * @param info The component containing the new clause.
  */
  public void mergeClauses(final DbbSqlJoinInfo info)
  {
    String[] array = info.getClauses();
    for (int i = 0; i < array.length; i++) {
      // Clauses are compared as exact text, so "A.x = B.y" and "B.y = A.x" are both kept.
      if (!isContainedClause(array[i])) {
        clauses_.addElement(array[i]);
      }
    }
  }

  /**
   * Checks whether a table is already contained or not in this object.
   * @param table The table to check
   * @return boolean Is the table contained in this object ?
   */
  public boolean isContainedTable(final DbbSqlTable table)
  {
    return tables_.contains(table);
  }

  /**
   * Checks whether a clause is already contained or not in this object.
   * @param clause The clause to check
   * @return boolean Is the clause contained in this object ?
   */
  public boolean isContainedClause(final String clause)
  {
    return clauses_.contains(clause);
  }

  /**
   *
   * Merges a list of joins in a single joinInfo.
   * @param info_vector The vector containing all the join infos.
   * @return DbbSqlJoinInfo The merged join
   */
  public static DbbSqlJoinInfo merge(final Vector<DbbSqlJoinInfo> info_vector)
  {
    // Tables and clauses are merged independently, with no pairing by index between them. Input
    // order is preserved.
    DbbSqlJoinInfo new_info = new DbbSqlJoinInfo();
    int len = info_vector.size();
    for (int i = 0; i < len; i++) {
      DbbSqlJoinInfo current = info_vector.elementAt(i);
      new_info.mergeTables(current);
      new_info.mergeClauses(current);
    }
    return new_info;
  }

  /**
   * The straightforward string dump representation.
   * @return The component's string representation.
   */

  @Override
  public String toString()
  {
    String ret = "";
    ret += "Tables: " + tables_ + "\n";
    int len = clauses_.size();
    for (int i = 0; i < len; i++) {
      ret += "Joins:  " + clauses_.elementAt(i) + "\n";
    }
    return ret;
  }
}
