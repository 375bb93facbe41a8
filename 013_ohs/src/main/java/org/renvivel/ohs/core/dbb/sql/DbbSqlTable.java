package org.renvivel.ohs.core.dbb.sql;

import java.io.Serializable;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.server.DbbSession;

/**
 * Utility class for managing table names.
 * <br>
 * Fully qualified table names look like this:
 *
 * <br>&nbsp; dbname.owner.table
 * <br>or
 * <br>&nbsp; dbname..table
 * <br>
 *
 * where
 *
 * <ul>
 * <li> dbname is the name of the database (e.g. opc63)
 * <li> owner is the name of the table owner (e.g. dbo)
 * <li> table is the table name (e.g. eso_users)
 * </ul>
 *
 * <br>
 *
 * Missing database and owner names can be filled in
 * with the defaults of a session using
 * <code>completeTable(DbbSession db_session)</code>.
 */
public class DbbSqlTable implements Serializable
{
    /* class identifier.
     */
    private static final String rcsid = "$Id: DbbSqlTable.java,v 1.2 2004/04/08 12:09:51 jdoe Exp $";

    static private Logger stdlog_ =
      Logger.getLogger(DbbSqlTable.class);

    /**
     * the database name
     */
    private String database_ = null;

    /**
     * owner of table
     */
    private String owner_ = null;

    /**
     * name of table
     */
    private String table_ = null;

    /**
     * creates a table with given name
     */
    public DbbSqlTable(String table_name)
    {
       this(null, null, table_name);
    }

    /**
     * creates a table with given name and database
     */
    public DbbSqlTable(String db_name, String table_name)
    {
       this(db_name, null, table_name);
    }

    /**
     * creates a table with given name, database and owner
     *
     * @exception IllegalArgumentException if table name is not set
     */
    public DbbSqlTable(String db_name, String owner_name, String table_name)
    {
         // A null or blank table name is rejected. A valid name is stored as given, untrimmed.
         if(table_name == null || table_name.trim().equals(""))
             throw new IllegalArgumentException("bad table name: " + table_name);


        table_ = table_name;
        setDatabase(db_name);
        setOwner(owner_name);
    }

    /**
     * gets database name
     */
    public String getDatabase()
    {
        return database_;
    }

    /**
     * gets owner name
     */
    public String getOwner()
    {
        return owner_;
    }

    /**
     * gets table name
     */
    public String getTable()
    {
        return table_;
    }

    /**
     * sets database name
     */
    public void setDatabase(String db_name)
    {
        // Null or blank names are ignored, so these setters can never clear a value that is
        // already set.
        if(db_name != null && !db_name.trim().equals(""))
        {
            database_ = db_name;
        }
    }

    /**
     * sets owner name
     */
    public void setOwner(String owner_name)
    {
        if(owner_name != null && !owner_name.trim().equals("") )
        {
            owner_ = owner_name;
        }
    }


    /**
     * This method is called in order to complete the table information
     * that might be incomplete because the object has been
     * constructed with no database name and/or owner information
     * about the table location in the database.
     */
    public void completeTable(DbbSession db_session)
    {
        // Only missing parts are filled in. Parts that are already set keep their values.
        if(database_ == null)
            database_ = db_session.getDefaultDatabase();
        
        if(owner_ == null)
            owner_ = db_session.getDefaultOwner();
    }


    /**
     * compares if this table has the same full table string
     */
    public boolean equals(Object obj)
    {
        if(obj == null)
            return false;

        // Equality and hashCode both use get(), so two tables are equal exactly when their
        // qualified strings match.
        DbbSqlTable table_obj = (DbbSqlTable) obj;
        String tbl_1 = this.get();
        String tbl_2 = table_obj.get();

        return tbl_1.equals(tbl_2);
    }

    /**
     * hashcode for tables, calculate hashcode from its fulltablename
     */
    public int hashCode()
    {
        // The hash depends on database and owner, which setDatabase, setOwner and completeTable
        // can change. Do not change a table while it sits in a hashed collection.
        String tbl = this.get();
        return tbl.hashCode();
    }

    /**
     * gets the fully qualified table name
     * database.owner.tablename
     */
    public String get()
    {
        String ret = "";
           // Both parts set gives "opc63.dbo.eso_users". With only a database it gives
           // "opc63..eso_users". Without a database it is just "eso_users", even when an owner is
           // set.
           if(database_ != null && owner_ != null)
           {
               ret = database_ + ".";
               ret += owner_ + ".";
               ret += table_;
           }
           else if(database_ != null)
           {
               ret = database_ + "..";
               ret += table_;
           }
           else
           {
               // no database: the owner is not used
               ret = table_;
           }

           return ret;
    }

    /**
     * returns the fully qualified table name
     * database.owner.table_
     */
    public String toString()
    {
        return get();
    }
        
    /**
     * main method
     */
    public static void main(String[] args)
    {
       try
       {

          DbbSqlTable t1 = new DbbSqlTable("opc63", "dbo", "eso_users");
          DbbSqlTable t2 = new DbbSqlTable("eso_users");

          stdlog_.debug("Table t1: <" + t1.get() + ">");
          stdlog_.debug("Table t2: <" + t2.get() + ">");
          stdlog_.debug("t1 compared with t2: <" + t1.equals(t2) + ">");
          stdlog_.debug("t2 compared with t1: <" + t2.equals(t1) + ">");

          DbbSqlTable t3 = new DbbSqlTable("opc63", null, "eso_users");
          DbbSqlTable t4 = new DbbSqlTable("opc63", null, "eso_users");

          stdlog_.debug("Table t3: <" + t3.get() + ">");
          stdlog_.debug("Table t4: <" + t4.get() + ">");
          stdlog_.debug("t3 compared with t4: <" + t3.equals(t4) + ">");
          stdlog_.debug("t4 compared with t3: <" + t4.equals(t3) + ">");

          // t5 has an owner but no database, so get() ignores the owner and t5 equals t6.
          DbbSqlTable t5 = new DbbSqlTable(null, "dbo", "eso_users");
          DbbSqlTable t6 = new DbbSqlTable(null, null, "eso_users");

          stdlog_.debug("Table t5: <" + t5.get() + ">");
          stdlog_.debug("Table t6: <" + t6.get() + ">");
          stdlog_.debug("t5 compared with t6: <" + t5.equals(t6) + ">");
          stdlog_.debug("t6 compared with t5: <" + t6.equals(t5) + ">");

          stdlog_.debug("Table t2: <" + t2.get() + ">");
          stdlog_.debug("Table t6: <" + t6.get() + ">");
          stdlog_.debug("t2 compared with t6: <" + t2.equals(t6) + ">");
          stdlog_.debug("t6 compared with t2: <" + t6.equals(t2) + ">");

       }
       catch(Exception e)
       {
          stdlog_.warn("", e);
       }
    }

}
