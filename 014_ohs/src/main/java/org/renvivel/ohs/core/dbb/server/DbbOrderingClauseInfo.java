package org.renvivel.ohs.core.dbb.server;

import java.util.ArrayList;
import java.util.Iterator;

import org.renvivel.ohs.core.utilities.MsgManager;

/**
 * Holds the ORDER BY columns and directions as two parallel lists; entry i of each belongs to the
 * same column, so both lists must always grow and shrink together.
 */
public class DbbOrderingClauseInfo
 {
  private ArrayList<String> columns = null;
  private ArrayList<String> directions = null;

  public DbbOrderingClauseInfo()
   {
    columns    = new ArrayList<String>();
    directions = new ArrayList<String>();
   }

  /**
   * Adds a column name and its related ordering direction
   * @param column The name of the column to be used for ordering.  it cannot be null or empty
   * @param direction The direction specification: can be 'ASC' or 'DESC', case independent.
   *                  It cannot be null and must be a valid direction specification.
   */
  public void add(String column, String direction)
  {
   // Rejected before anything is stored, so a bad call never leaves one list longer than the
   // other.
   if (column == null)       throw new IllegalArgumentException("column name is null");
   if (column.length() <= 0) throw new IllegalArgumentException("column name is empty");
   if (direction == null)    throw new IllegalArgumentException("direction name is null");
   if (!checkDirection(direction)) throw new IllegalArgumentException("direction value must be ASC or DESC");
   columns.add(column);
   // Stored normalised, e.g. " desc " becomes "DESC", so readers only ever see "ASC" or "DESC".
   // The column name is kept as given and compared case-sensitively.
   directions.add(direction.trim().toUpperCase());
  }

  /**
   * Returns the iterator for the column names of the columns used for the order by clause
   * @return An iterator over the column names
   */
  public Iterator<String> getColumns()
  {
   return columns.iterator();
  }

  /**
   * Returns the iterator for the ordering directions (i.e. 'ASC' or 'DESC') of the columns
   * used for the order by clause
   * @return An iterator over the ordering directions
   */
  public Iterator<String> getDirections()
  {
   // Only checked when assertions are enabled; add and clear keep the sizes equal, so this guards
   // against future changes to them.
   assert checkDataStructure():MsgManager.errInvariant("Wrong size! 'columns' has " + columns.size() + " elements while 'directions' has " + columns.size() + " elements");
   return directions.iterator();
  }
  /**
   * Returns the column name at a specified index position
   * @param index The position from which to retrieve the name; must
   * be in between the column position index bounds
   * @return The name of the column
   */
  public String getColumnAt(int index)
  {
   // Checked against columns only; this relies on directions having the same size.
   if (index < 0 || index >= columns.size()) throw new IllegalArgumentException("Index out of bound. Index requested: " + index + " columns size: " + columns.size());
   assert checkDataStructure():MsgManager.errInvariant("Wrong size! 'columns' has " + columns.size() + " elements while 'directions' has " + columns.size() + " elements");
   String result = columns.get(index);
   return result;
  }
  /**
   * Returns the ordering direction at a specified index position
   * @param index The position from which to retrive the direction; must
   * be in between the direction position index bounds
   * @return The value of the order direction at a specified index position
   */
  public String getDirectionAt(int index)
  {
   if (index < 0 || index >= directions.size()) throw new IllegalArgumentException("Index out of bound. Index requested: " + index + " directions size: " + directions.size());
   assert checkDataStructure():MsgManager.errInvariant("Wrong size! 'columns' has " + columns.size() + " elements while 'directions' has " + columns.size() + " elements");
   String result = directions.get(index);
   return result;
  }

  /**
   * Returns the direction respect to the given order by column name
   * @param columnName The name of a column for which the ordering
   * direction is needed; cannot be <b>null</b>.
   * @return The order by direction, <b>null</b> if the column is not present
   */
  public String getDirectionFor(String columnName)
  {
   if (columnName == null)       throw new IllegalArgumentException("column name is null");
   if (columnName.length() <= 0) throw new IllegalArgumentException("column name is empty");
   assert checkDataStructure():MsgManager.errInvariant("Wrong size! 'columns' has " + columns.size() + " elements while 'directions' has " + columns.size() + " elements");
   String result = null;
   String item = null;
   // The loop does not stop at the first match, so if a column was added twice the direction of
   // the last occurrence wins, while indexOf returns the first one.
   for(int i = 0; i < columns.size(); i++)
    {
     item = columns.get(i);
     if (item.equals(columnName)) { result = directions.get(i);}
    }
   return result;
  }
  /**
   * Check if the name of a column is already present in the order by
   * clause current columns list
   * @param columnName The name of the column to check
   * @return <b>true</b> if the column is already present and <b>false</b> otherwise
   */
  public boolean containsColumn(String columnName)
  {
   if (columnName == null)       throw new IllegalArgumentException("column name is null");
   if (columnName.length() <= 0) throw new IllegalArgumentException("column name is empty");
   assert checkDataStructure():MsgManager.errInvariant("Wrong size! 'columns' has " + columns.size() + " elements while 'directions' has " + columns.size() + " elements");
   boolean result = columns.contains(columnName);
   return result;
  }
  /**
   * Removes all the columns name and direction previously inserted
   * so far
   */
  public void clear()
   {
    columns.clear();
    directions.clear();
   }
  /**
   * Returns the position in the ordering phase of a column looking by its name.
   * the position of the column whose name is given is the one in which it has been inserted
   * during the add phase
   * @param columnName The name of a column; cannot be <b>null</b>.
   * @return The position index of the column, <b>-1</b> if the column is nowhere to be found
   */
  public int indexOf(String columnName)
   {
    if (columnName == null)       throw new IllegalArgumentException("column name is null");
    if (columnName.length() <= 0) throw new IllegalArgumentException("column name is empty");
    assert checkDataStructure():MsgManager.errInvariant("Wrong size! 'columns' has " + columns.size() + " elements while 'directions' has " + columns.size() + " elements");
    int result = columns.indexOf(columnName);
    return result;
   }
  /**
   * Returns <b>true</b> if the object is fully loaded and it means that the at least one column is
   * present and that the data structures aren't in a wrong state
   * @return true or false
   */
  public boolean isReady()
   {
    boolean result = false;
    // Empty means not ready, so an empty instance should not be turned into an ORDER BY clause.
    if (columns.size() > 0 && directions.size() > 0 && checkDataStructure()) result = true;
    return result;
   }

  private boolean checkDataStructure()
   {
    boolean result = false;
    if (columns.size() == directions.size()) result = true;
    return result;
   }
  /**
   * Accepts surrounding blanks and any case; the normalised copy is local, so add must normalise
   * again before storing.
   */
  private boolean checkDirection(String direction)
  {
   assert direction!=null:MsgManager.errPrecondition("direction is null");
   boolean result = false;
   direction = direction.trim().toUpperCase();
   if (direction.equals("ASC") || direction.equals("DESC")) result = true;
   return result;
  }
 }
