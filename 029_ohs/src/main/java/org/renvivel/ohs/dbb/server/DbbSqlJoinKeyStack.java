package org.renvivel.ohs.dbb.server;

import java.util.Stack;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.sql.DbbSqlTable;

/** 
* This class has been created to hold informations about a set of
* DbbSqlKey objects to join two tables.
* <p>
* Further operations with such a stack are rules how to choose the
* best keys stack, other than to hold information about all keys
* chained to join 2 tables.
* <p>
*/
public class DbbSqlJoinKeyStack extends Stack
{
  private static final String rcsid = "$Id: DbbSqlJoinKeyStack.java,v 1.11 2003/07/03 08:49:48 devuser Exp $";

  /** Cached class object used to create the logging category
  */
  static Class dbbSqlJoinKeyStackClass;

  /** Standard logging category 
  */
  private static Category stdlog_ 
    = Category.getInstance(dbbSqlJoinKeyStackClass== null ? dbbSqlJoinKeyStackClass = 
			   classForName("org.renvivel.ohs.dbb.server.DbbSqlJoinKeyStack") : dbbSqlJoinKeyStackClass);  

  /**
  * Gets the n-th key in the list.
  *
  * @param n Index of key to read.
  * @return DbbSqlKey read.
  */
  public DbbSqlKey getKeyAt(int n)
  {
    return (DbbSqlKey) elementAt(n);
  } // getKeyAt


  /**
  * From the provided vector of stacks returns the
  * stack that contains the least number of keys.
  *
  * @param stackVector Vector of join keys stack to join two tables.
  * @return DbbSqlJoinKeyStack stack with the least number of keys (empty if the vector is empty).
  */
  private static DbbSqlJoinKeyStack getShortestStack(Vector stackVector)
  {
    DbbSqlJoinKeyStack keyStack = new DbbSqlJoinKeyStack();

    int size_min = 10000;
    int stack_size = stackVector.size();
    for (int i=0; i<stack_size; i++)
    {
      DbbSqlJoinKeyStack tmpKeyStack = (DbbSqlJoinKeyStack) stackVector.elementAt(i);
      int tmp_size = tmpKeyStack.size();
      if (tmp_size < size_min || keyStack==null) 
      {
	keyStack = tmpKeyStack;
	size_min = tmp_size;
      } // if
    } // for i

    return keyStack;
  } // getShortestStack


  /** 
  * Returns TRUE if the specified table is used 
  * in any key of this stack.
  *
  * @param dbbTable Table to search.
  * @return TRUE if the table is used in this keys stack.
  */
  public boolean containsTable(DbbSqlTable dbbTable)
  {
    boolean found = false;

    int size = size();
    for (int i=0; i<size; i++)
    {
      DbbSqlKey tempKey = getKeyAt(i);
      if (dbbTable.equals(tempKey.getPkTable()) || dbbTable.equals(tempKey.getFkTable()))
      {
        found = true;
	break;
      } // if
    } // for i

    return found;
  } // containsTable


  /**
  * Gets informations about this keys stack: how to join
  * two tables with these specified keys.
  *
  * @return DbbSqlJoinInfo information about how to join two tables.
  */
  public DbbSqlJoinInfo getJoinInfo()
  {
    Vector tables = new Vector();
    Vector joins = new Vector();
    
    int size = size();
    for (int i=0; i<size; i++)
    {
      DbbSqlKey key = getKeyAt(i);

      DbbSqlTable primary = key.getPkTable();
      DbbSqlTable foreign = key.getFkTable();

      if (!tables.contains(primary)) tables.addElement(primary);
      if (!tables.contains(foreign)) tables.addElement(foreign);

      String[] joinClauses = key.getJoinClauses();
      // A null clause array is treated as no clauses.
      for (int j=0; (joinClauses!=null && j<joinClauses.length); j++)
      {
	joins.addElement(joinClauses[j]);
      } // for j
    } // for i

    DbbSqlJoinInfo joinInfo = new DbbSqlJoinInfo(tables,joins);
    return joinInfo;
  } // getJoinInfo


  /**
  * From the provided set of join stacks this method returns
  * the most "preferred" joins stack.
  * <p>
  * The selection is based on a couple of rules, checked in this order:
  * <ul>
  *   <li>preferred stack of keys (if more than one, shortest one is chosen)
  *   <li>otherwise shortest keys stack (see <code>getShortestStack</code>)
  * </ul>
  * @param startTable Starting table to consider for the join.
  * @param endTable Ending table to consider for the join.
  * @param stackVector Vector of join stacks to choose the preferred one.
  * @return DbbSqlJoinKeyStack preferred join stack of keys to perform join.
  */
  public static DbbSqlJoinKeyStack getPreferredStack(
     DbbSqlTable startTable, DbbSqlTable endTable, Vector stackVector)
  {
    int stack_size = stackVector.size();
    Vector preferredStackVector = new Vector();
    for (int i=0; i<stack_size; i++)
    {
      DbbSqlJoinKeyStack tempKeyStack = (DbbSqlJoinKeyStack) stackVector.elementAt(i);
      int tmp_size = tempKeyStack.size();

      // A stack counts as preferred if any one of its keys is preferred for this exact start and
      // end pair.
      for (int j=0; j<tmp_size; j++)
      {
	DbbSqlKey tempKey = tempKeyStack.getKeyAt(j);
	if (tempKey!=null)
	{
	  if (tempKey.isPreferredKey(startTable,endTable)) 
          {
            preferredStackVector.addElement(tempKeyStack);
	    break;
          }
	} // if
      } // for j
    } // for i

    int preferred_size = preferredStackVector.size();
    // Preferred stacks beat shorter ones; length decides only among stacks of the same kind.
    if (preferred_size!=0) return getShortestStack(preferredStackVector);
    return getShortestStack(stackVector);
  } // getPreferredStack


  static Class classForName(String className) { 
    try { 
      return Class.forName(className); 
    } catch (ClassNotFoundException ex) { 
      throw new NoClassDefFoundError(ex.getMessage()); 
    } 
  } 
}
