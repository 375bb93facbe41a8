package org.renvivel.ohs.dbb.server;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.sql.DbbSqlTable;

/** 
* This class has been created to hold informations about possible
* SQL foreign keys.
* <p>
* A foreign (or primary) key is composed of this data:  
* <ul>
* <li><i>name</i>: just the name of the key: unique for any IDBC connection
* <li><i>primary table</i>: the table the key starts from
* <li><i>primary column</i>: the column inside the pk table 
* <li><i>foreign table</i>: the table the key is pointing to
* <li><i>foreign column</i>: the column inside the fk table 
* </ul>
*/
public class DbbSqlKey
{
  private static final String rcsid = "$Id: DbbSqlKey.java,v 1.10 2003/07/03 08:49:48 devuser Exp $";

  /** Standard logging category 
  */
  private static Category stdlog_ 
    = Category.getInstance(DbbSqlKey.class);  



  String name_            = null; // name of the key/relation
  DbbSqlTable pkTable_    = null; // primary table
  DbbSqlTable fkTable_    = null; // foreign table
  private boolean isPreferredKeyFlag = false; // when TRUE, this key is *preferred* to link two tables
  private DbbSqlTable preferredStartTable_ = null; // when preferred, starting table was...
  private DbbSqlTable preferredEndTable_ = null; // when preferred, ending table was...

  String pkColumn_ = null; // column in primary table
  String fkColumn_ = null; // column in foreign table



  /** 
  * Builds a DbbSqlKey object using the relation information
  * from the current ResultSet.
  * The ResultSet passed here is coming out as response from the following function:<br>
  * <code>
  * DatabaseMetaData[Connection].getImportedKeys(null,null,tableName)
  * </code>
  * <br>
  * Please take a look at JDBC API documentation to have detailed informations about the
  * DatabaseMetaData table and column description.
  *
  * @param rs Current from which the key information will be read.
  */
  public DbbSqlKey(ResultSet rs) throws SQLException
  {

    {
      String pkCat = rs.getString(1);
      String pkSch = rs.getString(2);
      String pkTab = rs.getString(3);
      pkTable_ = new DbbSqlTable(pkCat,pkSch,pkTab);
    }

    pkColumn_ = rs.getString(4);

    {
      String fkCat = rs.getString(5);
      String fkSch = rs.getString(6);
      String fkTab = rs.getString(7);
      fkTable_ = new DbbSqlTable(fkCat,fkSch,fkTab);
    }

    fkColumn_ = rs.getString(8);
    name_ = rs.getString(12);
    if (name_ == null) {
      name_ = generateKeyName(pkTable_, pkColumn_, fkTable_, fkColumn_);
    }
  } // constructor


  /**
  * Constructs a DbbSqlKey just from the informations
  * specified.
  *
  * @param keyName Name of the key (ignored: the name is generated from tables and columns).
  * @param primaryTable Primary table.
  * @param primaryColumn Primary column: to get the key data.
  * @param foreignTable Foreign table.
  * @param foreignColumn Foreign column: to set the key data.
  */
  public DbbSqlKey(String keyName, DbbSqlTable primaryTable, String primaryColumn, DbbSqlTable foreignTable, String foreignColumn)
  {
    pkTable_ = primaryTable;
    pkColumn_ = primaryColumn;
    fkTable_ = foreignTable;
    fkColumn_ = foreignColumn;
    // The given keyName is ignored, so adding the same relation from either side gives one name
    // and is deduplicated.
    name_ = generateKeyName(primaryTable,primaryColumn,foreignTable,foreignColumn);
    isPreferredKeyFlag = false;
  } // constructor


  /**
  * Generate the key name for the key specified.
  * Note that the object will be the same is join is performed in any direction.
  *
  * @param primaryTable Primary table.
  * @param primaryColumn Primary column.
  * @param foreignTable Foreign table.
  * @param foreignColumn Foreign column.
  * @return String key name.
  */
  private static String generateKeyName(DbbSqlTable primaryTable, String primaryColumn, DbbSqlTable foreignTable, String foreignColumn)
  {
    String keyName = null;
    // The name does not depend on which side is primary. With s1 "a.y" and s2 "b.x", s1 sorts
    // first and the name is "fk_b.x_a.y". Swapping the sides yields the same string.
    String s1 = primaryTable.get() + "." + primaryColumn;
    String s2 = foreignTable.get() + "." + foreignColumn;
    if (s1.compareTo(s2)<0) keyName = "fk_" + s2 + "_" + s1;
    else keyName = "fk_" + s1 + "_" + s2;
    return keyName;
  } // generateKeyName


