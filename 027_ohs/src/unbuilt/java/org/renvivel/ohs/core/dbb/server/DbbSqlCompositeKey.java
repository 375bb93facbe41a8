package org.renvivel.ohs.core.dbb.server;

import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;

/**
 * Represents a join on several columns between two tables, optionally
 * a left outside join.
 * In this class we want to specify the key of two tables which plays the role
 * of foreign keys. Those keys have an external referential constraint
 * specifing that an attribute of a table (To) is a foreign key
 * to the primary key of the other table (From).
 */

public class DbbSqlCompositeKey extends DbbSqlKey
{
    private static Logger stdlog_ = Logger.getLogger(DbbSqlCompositeKey.class);

    /**
     * Columns data members
     */

    /**
     * PK
     */
    Vector<String> pkColumns_ = new Vector<String>();
    /**
     * FK
     */
    Vector<String> fkColumns_ = new Vector<String>();

    boolean leftOutsideJoin_ = false;

    //====================================================
    // Constructor
    //====================================================

    public DbbSqlCompositeKey(
        String key_name, DbbSqlTable from_tbl, String[] from_cols,
        DbbSqlTable to_tbl, String[] to_cols, boolean leftOutsideJoin)
    {
        // The base class gets only the first column pair; from_cols must be non-empty and to_cols
        // at least as long, else ArrayIndexOutOfBoundsException.
        super(key_name, from_tbl, from_cols[0], to_tbl, to_cols[0]);
        for (int i = 0; i < from_cols.length; i++)
        {
            pkColumns_.addElement(from_cols[i]);
            fkColumns_.addElement(to_cols[i]);
        }

        // Built after the columns are filled; with tables rendering as A and B and columns x,y and
        // p,q the name is "compKey_A_x_yB_p_q".
        name_ = generateKeyName();
        leftOutsideJoin_ = leftOutsideJoin;
    }

    /**
     * generate key
     * @return String key
     */
    private String generateKeyName()
    {
        // START KEY
        StringBuffer key_name = new StringBuffer("compKey_");
        // Left Table.PK

        key_name.append(pkTable_.get());

        for (int i = 0; i < pkColumns_.size(); i++)
        {
            key_name.append("_" + pkColumns_.elementAt(i));
        }

        // Right Table.PK
        key_name.append(fkTable_.get());

        for (int i = 0; i < fkColumns_.size(); i++)
        {
            key_name.append("_" + fkColumns_.elementAt(i));
        }

        return key_name.toString();
    }
    /**
     * Return a sql join statement
     */
    private String getJoinClause(String pkC, String fkC)
    {
        // "*=" is the Transact-SQL outer join operator, keeping every row of the PK table even
        // without a match.
        String op = (leftOutsideJoin_ ? "*=" : "=");

        // Both tables appear as their toString text.
        String ret = pkTable_ + "." + pkC + " " + op + " " + fkTable_ + "." + fkC;

        return ret;
    }

    /**
     * Return the key name
     */
    public String getName()
    {
        return name_;
    }

    /**
     * Return the PK table referenced by this key
     */
    public DbbSqlTable getPkTable()
    {
        return pkTable_;
    }

    /**
     * Return the FK table referenced by this key
     */
    public DbbSqlTable getFkTable()
    {
        return fkTable_;
    }

    /**
     * Compare two keys. In this implementation KEY names
     * are expcted to be matching
     */
    public boolean equals(Object obj)
    {
        // Only names are compared; a null argument throws NullPointerException and a non-key
        // argument ClassCastException.
        DbbSqlKey key = (DbbSqlKey) obj;
        String name = key.getName();

        if (name_.equals(name))
        {
            return true;
        }
        return false;
    }

    /**
     * Return the KEY join statement: the conditions on all the
     * columns joined by AND, as a single element array
     */
    public String[] getJoinClauses()
    {
        // All pairs go into a single clause, for example "A.x = B.p AND A.y = B.q".
        String[] rc = new String[1];
        StringBuffer j = new StringBuffer();

        for (int i = 0; i < pkColumns_.size(); i++)
        {
            String andStr = (i==0? "":" AND ");
            j.append(andStr + getJoinClause(
                    pkColumns_.elementAt(i), fkColumns_
                .elementAt(i)));
        }
        rc[0] = j.toString();

        return rc;
    }

    /**
     * For dumping the object
     */
    public String toString()
    {
        String ret = "Foreign key: " + name_ + "\n";
        ret = ret + "PK TABLE:    " + pkTable_  + "\n";
        ret = ret + "FK TABLE:    " + fkTable_ + "\n";
        
        return ret;
    }
}
