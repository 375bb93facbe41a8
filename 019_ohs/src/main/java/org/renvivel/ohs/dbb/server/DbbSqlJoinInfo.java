package org.renvivel.ohs.dbb.server;

import java.util.Vector;

import org.renvivel.ohs.dbb.sql.DbbSqlTable;

/**
 * Holds the tables and join clauses needed to link a set of tables in one query; duplicates are
 * removed only by the merge methods.
 */
public class DbbSqlJoinInfo
{
    protected Vector tables_;
    protected Vector clauses_;

    public DbbSqlTable[] getTables()
    {
        // Copies into new arrays, so callers cannot change the internal vectors through these
        // arrays.
        DbbSqlTable[] table_arr = new DbbSqlTable[tables_.size()];
        tables_.copyInto(table_arr);
        return table_arr;
    }
    public String[] getClauses()
    {
        String[] clause_arr = new String[clauses_.size()];
        clauses_.copyInto(clause_arr);
        return clause_arr;
    }

    // check if the passed tables are not already contained...if they are not, insert them into the vector
    public void mergeTables(DbbSqlJoinInfo info)
    {
        DbbSqlTable[] tables = info.getTables();
        for (int i=0; i<tables.length; i++) {
            if (!isContainedTable(tables[i])) {
                tables_.addElement(tables[i]);
            }
        }
        
    }
    
    // check if the passed clauses are not already contained...if they are not, insert them into the vector

    public void mergeClauses(DbbSqlJoinInfo info)
    {
        String[] clauses = info.getClauses();
        for (int i=0; i<clauses.length; i++) {
            if (!isContainedClause(clauses[i])) {
                clauses_.addElement(clauses[i]);
            }
        }
        
    }
    
    // check if tables are already in
    public boolean isContainedTable(DbbSqlTable table)
    {
        return tables_.contains(table);
    }

    // check if clauses are already in
    public boolean isContainedClause(String clause)
    {
        return clauses_.contains(clause);
    }

    
    
    // merge the list of passed DbbSqlJoinInfo into a new one and return it
    public static DbbSqlJoinInfo merge(Vector jlist)
    {
        DbbSqlJoinInfo jinfo = new DbbSqlJoinInfo();

        int size = jlist.size();
        for (int i=0; i<size; i++) {
            DbbSqlJoinInfo tInfo = (DbbSqlJoinInfo)jlist.elementAt(i);
            jinfo.mergeTables(tInfo);
            jinfo.mergeClauses(tInfo);
        }
        return jinfo;
    }

    public String toString()
    {
        String res = "";
        res+="Tables: "+tables_+'\n';
        int jn = clauses_.size();
        for (int i=0; i<jn; i++) {
            res += "Joins:  "+clauses_.elementAt(i)+'\n';
        }
        return res;
    }
    
    public DbbSqlJoinInfo()
    {
        tables_ = new Vector();
        clauses_ = new Vector();
    }

    public DbbSqlJoinInfo(Vector tablesv, Vector clausesv)
    {
        // The given vectors are used as they are, not copied, so later changes by the caller show
        // up here.
        tables_ = tablesv;
        clauses_ = clausesv;
    }
    
}
