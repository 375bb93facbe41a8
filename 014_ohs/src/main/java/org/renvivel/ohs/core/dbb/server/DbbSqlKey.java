/*
 * Models one join link between two tables as a primary-key side and a foreign-key side, built
 * either from a metadata result row or from explicit tables and columns. Its name is derived so
 * that the same link seen from either end gets one name, and equals and hashCode rely on that name
 * alone. getJoinClauses turns the link into SQL equality text in both directions, and can wrap
 * each column in a function template. A separate preferred-path mark records a start and end
 * table, so that one direction of travel can be singled out.
 */
package org.renvivel.ohs.core.dbb.server;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;

/** DbbSqlKey.java
 * This class represents a foreign key in a table - it enables the tool to
 * perform joins. 
 */

public class DbbSqlKey {
  // this declares a static logger for this class for the standard output
  protected static Logger stdlog = Logger.getLogger(DbbSqlKey.class);

  /////////////////////////
  // private properties //
  /////////////////////////
  // foreign key details

  // name
  String name_ = null;

  // primary key table
  DbbSqlTable pkTable_ = null;

  // primary key column
  String pkColumn_ = null;

  // foreign key table (i.e., table with index
  // which links to the pkTable_
  DbbSqlTable fkTable_ = null;

  // foreign key column
  String fkColumn_ = null;

  // flag indicating whether key is a preferred key
  private boolean isPreferredKeyFlag = false;

  // start table (for preferred key)
  private DbbSqlTable preferredStartTable_ = null;

  // end table (for preferred key)
  private DbbSqlTable preferredEndTable_ = null;
  
  private String from_function;
  private String to_function;
  
  ///////////////////////////////////////////////
  // Constructor - builds a key from a row of  //
  //    a foreign key metadata result set      //
  ///////////////////////////////////////////////
  public DbbSqlKey(ResultSet rs) throws SQLException {
    // Positions 1 to 4 give the primary-key catalog, schema, table and column, positions 5 to 8
    // give the same for the foreign-key side, and position 12 gives the key name.
    String from_cat = rs.getString(1);
    String from_sch = rs.getString(2);
    String from_tbl = rs.getString(3);
    pkTable_ = new DbbSqlTable(from_cat, from_sch, from_tbl);
    pkColumn_ = rs.getString(4);
    String to_cat = rs.getString(5);
    String to_sch = rs.getString(6);
    String to_tbl = rs.getString(7);
    fkTable_ = new DbbSqlTable(to_cat, to_sch, to_tbl);
    fkColumn_ = rs.getString(8);
    name_ = rs.getString(12);
    // A row without a key name still needs one, since equals and hashCode compare names only.
    if (name_ == null) {
      name_ = generateKeyName(pkTable_, pkColumn_, fkTable_, fkColumn_);
    }
  } // end of constructor DbbSqlKey(ResultSet)

  // the key name is generated from the tables and columns; key_name is not used
  public DbbSqlKey(String key_name,
      DbbSqlTable from_tbl, String from_col,
      DbbSqlTable to_tbl, String to_col){
    pkTable_ = from_tbl;
    pkColumn_ = from_col;
    fkTable_ = to_tbl;
    fkColumn_ = to_col;
    name_ = generateKeyName(from_tbl, from_col,to_tbl, to_col);
    isPreferredKeyFlag = false;
  }
  
  public DbbSqlKey(DbbSqlTable from_tbl,
                   String from_col,
                   String from_function,
                   DbbSqlTable to_tbl,
                   String to_col,
                   String to_function) {
    // Delegation sets the tables, the columns and the generated name first, and the function
    // templates are the only extra state.
    this(null,from_tbl,from_col,to_tbl,to_col);
    this.from_function = from_function;
    this.to_function = to_function;
  }
  
  /**
   * Builds "fk_" plus the two "table.column" strings joined by "_", with the larger string first,
   * so argument order does not change the name. For "a.x" and "b.y", both call orders give
   * "fk_b.y_a.x".
   */
  private static String generateKeyName(DbbSqlTable from_tbl,
                                        String from_col,
                                        DbbSqlTable to_tbl,
                                        String to_col) {
    String key_name = null;
    String col1 = from_tbl.get() + "." + from_col;
    String col2 = to_tbl.get() + "." + to_col;    
    if (col1.compareTo(col2) < 0) {
      key_name = "fk_" + col2 + "_" + col1;
    } else {
      key_name = "fk_" + col1 + "_" + col2;      
    }
    return key_name;
  }
  
