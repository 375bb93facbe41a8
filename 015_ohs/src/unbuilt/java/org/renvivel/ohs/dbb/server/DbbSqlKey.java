package org.renvivel.ohs.dbb.server;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.renvivel.ohs.dbb.sql.DbbSqlTable;

/**
* A foreign key which joins a primary key column of one table
* to a column of another table.
*/
public class DbbSqlKey {

  // Debugging flag.
  public static boolean debug = false;

  // Key data.
  String name_ = null;
  /**
   * Package-visible so other classes in the same package can read the key fields directly.
   */
  DbbSqlTable pkTable_ = null;
  String pkColumn_ = null;
  DbbSqlTable fkTable_ = null;
  String fkColumn_ = null;

  // Other Stuff.
  private boolean isPreferredKeyFlag = false;
  private DbbSqlTable preferredStartTable_ = null;
  private DbbSqlTable preferredEndTable_ = null;

  /**
  * Constructor. The key name is generated from the tables and columns;
  * the supplied name is not used.
  * @param name Key name (ignored).
  * @param pkTable Database table name.
  * @param pkColumn Column name of primary key.
  * @param fkTable Database table name of foreign key.
  * @param fkColumn Column name of foreign key.
  */
  public DbbSqlKey(String name, DbbSqlTable pkTable, String pkColumn, DbbSqlTable fkTable, String fkColumn) {

    pkTable_ = pkTable;
    pkColumn_ = pkColumn;
    fkTable_ = fkTable;
    fkColumn_ = fkColumn;

    // The generated name is the same whichever side is primary: for "a.x" and "b.y" both orders
    // give "fk_b.y_a.x", so equals treats the two directions as one key.
    name_ = generateKeyName(pkTable, pkColumn, fkTable, fkColumn);

    // Not a 'preferred' key until setPreferredKeyFlag() is called.
    isPreferredKeyFlag = false;
  }

  /**
  * Constructor.
  * @param rs Result set positioned at a key row: columns 1-3 give the
  * catalog, schema and table of the primary key, 4 its column, 5-7 the
  * catalog, schema and table of the foreign key, 8 its column and 12 the
  * key name.
  */
  public DbbSqlKey(ResultSet rs) throws SQLException {

    // Column positions follow the standard JDBC foreign-key metadata layout; a different result
    // set shape would misread every field.
    String pktCat = rs.getString(1);
    String pktSchem = rs.getString(2);
    String pktTable = rs.getString(3);
    pkTable_ = new DbbSqlTable(pktCat, pktSchem, pktTable);
    pkColumn_ = rs.getString(4);

    String fktCat = rs.getString(5);
    String fktSchem = rs.getString(6);
    String fktTable = rs.getString(7);
    fkTable_ = new DbbSqlTable(fktCat, fktSchem, fktTable);
    fkColumn_ = rs.getString(8);

    // Unlike the other constructor, the name is taken from the database, so keys read here and
    // keys built by hand may not compare equal.
    name_ = rs.getString(12);

    if (debug) {

      System.out.println(
            "KEY:       " + name_ + "\n" +
            "from_cat:  " + pktCat + "\n" +
            "from_sch:  " + pktSchem + "\n" +
            "from_tbl:  " + pktTable + "\n" +
            "pk_column: " + pkColumn_ + "\n" +
            "to_cat:    " + fktCat + "\n" +
            "to_sch:    " + fktSchem + "\n" +
            "to_tbl:    " + fktTable + "\n" +
            "fk_column: " + fkColumn_ + "\n");
    }

  }

  /**
   * Keys are equal by name only. A non-DbbSqlKey argument throws ClassCastException, and a null
   * name throws NullPointerException. hashCode follows the name too.
   */
  public boolean equals(Object object) {

     String otherName = ((DbbSqlKey) object).getName();
      if (name_.equals(otherName)) {
        return true;
      } else {
        return false;
      }
  }

  public int hashCode() {
    return (name_ == null) ? 0 : name_.hashCode();
  }

  private static String generateKeyName(DbbSqlTable pkTab, String pkColumn, DbbSqlTable fkTab, String fkColumn) {

    String keyName = null;

    String s1 = pkTab.get() + "." + pkColumn;
    String s2 = fkTab.get() + "." + fkColumn;

    // The larger string is placed first so the name does not depend on argument order.
    if (s1.compareTo(s2) < 0) {
      keyName = "fk_" +  s2 + "_" + s1;
    } else {
      keyName = "fk_" +  s1 + "_" + s2;
    }
    return keyName;

  }

  /**
  * Get a String representation of the key, sans alias.
  * @return The join string, e.g. "tableA.obid = tableB.ob_id".
  */
  public String getDirectJoin() {
    return getJoinClause();
  }

  /**
  * Returns the foreign key column.
  */
  public String getFkColumn() {
    return fkColumn_;
  }

  /**
  * Returns the foreign key table.
  */
  public DbbSqlTable getFkTable() {
    return fkTable_;
  }

  /**
  * Get a String representation of the key, sans alias.
  */
  public String getJoinClause() {
    return pkTable_ + "." + pkColumn_ + " = " + fkTable_ + "." + fkColumn_;
  }

  /**
  * Get the name which identifies the foreign key.
  */
  public String getName() {
    return name_;
  }

  /**
  * Get the primary key column.
  */
  public String getPkColumn() {
    return pkColumn_;
  }

  /**
  * Get the primary key table.
  */
  public DbbSqlTable getPkTable() {
    return pkTable_;
  }

  /**
  * Get a String representation of the key, sans alias.
  * @return The join string, e.g. "tableB.ob_id = tableA.obid".
  */
  public String getReverseJoin() {
    return fkTable_ + "." + fkColumn_ + " = " + pkTable_ + "." + pkColumn_;
  }

  /**
  * Is the key a 'preferred' key?
  * See setPreferredKeyFlag().
  */
  public boolean isPreferredKey() {
    return isPreferredKeyFlag;
  }

  /**
  * Is the key a 'preferred' key for a join from startTable to endTable.
  * The DbbSqlJoinKeyStack class uses this in getPreferredStack().
  * See that and this.setPreferredKeyFlag().
  * @param startTable Start Table name.
  * @param endTable End Table name.
  */
  public boolean isPreferredKey(DbbSqlTable startTable, DbbSqlTable endTable) {

    // Both tables are set together by setPreferredKeyFlag, so a key that was never flagged always
    // returns false.
    if (preferredStartTable_ != null && preferredEndTable_ != null) {

      if (preferredStartTable_.equals(startTable) && preferredEndTable_.equals(endTable)) {
        return isPreferredKeyFlag;
      } else {
        // The preference only holds in the direction in which it was set.
        return false;
      }
    } else {
      return false;
    }
  }

  /**
  * Should we treat this key as a 'preferred' key when joining start to end.
  * See <code>isPreferredKey()</code>.
  */
  public void setPreferredKeyFlag(DbbSqlTable start, DbbSqlTable end) {
    // A null table leaves the key unchanged. Once set, the flag is never cleared; a later call
    // only changes the direction.
    if (start != null && end != null) {
      isPreferredKeyFlag = true;
      preferredEndTable_ = end;
      preferredStartTable_ = start;
    }
  }

  /**
  * Get a String representation the Key object.
  */
  public String toString() {
    String s1 = "Foreign key: " + name_ + "\n";
    String s2 = s1 + "PK TABLE:    " + pkTable_ + "\n";
    String s3 = s2 + "FK TABLE:    " + fkTable_ + "\n";
    return s3;
  }
}
