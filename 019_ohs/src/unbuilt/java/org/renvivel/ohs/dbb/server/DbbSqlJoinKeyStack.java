package org.renvivel.ohs.dbb.server;

import java.util.Stack;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.sql.DbbSqlTable;

// ************************************************************************
/**
 ** This class implements a stack of DbbSqlKey with
 ** methods to extract the objects needed to compose
 ** a \smart\ join SQL statement.
 **
 **/
// ************************************************************************

public class DbbSqlJoinKeyStack extends Stack
{
    // ** Version string for cvs
    private static final String rcsid="$Id: DbbSqlJoinKeyStack.java,v 1.11 2003/07/03 08:49:48 jdoe Exp $";
    
    // ** Logger
    private static Category stdlog_ = Category.getInstance(DbbSqlJoinKeyStack.class);

    
    // method which returns the key at index i
    public DbbSqlKey getKeyAt(int index)
    {
        DbbSqlKey key = (DbbSqlKey)elementAt(index);
        return key;
    }

    // return the shortest stack in a vector of stacks
    private static final DbbSqlJoinKeyStack getShortestStack(Vector fkVector)
    {
        // 10000 acts as an upper bound; a stack with that many keys or more would never be chosen,
        // and an empty input gives back a new empty stack.
        int size = 10000;
        int vectorSize = fkVector.size();

        DbbSqlJoinKeyStack preferredStack = new DbbSqlJoinKeyStack();
        
        for (int i=0; i<vectorSize; i++) {
            DbbSqlJoinKeyStack allStack = (DbbSqlJoinKeyStack)fkVector.elementAt(i);
            int keyStackSize = allStack.size();
            // preferredStack starts non-null, so only the size test counts; with equal lengths the
            // first stack in the vector wins.
            if (keyStackSize<size || preferredStack == null) {
                preferredStack = allStack;
                size = keyStackSize;
            }
        }
        return preferredStack;
    }

    // return true if the stack contains the given table
    public boolean containsTable(DbbSqlTable table)
    {
        boolean found = false;
        // scan all keys in the stack
        int keynum = size();
        for (int i=0; i<keynum; i++) {
            DbbSqlKey key = getKeyAt(i);
            DbbSqlTable pke = key.getPkTable();
            DbbSqlTable fke = key.getFkTable();
            if (table.equals(pke) || table.equals(fke)) {
                found = true;
                break;
            }
        }
        return found;
    }

    
    // scan all keys in the stack and returns a DbbSqlJoinInfo object containing all the
    // necessary tables and link clauses to compose a query
    public DbbSqlJoinInfo getJoinInfo()
    {
        Vector tableVector = new Vector();
        Vector clauseVector = new Vector();
        
        // scan all keys in the stack
        for (int i=0; i<size(); i++) {
            DbbSqlKey key = getKeyAt(i);
            DbbSqlTable pke = key.getPkTable();
            DbbSqlTable fke = key.getFkTable();
            if (!tableVector.contains(pke)) {
                tableVector.addElement(pke);
            }
            if (!tableVector.contains(fke)) {
                tableVector.addElement(fke);
            }
            
            String[] clausesArray = key.getJoinClauses();
            // A key with null clauses still adds its tables; clauses are not checked for
            // duplicates here, unlike tables.
            for(int j=0; clausesArray != null && j<clausesArray.length; j++) {
                clauseVector.addElement(clausesArray[j]);
            }
        }

        return new DbbSqlJoinInfo(tableVector, clauseVector);

    }

    // method which is given a vector(stack) of stacks and returns the preferred one
    // based on some criteria (shorter lenght...).
    public static DbbSqlJoinKeyStack getPreferredStack(DbbSqlTable start, DbbSqlTable end, Vector fkVector)
    {
        int vectorSize = fkVector.size();
        Vector preferredVector = new Vector();

        // first of all choose preferred stacks
        for (int i=0; i<vectorSize; i++) {
            DbbSqlJoinKeyStack allStack = (DbbSqlJoinKeyStack)fkVector.elementAt(i);
            int keyStackSize = allStack.size();
            for (int j=0; j<keyStackSize; j++) {
                DbbSqlKey key = allStack.getKeyAt(j);
                // A stack counts as preferred if any one of its keys is preferred for this start
                // and end pair; it is added at most once, thanks to the break.
                if (key != null && key.isPreferredKey(start, end)) {
                    preferredVector.addElement(allStack);
                    break;
                }
            }
        }
        
        // if some preferred stack exists, return shortest
        if (preferredVector.size() != 0) {
            return getShortestStack(preferredVector);
        }
        

        // finally consider only shortest stack
        return getShortestStack(fkVector);
        
    }
    
    
}