  //////////////////////////////////
  // get the join clause for keys //
  //////////////////////////////////
  private String getJoinClause() {    
    // Gives primary-key side = foreign-key side; getReverseJoin builds the same two specs in
    // swapped order.
    String from_col = getColumnSpec(pkTable_.get(),pkColumn_,from_function);
    String to_col = getColumnSpec(fkTable_.get(),fkColumn_,to_function);
    String ret = from_col + " = " + to_col;
    return ret;
  }
  
  ////////////////////////////
  // get String for columns //
  ////////////////////////////
  public String getColumnSpec(String table, String column, String function){
    // For example, function "upper(@column@)" with table "t" and column "c" gives "upper(t.c)",
    // and a null function gives "t.c". Every placeholder is replaced, and a template without one
    // comes back unchanged with no column in it.
    StringBuffer col = new StringBuffer().append(table).append(".").append(column);
    if (function != null){
      String result = StringUtils.replace(function,"@column@",col.toString());
      col = new StringBuffer(result);
    }
    return col.toString();
  }
  
  //////////////////////////////////
  // reverse join clause for keys //
  //////////////////////////////////
  private String getReverseJoin() {
    String from_col = getColumnSpec(pkTable_.get(),pkColumn_,from_function);
    String to_col = getColumnSpec(fkTable_.get(),fkColumn_,to_function);
    String ret = to_col + " = " + from_col;
    return ret;
  }
  
  //////////////////////
  // get the key name //
  //////////////////////
  public String getName() {
    return name_;
  }

  //////////////////////////////////
  // get the primary key table    //
  //////////////////////////////////
  public DbbSqlTable getPkTable() {
    return pkTable_;
  } // end of getPkTable()

  //////////////////////////////////
  // get the foreign key table    //
  //////////////////////////////////
  public DbbSqlTable getFkTable() {
    return fkTable_;
  } // end of getFkTable()

  //////////////////////////////////
  // flag that this is a preferred
  // key
  //////////////////////////////////
  public void setPreferredKeyFlag(DbbSqlTable from, DbbSqlTable to) {
    // A null end leaves any earlier mark untouched rather than clearing it.
    if ((from == null) || (to == null)) {
      return;
    }

    isPreferredKeyFlag = true;
    preferredEndTable_ = to;
    preferredStartTable_ = from;
  } // end of setPreferredKeyFlag()

  ////////////////////////////////////////
  // has flag been set? (for any path
  // through tables)
  ////////////////////////////////////////
  public boolean isPreferredKey() {
    return isPreferredKeyFlag;
  } // end of isPreferredKey()

  ////////////////////////////////////////
  // has flag been set for specified path
  // through tables?
  ////////////////////////////////////////
  public boolean isPreferredKey(DbbSqlTable from, DbbSqlTable to) {
    // Direction matters: a key marked for A to B answers false when asked for B to A.
    if ((preferredStartTable_ == null) || (preferredEndTable_ == null)) {
      return false;
    }

    if (preferredStartTable_.equals(from)) {
      if (preferredEndTable_.equals(to)) {
        return isPreferredKeyFlag;
      }
    }

    return false;
  } // end of isPreferredKey(DbbSqlTable,DbbSqlTable)

  /**
   * check whether the key is the same
   * compare name only. If diff from pk -> fk or fk -> pk - no problem
   *
   */
  public boolean equals(Object obj) {
    // Names alone decide equality, so two keys built in opposite directions between the same
    // columns compare equal because of generateKeyName's ordering.
    DbbSqlKey key = (DbbSqlKey) obj;
    String name = key.getName();
    if (name_.equals(name)) {
      return true;
    }
    return false;
  }

  public int hashCode() {
    // Hashes the same name that equals compares, so equal keys fall into the same hash bucket.
    return (name_ == null) ? 0 : name_.hashCode();
  }

  public String[] getJoinClauses() {
    // Index 0 holds primary = foreign and index 1 holds foreign = primary.
    String[] rc = new String[2];
    rc[0] = getJoinClause();
    rc[1] = getReverseJoin();
    return rc;
  }

  public String toString() { 
    // Lists the name and both tables on separate lines; the tables print through their own
    // toString.
    String ret = "Foreign key: " + name_ + "\n";
    ret += "PK TABLE:    " + pkTable_ + "\n";
    ret += "FK TABLE:    " + fkTable_ + "\n";
    return ret;
  }

} // end of class definition
