/*
 * Holds one route of foreign keys as a stack, from the start table outward, and chooses among
 * several routes. getPreferredStack keeps the routes that contain a key marked preferred for the
 * exact start and destination pair, then getShortestStack picks the one with the fewest keys.
 * getJoinInfo turns the chosen route into a table list and equality clauses for a WHERE clause.
 */
package org.renvivel.ohs.dbb.server;

import java.util.Stack;
import java.util.Vector;

import org.renvivel.ohs.dbb.sql.DbbSqlTable;

/**
 * Stack of keys used for a Table Join.
 */

public class DbbSqlJoinKeyStack extends Stack {

    /**
     * Being true, every candidate route and the chosen one are printed during selection.
     */
    public static final boolean debug = true;

    public DbbSqlJoinKeyStack()
	{
	super();
	}



    public DbbSqlKey getKeyAt(int i)
	{
	return (DbbSqlKey)elementAt(i);
	}


    /**
     * Strict less-than sends ties to the earliest route: sizes 3, 2, 2 pick the second. An empty
     * vector yields a new empty stack.
     */
    private static DbbSqlJoinKeyStack getShortestStack(Vector allKeyPath)
	{
	int size = 100*100,len;
	int nb = allKeyPath.size();
	DbbSqlJoinKeyStack sStack = new DbbSqlJoinKeyStack();
	DbbSqlJoinKeyStack stack;
	for (int i=0; i<nb; i++)
	    {
	    stack = (DbbSqlJoinKeyStack)allKeyPath.elementAt(i);
	    if (debug) System.out.println("-----\n----- Preferred Path n:" + i + "\n-----\n" + stack);
	    len = stack.size();
	    if ( (len < size) || (sStack==null) )
		{
		size = len;
		sStack = stack;
		}
	    }
	if (debug) System.out.println("*****\n***** Selected Path:\n*****\n" + sStack);

	return sStack;
	}


    /**
     * A table counts as present when it is on either side of any key.
     */
    public boolean containsTable(DbbSqlTable table)
	{
	boolean found = false;
	int nb = this.size();
	DbbSqlKey key ;
	for (int j=0; j<nb; j++)
	    {
	    key = getKeyAt(j);
	    if ( table.equals( key.getPkTable() ) ||
		 table.equals( key.getFkTable() ) )
		{
		found = true;
		break;
		}
	    }
	return found;
	}


    /**
     * Tables are listed in first-seen order without duplicates; each key adds its direct clause
     * and then its reverse clause, so n keys give 2n clauses.
     */
    public DbbSqlJoinInfo getJoinInfo()
	{
	Vector tables = new Vector();
	Vector clauses = new Vector();
	for (int i=0; i<this.size(); i++)
	    {
	    DbbSqlKey key = getKeyAt(i);
	    DbbSqlTable pk = key.getPkTable();
	    DbbSqlTable fk = key.getFkTable();
	    if ( !tables.contains(pk) )
		tables.addElement(pk);
	    if ( !tables.contains(fk) )
		tables.addElement(fk);
	    clauses.addElement( key.getDirectJoin() );
	    clauses.addElement( key.getReverseJoin() );
	    }
	return new DbbSqlJoinInfo(tables, clauses);
	}


    /**
     * Return the preferred Join Key Path.
     * In this case the preferred path is the one which contains
     * the searched preferred sequence of tables.
     */
    public static DbbSqlJoinKeyStack getPreferredStack(DbbSqlTable start,
						       DbbSqlTable dest,
						       Vector allKeyPath)
	{
	int nb = allKeyPath.size(),len;
	DbbSqlJoinKeyStack stack ;
	DbbSqlKey key;

	Vector preferred = new Vector();

	for (int i=0; i<nb; i++)
	    {
	    stack = (DbbSqlJoinKeyStack)allKeyPath.elementAt(i);
	    if (debug) System.out.println("Path n." + i + ":\n" + stack);
	    len = stack.size();
	    for (int j=0; j<len; j++)
		{
		key = stack.getKeyAt(j);

		// The match is ordered, so a key preferred for A to B does not mark a route searched from
		// B to A.
		if ( (key != null) && (key.isPreferredKey(start, dest)) )
		    {
		    preferred.addElement(stack);
		    // Stop iterations on the keys
		    break;
		    }

		}
	    }

	// Without any preferred route, every route competes on length alone.
	if (preferred.size() != 0)
	    {
	    return getShortestStack(preferred);
	    }
	else
	    {
	    // Return the shortest path
	    return getShortestStack(allKeyPath);
	    }
	}


} // DbbSqlJoinKeyStack
