package org.renvivel.ohs.dbb.sql;

import java.io.Serializable;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.server.DbbSession;

/**
 * Database, owner and table name of a sql table.
 * Two DbbSqlTable objects are equal if their qualified names, as returned by get(), are equal.
 * A missing database or owner can be filled in from a DbbSession with completeTable.
 */
public class DbbSqlTable implements Serializable {
  private static final String rcsid = "$Id: DbbSqlTable.java,v 1.7 2003/07/03 08:49:48 jsmith Exp $";

  /**
   * The logger is keyed by the class object, which is looked up by name once and cached in
   * dbbSqlTableClass.
   */
  private static Category stdlog_ = Category.getInstance((DbbSqlTable.dbbSqlTableClass==null)?(dbbSqlTableClass=loadClass("org.renvivel.ohs.dbb.sql.DbbSqlTable")):DbbSqlTable.dbbSqlTableClass);
  private String database_ = null;
  private String owner_    = null;
  private String table_    = null;

  /**
   * Constructor with table parameter only.
   * Database and owner will be timely obtained from the DbbSession
   * @param table relative table name
   */
  public DbbSqlTable (String table) {
    this(null,null,table);
  }
  /**
   * Constructor with owner and table parameters.
   * Database will be timely obtained from DbbSession
   * @param owner user or group owning the table
   * @param table relative table name
   */
  public DbbSqlTable (String owner, String table) {
    this(null,owner,table);
  }
  /**
   * Constructor with database, owner and table parameters.
   * Database and owner will be timely obtained from the DbbSession if not defined
   * @param database database hosting the table
   * @param owner user or group owning the table
   * @param table relative table name
   */
  public DbbSqlTable (String database, String owner, String table) {
    // An all-blank name is rejected here, so table_ is never null or blank and get() always has a
    // name to return.
    if((table == null)||(table.trim().equals("")))
      throw new IllegalArgumentException("bad table name: "+table);
    table_ = table;
    setDatabase(database);
    setOwner(owner);
  }
  public String getDatabase()  {
    return database_;
  }
  public String getOwner()     {
    return owner_;
  }
  public String getTable()     {
    return table_;
  }
  /**
   * Null or blank values are ignored rather than stored, so a set can never clear a database that
   * is already held.
   */
  public void setDatabase(String database)  {
    if((database != null)&&(!database.trim().equals("")))
      database_ = database;
  }
  public void setOwner(String owner)        {
    if((owner != null)&&(!owner.trim().equals("")))
      owner_ = owner;
  }
  /**
   * Complete this table instance with missing fields, extracted from supplied session
   * @param session input DbbSession
   */
  public void completeTable(DbbSession session) {
    // Only fields still null are filled, so values given explicitly are never overwritten by the
    // session defaults.
    if(database_ == null)
      database_ = session.getDefaultDatabase();
    if(owner_ == null)
      owner_ = session.getDefaultOwner();
  }
  /**
   * Two <tt>DbbSqlTable</tt> objects are equal if their qualified table names are equal.
   * @param o <tt>DbbSqlTable</tt> object
   * @return true if objects are identical
   */
  public boolean equals(Object o) {
    if(o == null) return false;
    // Any non-null argument that is not a DbbSqlTable makes this cast throw ClassCastException
    // instead of returning false.
    DbbSqlTable dbbSqlTable = (DbbSqlTable)o;
    // Equality depends on the fields present now, so calling completeTable can change whether two
    // instances are equal.
    return this.get().equals(dbbSqlTable.get());
  }
  /**
   * Return a hash code value for the object based on the qualified table name
   * @return 32-bit integer
   */
  public int hashCode() {
    // The hash follows get(), so completing an instance held in a hash set or map changes its hash
    // code.
    return this.get().hashCode();
  }
  /**
   * Return the String object representing the whole table
   * @return String table
   */
  public String get() {
    String table = "";
    // An owner without a database is dropped, so owner "dbo" with table "eso_users" gives just
    // "eso_users" and equals a bare "eso_users".
    if((database_ != null)&&(owner_ != null))
      table = database_ + "." + owner_ + "." + table_;
    else if(database_ != null)
      table = database_ + ".." + table_;
    else
      table = table_;

    return table;
  }
  /**
   * Return a String object representing this Object.
   * @return &lt; a String representation of this Object &gt;
   */
  public String toString() {
    return this.get();
  }

  /**
   * The equality cases below are written to the debug log, not checked.
   */
  public static void main(String args[]) {
    try {
      DbbSqlTable t1 = new DbbSqlTable("opc63","dbo","eso_users");
      DbbSqlTable t2 = new DbbSqlTable("eso_users");
      stdlog_.debug("Table t1: <"+t1.get()+">");
      stdlog_.debug("Table t2: <"+t2.get()+">");
      stdlog_.debug("t1 compared with t2: <"+t1.equals(t2)+">");
      stdlog_.debug("t2 compared with t1: <"+t2.equals(t1)+">");

      DbbSqlTable t3 = new DbbSqlTable("opc63",null,"eso_users");
      DbbSqlTable t4 = new DbbSqlTable("opc63",null,"eso_users");
      stdlog_.debug("Table t3: <"+t3.get()+">");
      stdlog_.debug("Table t4: <"+t4.get()+">");
      stdlog_.debug("t3 compared with t4: <"+t3.equals(t4)+">");
      stdlog_.debug("t4 compared with t3: <"+t4.equals(t3)+">");

      DbbSqlTable t5 = new DbbSqlTable(null,"dbo","eso_users");
      DbbSqlTable t6 = new DbbSqlTable(null,null,"eso_users");
      stdlog_.debug("Table t5: <"+t5.get()+">");
      stdlog_.debug("Table t6: <"+t6.get()+">");
      stdlog_.debug("t5 compared with t6: <"+t5.equals(t6)+">");
      stdlog_.debug("t6 compared with t5: <"+t6.equals(t5)+">");

      stdlog_.debug("Table t2: <"+t2.get()+">");
      stdlog_.debug("Table t6: <"+t6.get()+">");
      stdlog_.debug("t2 compared with t6: <"+t2.equals(t6)+">");
      stdlog_.debug("t6 compared with t2: <"+t6.equals(t2)+">");
    }
    catch(Exception e) {
      stdlog_.warn("",e);
    }
  }
	static Class dbbSqlTableClass;
	static Class loadClass(String name) {
		try { return Class.forName(name); }
		catch(ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
	}
}
