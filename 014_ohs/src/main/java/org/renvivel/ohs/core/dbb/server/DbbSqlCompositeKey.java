package org.renvivel.ohs.core.dbb.server;

import java.util.Vector;

import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;

/**
 * This class represents a composite key between a given table in
 * a database and another table in other database.
 * Structurally, a foreign key has two parts: the primary key table,
 * the foreign key table, and two vectors (primary key columns and 
 * foreign key columns). It is important that the corresponding
 * columns in "pkColumns" and "fkColumns" have the same index.
 */

public class DbbSqlCompositeKey extends DbbSqlKey
{


  /**
   * The primary key columns (PKCOLUMN_NAME)
   */
  Vector<String> pkColumns_ = new Vector<String>();

  /**
   * The foreign key columns (FKCOLUMN_NAME)
   */
  Vector<String> fkColumns_ = new Vector<String>();

  /**
   * Left Outside join ?
   */
  private boolean leftOutsideJoin = false;
  
  /**
   * Constructor.
   * @param key_name The key name (replaced by a generated name)
   * @param from_tbl The primary key table (PKTABLE_CAT, PKTABLE_SCHEM, PKTABLE_NAME)
   * @param from_cols The primary key column names (PKCOLUMN_NAME)
   * @param to_tbl The foreign key table (FKTABLE_CAT, FKTABLE_SCHEM, FKTABLE_NAME)
   * @param to_cols The foreign key column names (FKCOLUMN_NAME)
   * @param leftOutsideJoin True if the join is a left outside join.
   */
  public DbbSqlCompositeKey(String key_name,
                            DbbSqlTable from_tbl,
                            String[] from_cols,
                            DbbSqlTable to_tbl,
                            String[] to_cols, boolean leftOutsideJoin)
  {
    // Only the first column pair reaches the superclass; the full lists are kept below. Both
    // arrays must hold at least one element, or this index throws.
    super(key_name,
          from_tbl,
          from_cols[0],
          to_tbl,
          to_cols[0]);
    // The loop is bounded by from_cols, so to_cols must be at least as long. Extra to_cols entries
    // are ignored, and index i pairs from_cols[i] with to_cols[i].
    for (int i = 0; i < from_cols.length; i++)
    {
      pkColumns_.addElement(from_cols[i]);
      fkColumns_.addElement(to_cols[i]);
    }
    // The name must be generated after both column vectors are filled, because generateKeyName
    // reads them. It replaces key_name.
    name_ = generateKeyName();
    this.leftOutsideJoin = leftOutsideJoin; 
  }

  /**
   * Key name generator.
   * Generates a key name according to the following table structure:
   * pkTable_ = PK1;
   * fkTable_ = FK;
   * "compKey_PK1_PKC1_PKC2_PKC3FK_FKC1_FKC2_FKC3"
   * @return Key name (FK_NAME)
   */
  private String generateKeyName()
  {
    StringBuffer key_name = new StringBuffer("compKey_");
    key_name.append(pkTable_.get());
    for (int i = 0; i < pkColumns_.size(); i++)
    {
      key_name.append("_" + pkColumns_.elementAt(i));
    }
    // No separator is added before the foreign key table name. For example, PK1 with columns A and
    // B and FK with column C gives "compKey_PK1_A_BFK_C".
    key_name.append(fkTable_.get());
    for (int i = 0; i < fkColumns_.size(); i++)
    {
      key_name.append("_" + fkColumns_.elementAt(i));
    }
    return key_name.toString();
  }

  /**
   * This method gets the join clause for two columns
   * (one in the primary key table, one in the foreign key table)
   * @param pkC The primary key column name.
   * @param fkC The foreign key column name.
   * @return The join clause for the columns between the two tables.
   *    it changes if we are talking about a normal composite key or about a left outside join.
   */
  private String getJoinClause(String pkC, String fkC) 
  {
    // "*=" is the old-style outer join operator written in the WHERE clause; otherwise a plain
    // equality is used.
    String op = isLeftOutsideJoin() ? "*=" : "=";    
    String ret = pkTable_ + "." + pkC + " " +  op + " " + fkTable_ + "." + fkC;
    return ret;
  }

  /**
   * Gets the key name
   * @return The key name (FK_NAME)
   */
  @Override
  public String getName()
  {
    return name_;
  }

  /**
   * Gets the primary key table
   * @return The primary key table (PKTABLE_CAT, PKTABLE_SCHEM, PKTABLE_NAME)
   */
  @Override
  public DbbSqlTable getPkTable()
  {
    return pkTable_;
  }

  /**
   * Gets the foreign key table
   * @return The foreign key table (FKTABLE_CAT, FKTABLE_SCHEM, FKTABLE_NAME)
   */
  @Override
  public DbbSqlTable getFkTable()
  {
    return fkTable_;
  }

  /**
   * This method tells if two foreign keys are equal or not.
   * The equality depends ONLY on the key name (FK_NAME).
   * @param obj The object to compare with.
   * @return True if the objects are the same, false otherwise.
   */
  @Override
  public boolean equals(Object obj)
  {
    // Equality compares names only. The generated name does not include the join type, so an outer
    // and an inner key over the same columns are equal.
    DbbSqlKey key = (DbbSqlKey) obj;
    String name = key.getName();
    if (name_.equals(name))
      return true;
    else
      return false;
  }

  /**
   * Gets (builds) the join clauses.
   * @return The join clauses (one element vector).
   */
  @Override
  public String[] getJoinClauses()
  {
    // All column pairs go into one clause joined by AND, for example "PK.a = FK.x AND PK.b =
    // FK.y".
    String[] rc = new String[1];
    StringBuffer j = new StringBuffer();
    for (int i = 0; i < pkColumns_.size(); i++)
    {
      String andStr = (i == 0) ? "" : " AND ";
      j.append(andStr + getJoinClause(pkColumns_.elementAt(i),
                                      fkColumns_.elementAt(i)));
    }
    rc[0] = j.toString();
    return rc;
  }

  /**
   * The straightforward string dump representation.
   * @return The component's string representation.
   */
  @Override
  public String toString()
  {
    String ret = "Foreign key: " + name_ + "\n";
    ret += "PK TABLE:    " + pkTable_ + "\n";
    ret += "FK TABLE:    " + fkTable_ + "\n";
    return ret;
  }

    /**
     * getJoinClause calls this once per column pair, so it logs once per pair.
     */
    public boolean isLeftOutsideJoin() {
        stdlog.debug("IS LEFT OUTER JOIN:" + this.leftOutsideJoin);
        return leftOutsideJoin;
    }

    public void setLeftOutsideJoin(boolean leftOutsideJoin) {
        stdlog.debug("LEFT OUTER JOIN:" + leftOutsideJoin);
        this.leftOutsideJoin = leftOutsideJoin;
    }
}
