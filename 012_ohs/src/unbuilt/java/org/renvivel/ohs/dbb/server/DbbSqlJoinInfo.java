package org.renvivel.ohs.dbb.server;

import java.util.Vector;

import org.renvivel.ohs.dbb.sql.DbbSqlTable;

/**
 * Class which contains a list of the tables which are used
 * for a JOIN query and all the tests for the WHERE clause.
 */

public class DbbSqlJoinInfo {

    /**
     * Holds DbbSqlTable entries with no duplicates once merged.
     */
    protected Vector tables_;
    /**
     * Holds clause strings such as "a.x = b.y".
     */
    protected Vector clauses_;


    public DbbSqlJoinInfo()
	{
	tables_ = new Vector();
	clauses_ = new Vector();
	}


    /**
     * The given vectors are used directly, and merges add to them.
     */
    public DbbSqlJoinInfo(Vector tables, Vector clauses)
	{
	tables_ = tables;
	clauses_ = clauses;
	}


    /**
     * Return the tables
     */
    public DbbSqlTable[] getTables()
	{
	DbbSqlTable [] tab = new DbbSqlTable[tables_.size()];
	tables_.copyInto(tab);
	return tab;
	}


    /**
     * Return the WHERE clause string
     */
    public String[] getClauses()
	{
	String [] list = new String[clauses_.size()];
	clauses_.copyInto(list);
	return list;
	}


    /**
     * Add in the list the not already listed table names.
     */
    public void mergeTables(DbbSqlJoinInfo info)
	{
	DbbSqlTable [] list = info.getTables();
	int len = list.length;
	for (int i=0; i<len; i++)
	    {
	    DbbSqlTable tab = (DbbSqlTable)list[i];
	    if (!isContainedTable(tab))
		tables_.addElement(tab);
	    }
	}


    /**
     * Add in the list the not already listed tests for where clause.
     */
    public void mergeClauses(DbbSqlJoinInfo info)
	{
	String [] list = info.getClauses();
	int len = list.length;
	for (int i=0; i<len; i++)
	    {
	    String test = list[i];
	    if (!isContainedClause(test))
		clauses_.addElement(test);
	    }
	}


    public boolean isContainedTable(DbbSqlTable table)
	{
	return tables_.contains(table);
	}


    public boolean isContainedClause(String test)
	{
	return clauses_.contains(test);
	}


    /**
     * Merge the list of DbbSqlJoinInfo given in the Vector
     */
    public static DbbSqlJoinInfo merge(Vector infos)
	{
	DbbSqlJoinInfo info = new DbbSqlJoinInfo();
	int max = infos.size();
	DbbSqlJoinInfo temp = null;
	for (int i=0; i<max; i++)
	    {
	    temp = (DbbSqlJoinInfo)infos.elementAt(i);
	    info.mergeTables(temp);
	    info.mergeClauses(temp);
	    }
	return info;
	}


    public String toString()
	{
	String dump = "";
	dump += "Tables: " + tables_ + "\n";
	int len = clauses_.size();
	for (int i=0; i<len; i++)
	    dump += "Joins:  " + clauses_.elementAt(i) + "\n";
	return dump;
	}

}// DbbSqlJoinInfo
