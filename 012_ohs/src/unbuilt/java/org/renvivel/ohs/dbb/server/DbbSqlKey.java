/*
 * Represents one foreign key as two table-and-column ends plus a name, and equality and hashing
 * use only the name. That lets Vector.contains and Hashtable lookups treat keys with the same name
 * as one key. A key is built either from the current row of a JDBC imported-keys result or from
 * explicit tables and columns. It can also be marked preferred for one ordered pair of tables,
 * which route selection reads.
 */
package org.renvivel.ohs.dbb.server;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.renvivel.ohs.dbb.sql.DbbSqlTable;

/**
 * Foreign key linking a primary key column to a foreign key column.
 */

public class DbbSqlKey
    {

    public static boolean debug = false;

    String name_;

    DbbSqlTable pkTable_;
    String pkColumn_;

    DbbSqlTable fkTable_;
    String fkColumn_;

    // Preferred Key flag and Tables
    private boolean isPreferredKeyFlag=false;
    private DbbSqlTable preferredStartTable_;
    private DbbSqlTable preferredEndTable_;


    /**
     * Reads the current row by position in the JDBC imported-keys layout: columns 1 to 4 are the
     * primary catalog, schema, table and column, 5 to 8 the same for the foreign side, and 12 the
     * key name. The caller must already have moved onto a row.
     */
    public DbbSqlKey(ResultSet keyResults) throws SQLException
	{
	ResultSet rs = keyResults;
	String pk_cat, pk_sch, pk_tbl, pk_col, fk_cat, fk_sch, fk_tbl, fk_col;


	pk_cat = rs.getString(1);
	pk_sch = rs.getString(2);
	pk_tbl = rs.getString(3);
	pkTable_ = new DbbSqlTable(pk_cat, pk_sch, pk_tbl);
	pk_col = rs.getString(4);
	pkColumn_ = pk_col;

	fk_cat = rs.getString(5);
	fk_sch = rs.getString(6);
	fk_tbl = rs.getString(7);
	fkTable_ = new DbbSqlTable(fk_cat, fk_sch, fk_tbl);
	fk_col = rs.getString(8);
	fkColumn_ = fk_col;

	name_ = rs.getString(12);

	if (debug)
	    System.out.println("KEY:       " + name_   + "\n" +
			   "from_cat:  " + pk_cat  + "\n" +
			   "from_sch:  " + pk_sch  + "\n" +
			   "from_tbl:  " + pk_tbl  + "\n" +
			   "pk_column: " + pk_col  + "\n" +
			   "to_cat:    " + fk_cat  + "\n" +
			   "to_sch:    " + fk_sch  + "\n" +
			   "to_tbl:    " + fk_tbl  + "\n" +
			   "fk_column: " + fk_col  + "\n" );
	}


    public DbbSqlKey(String name,
		     DbbSqlTable pkTable,  String pkColumn,
		     DbbSqlTable fkTable,  String fkColumn)
	{
	pkTable_ = pkTable;
	pkColumn_ = pkColumn;

	fkTable_ = fkTable;
	fkColumn_ = fkColumn;

	// The given name is ignored, a name is built from the columns
	name_ = generateKeyName(pkTable, pkColumn, fkTable, fkColumn);

	isPreferredKeyFlag = false;
	}


    /**
     * The string that sorts later goes first, so swapping the two ends gives the same name: with
     * "p" and "f" either way round the result is "fk_p_f".
     */
    private static String generateKeyName(DbbSqlTable pkTable,  String pkColumn,
			       DbbSqlTable fkTable,  String fkColumn)
	{
	String str = null;
	String pk = "" + pkTable.get() + "." + pkColumn;
	String fk = "" + fkTable.get() + "." + fkColumn;
	if ( pk.compareTo(fk) < 0 )
	    str = "fk_" + fk + "_" + pk;
	else
	    str = "fk_" + pk + "_" + fk;

	return str;
	}


    public String getName()
	{
	return name_;
	}


    public DbbSqlTable getPkTable()
	{
	return pkTable_;
	}


    public String getPkColumn()
	{
	return pkColumn_;
	}


    public DbbSqlTable getFkTable()
	{
	return fkTable_;
	}


    public String getFkColumn()
	{
	return fkColumn_;
	}



    /**
     * A null table leaves the earlier preference unchanged.
     */
    public void setPreferredKeyFlag(DbbSqlTable t1, DbbSqlTable t2)
	{
	if (t1==null || t2==null)
	    return;
	isPreferredKeyFlag = true;
	preferredEndTable_ = t2;
	preferredStartTable_ = t1;
	}


    public boolean isPreferredKey()
	{
	return isPreferredKeyFlag;
	}


    /**
     * Check if the key link the two tables.
     */
    public boolean isPreferredKey(DbbSqlTable t1, DbbSqlTable t2)
	{
	// The two tables must match the stored start and end in that order.
	if (preferredStartTable_==null || preferredEndTable_ == null)
	    return false;

	if ( preferredStartTable_.equals( t1 ) &&
	     preferredEndTable_.equals( t2 ) )
	    return isPreferredKeyFlag;

	return false;
	}


    /**
     * Equality is by name only; a non-DbbSqlKey argument throws ClassCastException. hashCode
     * follows the name too.
     */
    public boolean equals(Object ao)
	{
	// Two keys are equal exactly when their names are equal.
	String aName = ((DbbSqlKey)ao).getName();
	if (name_.equals( aName ))
	    return true;
	else
	    return false;
	}

    /**
     * Matches equals, so Hashtable and Vector lookups agree on identity.
     */
    public int hashCode()
	{
	return (name_ == null) ? 0 : name_.hashCode();
	}


    public String getJoinClause()
	{
	String test = "";
	test += pkTable_ + "." + pkColumn_ + " = " +
	        fkTable_ + "." + fkColumn_ ;
	return test;
	}

    public String getDirectJoin()
	{
	return getJoinClause();
	}


    /**
     * Same equality as getDirectJoin with the foreign side written first.
     */
    public String getReverseJoin()
	{
	String test = "";
	test += fkTable_ + "." + fkColumn_ + " = " +
	        pkTable_ + "." + pkColumn_ ;
	return test;
	}


    public String toString()
	{
	String str = "";
	str += "Foreign key: " + name_  + "\n";
	str += "PK TABLE:    " + pkTable_ + "\n";
	str += "FK TABLE:    " + fkTable_ + "\n";
	return str;
	}

    }// DbbSqlKey