  /**
  * Returns the column in the primary table.
  *
  * @return String column name.
  */
  private String getPkColumn()
  {
    return pkColumn_;
  } // getPkColumn


  /**
  * Returns the column in the foreign table.
  *
  * @return String column name.
  */
  private String getFkColumn()
  {
    return fkColumn_;
  } // getFkColumn


  /**
  * Returns the SQL join representation
  * of this foreign key.
  *
  * @return String where clause of the join.
  */
  private String getJoinClause()
  {
    return pkTable_ + "." + pkColumn_ + " = " + fkTable_ + "." + fkColumn_;
  } // getJoinClause


  /**
  * SQL constraint to start an outer join 
  * from the primary table and goes to the foreign.
  *
  * @return String join clause to join tables.
  */
  private String getDirectJoin()
  {
    return getJoinClause();
  } // getDirectJoin


  /**
  * SQL constraint to start an outer join 
  * from the foreign table and goes to the primary.
  *
  * @return String join clause to join tables.
  */
  private String getReverseJoin()
  {
    return fkTable_ + "." + fkColumn_ + " = " + pkTable_ + "." + pkColumn_;
  } // getReverseJoin


  /**
  * Gets the name of this key.
  *
  * @return name of the current key.
  */
  public String getName()
  {
    return name_;
  } // getName


  /**
  * Gets the primary table for this key.
  *
  * @return DbbSqlTable primary table.
  */
  public DbbSqlTable getPkTable()
  {
    return pkTable_;
  } // getPkTable


  /**
  * Gets the foreign table for this key.
  *
  * @return DbbSqlTable foreign table.
  */
  public DbbSqlTable getFkTable()
  {
    return fkTable_;
  } // getFkTable


  /**
  * Sets the preferred key flag, indicating that this key is
  * preferred with respect to other key linking two
  * tables.
  * Preference is indicated for a specific couple of tables:
  * if two joins are allowed between those tables, then the key is preferred
  * with respect to other key having the same features.
  *
  * @param startTable Starting table that makes this key the preferred one (Use in isPreferredKey)
  * @param endTable Ending table that makes this key the preferred one (Use in isPreferredKey)
  */
  public void setPreferredKeyFlag(DbbSqlTable startTable, DbbSqlTable endTable)
  {
    // If either table is null, the call changes nothing.
    if (startTable!=null && endTable!=null)
    {
      isPreferredKeyFlag = true;
      preferredEndTable_ = endTable;
      preferredStartTable_ = startTable;
    } // if
  } // setPreferredKeyFlag


  /**
  * Is this key to be preferred?
  * This method returns the value of a flag without checking the
  * start and end tables: please use the method with two parameters to do so.
  *
  * @return TRUE if this key has been marked as preferred one.
  */
  public boolean isPreferredKey()
  {
    return isPreferredKeyFlag;
  } // isPreferredKey


  /**
  * Is this key to be preferred?
  *
  * @return TRUE if this key has been marked as preferred one for the specified tables.
  */
  public boolean isPreferredKey(DbbSqlTable startTable, DbbSqlTable endTable)
  {
    // Only a key that has been through setPreferredKeyFlag can return TRUE, and only for the same
    // start and end tables.
    if (preferredStartTable_!=null && preferredEndTable_!=null)
    {
      if (!preferredStartTable_.equals(startTable) || 
          !preferredEndTable_.equals(endTable)) return false;
      else return isPreferredKeyFlag;
    }
    else return false;
  } // isPreferredKey


  /**
  * Compares a DbbSqlKey with this object by key name.
  *
  * @param o An object to compare with this object
  * @return <code>true</code> if the object is the same as the obj argument; <code>false</code> otherwise.
  */
  public boolean equals(Object o)
  {
    DbbSqlKey key = (DbbSqlKey) o;
    String name = key.getName();
    if (name_.equals(name)) return true;
    return false;
  } // equals


  public int hashCode()
  {
    return (name_ == null) ? 0 : name_.hashCode();
  } // hashCode


  /** 
  * Returns the the "where" clause to perform
  * a join between two tables.
  *
  * @return String where clause to perform join.
  */
  public String[] getJoinClauses()
  {
    String[] join = new String[2];
    join[0] = getDirectJoin();
    join[1] = getReverseJoin();

    return join;
  } // getJoinClause


  /**
  * Returns the description of this key.
  *
  * @return String description of this key.
  */
  public String toString()
  {
    String string = "Foreign key: " + name_ + "\n";
    string += "PK TABLE:    " + pkTable_ + "\n";
    string += "FK TABLE:    " + fkTable_ + "\n";
    return string;    
  } // toString

}
