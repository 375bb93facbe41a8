/*
 * Holds a database, owner and table name and renders them as one qualified name that is used for
 * equality, hashing and printing. The table name is required, blank database or owner values are
 * dropped, and completeTable can later fill the missing parts from a DbbSession's defaults.
 */
package org.renvivel.ohs.dbb.sql;

import java.io.Serializable;

import org.renvivel.ohs.dbb.server.DbbSession;

public class DbbSqlTable implements Serializable {
  private  String database_;
  private  String owner_;
  private  String table_;
  
  public DbbSqlTable( String tableName ) {
    this( null, null, tableName );
  }
  
  public DbbSqlTable( String dbName, String tableName ) {
    this( dbName, null, tableName );
  }
  
  /**
   * A null, empty or whitespace-only table name is rejected; the other two parts go through the
   * setters, so blank values stay null.
   */
  public DbbSqlTable( String dbName, String owner, String tableName ) {
    if ( tableName == null || 
         tableName.trim().equals("") ) {
      throw new IllegalArgumentException("bad table name: "+tableName);
    }    
    table_ = tableName;
    setDatabase( dbName );
    setOwner( owner );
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
   * Null or blank input leaves the current value unchanged rather than clearing it.
   */
  public void setDatabase( String name ) {
    if ( name != null && 
         ! name.trim().equals("") ) {
      database_ = name;
    }    
  }
  
  public void setOwner( String name ) {
    if ( name != null && 
         ! name.trim().equals("") ) {
      owner_ = name;
    }    
  }
  

  
  /**
   * Only parts that are still null are filled, so names given at construction take precedence over
   * the session defaults.
   */
  public void completeTable( DbbSession ds ) {
    if ( database_ == null ) {
      database_ = ds.getDefaultDatabase();
    }

    if ( owner_ == null ) {
      owner_ = ds.getDefaultOwner();
    }
  }
  
  /**
   * Compares the strings from get(), so two tables are equal exactly when they render the same
   * qualified name.
   */
  public boolean equals( Object other ) {
    if (other == null) {
      return false;
    } else {
      DbbSqlTable tab = (DbbSqlTable ) other;
      return get().equals( tab.get() );
    }
  }
  
  public int hashCode() {
    return get().hashCode();
  }
  
  /**
   * There are three forms. With a database and owner the result is "opc63.dbo.eso_users". With a
   * database only it is "opc63..eso_users", leaving the owner slot empty. Without a database the
   * owner is not used at all, and the result is just "eso_users".
   */
  public String get() {
    String nm = "";
    if ( database_ != null && owner_ != null ) {
      nm += database_ + ".";
      nm += owner_ + ".";
      nm += table_;
    } else if ( database_ != null ) {
      nm += database_+"..";
      nm += table_;
    } else {
      nm = table_;
    }
    
    return nm;
  }
  public String toString() {
    return get();
  }
  
  //////////////////////////////////////////////////////////////////////////////
  //  TEST MAIN
  
  public static void main( String[] args ) {

    // Prints tables built in different ways and compares them both ways. t1 and t2 render
    // differently and are unequal, t3 and t4 match, and t5, t6 and t2 all render as "eso_users"
    // and so compare equal.
    try {
      
      DbbSqlTable t1 = new DbbSqlTable( "opc63", 
                                        "dbo", 
                                        "eso_users" );
      DbbSqlTable t2 = new DbbSqlTable( "eso_users" );
      
      System.out.println("Table t1: <"+t1.get()+">"); 
      System.out.println("Table t2: <"+t2.get()+">");
      System.out.println("t1 compared with t2: <"+t1.equals( t2 )+">");
      System.out.println("t2 compared with t1: <"+t2.equals( t1 )+">");
      
      DbbSqlTable t3 = new DbbSqlTable( "opc63", 
                                        null, 
                                        "eso_users" );
      
      DbbSqlTable t4 = new DbbSqlTable( "opc63", 
                                        null, 
                                        "eso_users" );
      
      System.out.println("Table t3: <"+t3.get()+">"); 
      System.out.println("Table t4: <"+t4.get()+">");
      System.out.println("t3 compared with t4: <"+t3.equals( t4 )+">");
      System.out.println("t4 compared with t3: <"+t4.equals( t3 )+">");
      
      DbbSqlTable t5 = new DbbSqlTable( null, 
                                        "dbo", 
                                        "eso_users" );
      
      DbbSqlTable t6 = new DbbSqlTable( null, 
                                        null, 
                                        "eso_users" );
      
      System.out.println("Table t5: <"+t5.get()+">"); 
      System.out.println("Table t6: <"+t6.get()+">");
      System.out.println("t5 compared with t6: <"+t5.equals( t6 )+">");
      System.out.println("t6 compared with t5: <"+t6.equals( t5 )+">");
      
      System.out.println("Table t2: <"+t2.get()+">");
      System.out.println("Table t6: <"+t6.get()+">");
      System.out.println("t2 compared with t6: <"+t2.equals( t6 )+">");
      System.out.println("t6 compared with t2: <"+t6.equals( t2 )+">");
      
    }
    catch ( Exception ex ) {
      ex.printStackTrace();
    }
}
}
