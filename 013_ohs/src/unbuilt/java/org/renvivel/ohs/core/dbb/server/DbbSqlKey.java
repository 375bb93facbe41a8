package org.renvivel.ohs.core.dbb.server;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;

//
//Object representing a table foreign key
//

public class DbbSqlKey
{
   private static final String rcsid = "$Id: DbbSqlKey.java,v 1.2 2004/04/08 12:09:51 adev Exp $";

   private static Logger stdlog_ = Logger.getLogger(DbbSqlKey.class);

   // name

   String name_ = null;

   // referenced table

   DbbSqlTable pkTable_ = null;

   // referenced column name

   String pkColumn_ = null;

   // referencing table

   DbbSqlTable fkTable_ = null;

   // referencing column name

   String fkColumn_ = null;

   // prefered flag

   private boolean isPreferredKeyFlag = false;

   // prefered key link

   private DbbSqlTable preferredStartTable_ = null;
   private DbbSqlTable preferredEndTable_ = null;

   // constructor

   public DbbSqlKey(ResultSet rs)
      throws SQLException
   {

      // database imported keys query result structure
      // PK catalog, PK owner, PK table, PK column, FK catalog, FK owner, FK table, FK column
      // POSITION=IKEY_SEQ, UPDATE RULE, DELETE RULE, FK name, PK name, DEFERABILITY

      // referenced table

      String from_cat = rs.getString(1);
      // Column 12 is FK_NAME of JDBC getImportedKeys. One row is one column pair, so a
      // multi-column key gives one object per row, all with the same name.
      String from_sch = rs.getString(2);
      String from_tbl = rs.getString(3);

      pkTable_ = new DbbSqlTable(from_cat, from_sch, from_tbl);

      // referenced column

      pkColumn_ = rs.getString(4);

      // referencing table

      String to_cat = rs.getString(5);
      String to_sch = rs.getString(6);
      String to_tbl = rs.getString(7);

      fkTable_ = new DbbSqlTable(to_cat, to_sch, to_tbl);

      // referencing column

      fkColumn_ = rs.getString(8);

      // key name

      name_ = rs.getString(12);
      if (name_ == null)
      {
         name_ = generateKeyName(pkTable_, pkColumn_, fkTable_, fkColumn_);
      }
   }

   // ---------------------------------------------------------------------------------------

   public DbbSqlKey(String key_name, DbbSqlTable from_tbl, String from_col, DbbSqlTable to_tbl, String to_col)
   {
      // referenced table

      pkTable_ = from_tbl;

      // referenced column

      pkColumn_ = from_col;

      // referencing table

      fkTable_ = to_tbl;

      // referencing column

      fkColumn_ = to_col;

      // key name

      name_ = generateKeyName(from_tbl, from_col, to_tbl, to_col);

      // Keys built here stay non-preferred until setPreferredKeyFlag is called.
      isPreferredKeyFlag = false;
   }

   // ---------------------------------------------------------------------------------------

   private static String generateKeyName(DbbSqlTable from_tbl, String from_col, DbbSqlTable to_tbl, String to_col)
   {
      String key_name = null;

      String col1 = from_tbl.get() + "." + from_col;
      String col2 = to_tbl.get() + "." + to_col;

      // Ordering the two strings makes the name independent of which side is passed first. With
      // a.x and b.y the name is fk_b.y_a.x either way, so a key and its reverse share one name and
      // compare equal.
      if (col1.compareTo(col2) < 0)
      {
          key_name = "fk_" + col2 + "_" + col1;
      }
      else
      {
          key_name = "fk_" + col1 + "_" + col2;
      }

      return key_name;
   }


   // get primary key column

   private String getPkColumn()
   {
      return pkColumn_;
   }

   // get foreign key column

   private String getFkColumn()
   {
      return fkColumn_;
   }

   // get SQL join clause between PK and FK tables

   private String getJoinClause()
   {
      String ret = pkTable_ + "." + pkColumn_ + " = " + fkTable_ + "." + fkColumn_;

      return ret;
   }

   // get SQL join clause between PK and FK tables

   private String getDirectJoin()
   {
      return this.getJoinClause();
   }

   // get reverse SQL join clause inbetween

   private String getReverseJoin()
   {
      String ret = fkTable_ + "." + fkColumn_ + " = " + pkTable_ + "." + pkColumn_;

      return ret;
   }

   // get name

   public String getName()
   {
      return name_;
   }

   // get PK

   public DbbSqlTable getPkTable()
   {
      return pkTable_;
   }

   // get FK

   public DbbSqlTable getFkTable()
   {
      return fkTable_;
   }

   // set preferred flag

   public void setPreferredKeyFlag(DbbSqlTable from, DbbSqlTable to)
   {
      // A null end changes nothing, so any earlier preference stays.
      if ((from == null) || (to == null) )
      {
         return;
      }

      isPreferredKeyFlag = true;
      preferredEndTable_ = to;
      preferredStartTable_ = from;
   }

   // get preferred flag

   public boolean isPreferredKey()
   {
      return isPreferredKeyFlag;
   }

   // get preferred flag

   public boolean isPreferredKey(DbbSqlTable from, DbbSqlTable to)
   {
      // Direction matters: from and to must match the order given to setPreferredKeyFlag.
      if ( (preferredStartTable_ == null) || (preferredEndTable_ == null) )
      {
         return false;
      }

      if ( !preferredStartTable_.equals(from) || !preferredEndTable_.equals(to) )
      {
         return false;
      }

      return isPreferredKeyFlag;
   }

   // equals

   public boolean equals(Object obj)
   {
      // Equality uses the name only, so Stack.contains in processKey matches any key of the same
      // name. The argument must be a DbbSqlKey.
      DbbSqlKey key = (DbbSqlKey) obj;

      String name = key.getName();

      if (name_.equals(name))
      {
         return true;
      }

      return false;
   }

   public int hashCode()
   {
      return (name_ == null) ? 0 : name_.hashCode();
   }

   // get join clauses in both directions

   public String[] getJoinClauses()
   {
      // Always two entries: the direct clause, then the reverse.
      String[] rc = new String[2];

      rc[0] = getDirectJoin();

      rc[1] = getReverseJoin();

      return rc;
   }

   // to string

   public String toString()
   {
      String ret = "Foreign key: " + name_ + "\n";

      ret += "PK TABLE:    " + pkTable_ + "\n";
      ret += "FK TABLE:    " + fkTable_ + "\n";

      return ret;
   }

}
