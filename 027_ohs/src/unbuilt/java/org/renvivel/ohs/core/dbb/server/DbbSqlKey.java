/*
 * Holds one foreign-key link between a primary-key column and a foreign-key column, built either
 * from a JDBC imported-keys row or from explicit tables and columns. Its name is its identity for
 * equals and hashCode. It renders the link as SQL equality clauses in both directions, and it can
 * be marked preferred for one ordered pair of start and end tables.
 */
package org.renvivel.ohs.core.dbb.server;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;

/** This class maps the foreign key relations
 *  retrieved from the database through the
 *  meta database info.
 */
public class DbbSqlKey {
  
  private final static String rcsid = 
      "$Id: DbbSqlKey.java,v 1.2 2004-04-08 12:09:51 devuser Exp $";
      
      
  private static Logger stdlog_ = Logger.getLogger(DbbSqlKey.class);

  
  String name_ = null ;
 
  DbbSqlTable pkTable_ = null;
  String pkColumn_ = null ;
 
  DbbSqlTable fkTable_ = null;
  String fkColumn_ = null ;

  /**
   * Set only by setPreferredKeyFlag, and read together with the two preferred tables below.
   */
  private boolean isPreferredKeyFlag = false;

  private DbbSqlTable preferredStartTable_ = null;
  private DbbSqlTable preferredEndTable_ = null;

      /** Builds the key from a row of the imported keys meta data
      */
  public DbbSqlKey(ResultSet rs) throws SQLException {    
    // Reads the standard getImportedKeys layout: columns 1 to 4 are the primary-key catalog,
    // schema, table and column, 5 to 8 the same for the foreign key, and 12 the foreign-key name.
    String from_cat = rs.getString(1);    
    String from_sch = rs.getString(2);
    String from_tbl = rs.getString(3);
    
    pkTable_ = new DbbSqlTable(from_cat, from_sch, from_tbl);
    pkColumn_ = rs.getString(4);
    
    String to_cat = rs.getString(5);    
    String to_sch = rs.getString(6);
    String to_tbl = rs.getString(7);
    
    fkTable_ = new DbbSqlTable(to_cat, to_sch, to_tbl);
    fkColumn_ = rs.getString(8) ;
    
    name_ = rs.getString(12);
    // Drivers may return no key name, so one is derived from the two columns to keep equals and
    // hashCode usable.
    if (name_ == null) {
      name_ = DbbSqlKey.generateKeyName(pkTable_, pkColumn_, fkTable_, fkColumn_);
    }
  }  
  
      
  public DbbSqlKey(String key_name, 
                   DbbSqlTable from_tbl, 
                   String from_col, 
                   DbbSqlTable to_tbl, 
                   String to_col) {
    
    pkTable_ = from_tbl ;
    pkColumn_ = from_col ;
    
    fkTable_ = to_tbl ;
    fkColumn_ = to_col ;
        
    // The name comes from the tables and columns, so two keys over the same columns are equal
    // whichever side is passed first.
    name_ = DbbSqlKey.generateKeyName(from_tbl, from_col, to_tbl, to_col);
    isPreferredKeyFlag = false ;
  }
  
      
      /** Builds a key name that does not depend on the
       *  order of the two columns
      */ 
  private static String generateKeyName(DbbSqlTable from_tbl, 
                                        String from_col, 
                                        DbbSqlTable to_tbl, 
                                        String to_col) {
    String key_name = null;
    
    String col1 = from_tbl.get() + "." + from_col ;
    String col2 = to_tbl.get() + "." + to_col ;
    // The greater string goes first: for a.x and b.y, both argument orders give fk_b.y_a.x.
    if (col1.compareTo(col2) < 0) {
      key_name = "fk_" + col2 + "_" + col1 ;
    } else {
      key_name = "fk_" + col1 + "_" + col2 ;
    }
    
    return key_name ;
  }
  
  
  private String getPkColumn() {
    return pkColumn_ ;
  }
  
  private String getFkColumn() {
    return fkColumn_ ;
  }
  
  private String getJoinClause() {
    // Uses each table's string form; with tables printing as P and F and columns id and pid, this
    // yields P.id = F.pid.
    String ret = pkTable_ + "." + pkColumn_ + " = " + fkTable_ + "." + fkColumn_;
    return ret ;
  }
  
  private String getDirectJoin() {
    return getJoinClause();
  }
  
  private String getReverseJoin() {
    String ret = fkTable_ + "." + fkColumn_ + " = " + pkTable_ + "." + pkColumn_;
    return ret;
  }
  
  public String getName() {
    return name_ ;
  }
  
  public DbbSqlTable getPkTable() {
    return pkTable_ ;
  }
  
  public DbbSqlTable getFkTable() {
    return fkTable_ ;
  }
  
  public void setPreferredKeyFlag(DbbSqlTable from, DbbSqlTable to) {
    // Null tables leave the key unchanged, so the flag is only set when both ends are known.
    if (from != null && to != null) {
      isPreferredKeyFlag = true;
      preferredEndTable_ = to;
      preferredStartTable_ = from;
    }
  }

  public boolean isPreferredKey() {
    return isPreferredKeyFlag;
  }
  public boolean isPreferredKey(DbbSqlTable from, DbbSqlTable to) {

    // Direction matters: a key preferred from A to B answers false when asked for B to A.
    if (preferredStartTable_ != null && preferredEndTable_ != null) {
      if (preferredStartTable_.equals(from) && preferredEndTable_.equals(to)) {
        return isPreferredKeyFlag;
      } 
      else {
        return false;
      }
    } 
    else {
      return false;
    }
  }
  
      /** Two keys are equal if they have the same name
      */    
  public boolean equals(Object obj) {
    // Throws ClassCastException when obj is not a DbbSqlKey. hashCode follows the name too.
    DbbSqlKey key = (DbbSqlKey)obj;
    String name = key.getName();
    
    if (name_.equals(name)) {
      return true ;
    } else {
      return false ;
    }
  }

  public int hashCode() {
    return (name_ == null) ? 0 : name_.hashCode();
  }
  
  
  
       
      /** Returns the direct and reverse join clauses. 
      */
  public String[] getJoinClauses() {
    
    // Always two clauses, direct then reverse, which getJoinInfo in the stack copies in full.
    String[] rc = new String[2] ;
    
    rc[0] = this.getDirectJoin();
    rc[1] = this.getReverseJoin();
    return rc;
  }
  

    public String toString() {
      
      String ret = "Foreign key: " + name_ + "\n" ;
      ret = ret + "PK TABLE:    " + pkTable_ + "\n" ;
      ret = ret + "FK TABLE:    "  + fkTable_ + "\n" ;
      return ret;
    }  
  
}
