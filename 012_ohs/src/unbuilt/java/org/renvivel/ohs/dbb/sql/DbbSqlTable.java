/*
 * Value object for a table name with optional database and owner qualifiers, which get renders as
 * a dotted SQL name. Only the table part is required when the object is built. The database and
 * owner can be set later through the setters or filled from a session's defaults by completeTable.
 * Equality and hash code both come from the rendered name, so two objects are equal whenever they
 * print the same.
 */
package org.renvivel.ohs.dbb.sql;

import java.io.Serializable;

import org.renvivel.ohs.dbb.server.DbbSession;

@SuppressWarnings("serial")
public class DbbSqlTable implements Serializable {

    private String database_;
    private String owner_;
    private String table_;

    public DbbSqlTable(String table) {
	this(null, null, table);
    }

    public DbbSqlTable(String database, String table) {
	this(database, null, table);
    }


    public DbbSqlTable(String database, String owner, String table) {
	// A null or all-blank table name is rejected; the other two parts may be missing.
	if(table==null || table.trim().equals("")) {
	    throw new IllegalArgumentException("bad table name: "+table);
	}
	table_ = table;
	setDatabase(database); // database can be given or can be assigned later
	setOwner(owner); // owner can be not given or can be assigned later
    }


    public String getDatabase() {
	return database_;
    }

    public String getOwner() {
	return owner_;
    }

    public String getTable() {
	return table_;
    }

    /**
     * Null or blank input is ignored, so a database that has been set can't be cleared through
     * this setter.
     */
    public void setDatabase(String database) {
	if(database!=null && !database.trim().equals("")) {
	    database_ = database;
	}
    }

    public void setOwner(String owner) {
	if(owner!=null && !owner.trim().equals("")) {
	    owner_ = owner;
	}
    }

    // Completes table name with default values if not given
    public void completeTable(DbbSession session) {
	// Only missing parts are filled; values already set are kept.
	if(database_==null) {
	    database_ = session.getDefaultDatabase();
	}
	if(owner_==null) {
	    owner_ = session.getDefaultOwner();
	}
    }

    /**
     * The name depends on mutable fields, so calling a setter or completeTable changes the hash
     * code; such an object should not be changed while it is stored in a hash-based collection.
     */
    public boolean equals(Object obj) {
	DbbSqlTable t = (DbbSqlTable) obj;
	return get().equals(t.get());
    }

    public int hashCode() {
	return get().hashCode();
    }

    // returns a fully qualified table name
    public String get() {
	String table;
	// There are three forms. ("opc63","dbo","eso_users") gives "opc63.dbo.eso_users"; with no
	// owner the result is "opc63..eso_users"; with no database it is just "eso_users", and any
	// owner is left out.
	if(database_==null || owner_ == null) {
	    if(database_==null) {
		table = table_;
	    }
	    else {
		table = database_+".."+table_;
	    }
	}
	else {
	    table = database_+"."+owner_+"."+table_;
	}
	return table;
    }

    public String toString() {
	return get();
    }


    /**
     * Prints names and equality checks in both directions; t5 and t6 both render as "eso_users"
     * and so compare equal.
     */
    public static void main(String args[]) {

	try {
	    DbbSqlTable t1 = new DbbSqlTable("opc63","dbo","eso_users");
	    DbbSqlTable t2 = new DbbSqlTable("eso_users");
	    System.out.println("Table t1: <"+t1.get()+">");
	    System.out.println("Table t2: <"+t2.get()+">");
	    System.out.println("t1 compared with t2: <"+t1.equals(t2)+">");
	    System.out.println("t2 compared with t1: <"+t2.equals(t1)+">");

	    DbbSqlTable t3 = new DbbSqlTable("opc63", null, "eso_users");
	    DbbSqlTable t4 = new DbbSqlTable("opc63", null, "eso_users");
	    System.out.println("Table t3: <"+t3.get()+">");
	    System.out.println("Table t4: <"+t4.get()+">");
	    System.out.println("t3 compared with t4: <"+t3.equals(t4)+">");
	    System.out.println("t4 compared with t3: <"+t4.equals(t3)+">");
	    DbbSqlTable t5 = new DbbSqlTable(null,"dbo","eso_users");
	    DbbSqlTable t6 = new DbbSqlTable(null,null,"eso_users");
	    System.out.println("Table t5: <"+t5.get()+">");
	    System.out.println("Table t6: <"+t6.get()+">");
	    System.out.println("t5 compared with t6: <"+t5.equals(t6)+">");
	    System.out.println("t6 compared with t5: <"+t6.equals(t5)+">");

	    System.out.println("Table t2: <"+t2.get()+">");
	    System.out.println("Table t6: <"+t6.get()+">");
	    System.out.println("t2 compared with t6: <"+t2.equals(t6)+">");
	    System.out.println("t6 compared with t2: <"+t6.equals(t2)+">");
	}
	catch(Exception e) {
	    e.printStackTrace();
	}
    }
}
