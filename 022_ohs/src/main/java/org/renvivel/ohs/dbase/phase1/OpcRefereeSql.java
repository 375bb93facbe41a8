/*
 * Maps OPC referees, stored across the user and affiliation tables, to OpcReferee objects and
 * back. Its std_sql, get_sql and rated_sql hide the EsoUserSql fields of the same names and add
 * the referee columns, keeping only rows whose referee acronym and panel are non-empty. The
 * inherited getObjects is given query text. Rows are read into objects by getObjectsFromResultSet,
 * and defineUpdateStatement writes a referee back as two UPDATE statements. The single instance
 * comes from getOpcRefereeSql.
 */
package org.renvivel.ohs.dbase.phase1;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import org.renvivel.ohs.phrs.ObsProgramme;
import org.renvivel.ohs.phrs.OpcReferee;
import org.renvivel.ohs.dfs.PhrsBusinessObject;

/**
 * OpcRefereeSql maps OPC Referees to database.
 *
 * @see org.renvivel.ohs.dfs.OpcReferee
 */

 public class OpcRefereeSql extends EsoUserSql {

   // Singleton pattern

   private static OpcRefereeSql singleton_ = new OpcRefereeSql();

   // variables used within class


   protected static final String std_sql = "SELECT " +
	 "DISTINCT id, item_name, surname, surname_dl, item_password, ignored, "
	     + "period, country_code, affiliation, referee_acronym, email, "
	     + "panel, chair, opc_subpanel \n";

   /**
    * Java resolves static fields at compile time, so this query uses this class's std_sql, not the
    * parent's.
    */
   protected static final String get_sql = std_sql
     + "FROM "+ dbTable +", "+ dbTableAff +
         " WHERE id = user_id AND referee_acronym != '' AND panel != ''"
	     + "\n" ;

   protected static final String dbTableRated = "opc63.dbo.rated";

    /**
     * Callers must append a tail that begins with AND, as getReferees does.
     */
    protected static final String rated_sql = std_sql
	 + "FROM "+ dbTable +", "+ dbTableAff +", "+
   dbTableRated +" WHERE id = "+ dbTableAff +".user_id AND id = " +
   dbTableRated + ".user_id \nAND referee_acronym != '' AND panel != ''\n" ;


   /**
    * Being private, this constructor stops further subclasses, so singleton_ is the only instance.
    */
   private OpcRefereeSql() { // singleton needs private constructor
     // empty
   }


   /**
    * Return a SQL SELECT statement.
    */

   protected String defineSelectStatement()
   {
     // This override is needed because the inherited method returns EsoUserSql's own get_sql,
     // which lacks the referee columns and filters.
     return get_sql;
   }

   /**
    * Update the database entry corresponding to <code>obj</code>.
    *
    * @param obj the (modified) OpcReferee to write to the database.
    */

   protected String defineUpdateStatement(PhrsBusinessObject obj)
   {
     OpcReferee esoUser = (OpcReferee) obj;
     String userSql = "UPDATE "+ dbTable +" SET " +
             "item_name = '" + quoteSqlString(esoUser.getInitials())
             + "', "         +
             "surname = '"     + quoteSqlString(esoUser.getSurname()) +
             "', "             +
             "surname_dl = '"     + quoteSqlString(esoUser.getSurnameDL()) +
             "', "             +
             "item_password = '" +
             quoteSqlString(esoUser.getPassword()) + "', "  +
             "ignored = "     + ((esoUser.getIgnored()) ? "1, " : "0, ")
	      +
	      "referee_acronym = '" + quoteSqlString(esoUser.getRefereeAcronym()) + "', "
	      +
	      "email = '" + quoteSqlString(esoUser.getEmail()) + "', "
	      +
	      "panel = '" + quoteSqlString(String.valueOf(esoUser.getPanel())) + "', "  +
	      "chair = "       + esoUser.getChair() + ", " +
	      "opc_subpanel = "  + esoUser.getOpcSubpanel() + " " +
             "WHERE id = "          + esoUser.getId()
             + "\n\n" ;
     // The WHERE clause matches on the same period and country code that it sets. Those two
     // columns therefore keep their values, and only the affiliation of that one row changes.
     String affSql = "UPDATE "+ dbTableAff +" SET " +
             "period = "          + esoUser.getPeriod() +
             ", "             +
             "country_code = '"     + quoteSqlString(esoUser.getCountryCode()) +
             "', "             +
             "affiliation = '" +
             quoteSqlString(esoUser.getAffiliation()) + "' "  +
             "WHERE user_id = "          + esoUser.getId() +
             " AND period = " + esoUser.getPeriod() +
             " AND country_code = '" + quoteSqlString(esoUser.getCountryCode()) + "'"
             + "\n\n" ;
     return  userSql  + affSql;
   }

   /**
    * Return OpcReferee[] represented by <code>rs</code>.
    *
    * @param rs the ResultSet.
    *
    * @return the OpcReferee[] represented by <code>rs</code>.
    */

   protected PhrsBusinessObject[] getObjectsFromResultSet(ResultSet rs)
   {
     OpcReferee[] esoUsers = null;
     try {
	   Vector esoUserVector = new Vector();
	   OpcReferee anEsoUser = null;
	   int index = 0;
	   while (rs.next()) {
	     // indexOf relies on OpcReferee's equals. Rows are merged only if it treats objects with
	     // the same id as equal.
	     anEsoUser = new OpcReferee(rs.getInt(1));
	     // one row per affiliation: reuse the referee already read
	     index = esoUserVector.indexOf(anEsoUser);
	     if (index != -1) {
	       anEsoUser = (OpcReferee) esoUserVector.elementAt(index);
	     }
	     else {
	       esoUserVector.addElement(anEsoUser);
	       anEsoUser.setInitials(rs.getString(2));
	       anEsoUser.setSurname(rs.getString(3));
	       anEsoUser.setSurnameDL(rs.getString(4));
	       anEsoUser.setPassword(rs.getString(5));
	       anEsoUser.setIgnored(rs.getBoolean(6));
	       // OpcRefereeFields
	       String pl = rs.getString(12);
	       anEsoUser.setRefereeAcronym(rs.getString(10));
	       anEsoUser.setEmail(rs.getString(11));
	       // Both queries filter out empty panels with panel != '', so charAt(0) does not meet an
	       // empty string for rows they return.
	       anEsoUser.setPanel(pl.charAt(0));
	       anEsoUser.setChair(rs.getBoolean(13));
	       anEsoUser.setOpcSubpanel(rs.getInt(14));

	     }
	     // These fields are overwritten on every row. For rows (7, 70, 'DE') and (7, 71, 'FR') of
	     // one user, the referee ends with period 71 and 'FR'.
	     anEsoUser.setPeriod(rs.getInt(7));
	     anEsoUser.setCountryCode(rs.getString(8));
	     anEsoUser.setAffiliation(rs.getString(9));
	   }
	   esoUsers = new OpcReferee[esoUserVector.size()];
	   esoUserVector.copyInto(esoUsers);
     }
     catch (SQLException e) {
       // The SQLException can only come from the loop. In that case the array is never built and
       // null is returned.
       e.printStackTrace();
     }
     return esoUsers;
   }


   /**
    * Return OpcReferee[] for <code>programme</code>.
    *
    * @param programme the ObsProgramme.
    *
    * @return OpcReferee[] for <code>programme</code>.
    */

   public OpcReferee[] getReferees(ObsProgramme programme)
   {
     // Integer division drops the last digit of the run id, so an integer run_id of 1234 matches
     // programme id 123.
     String tail = "AND run_id/10 = " + programme.getId() + " " +
 	    "ORDER BY pr_flag desc \n\n";
     return (OpcReferee[]) getObjects(rated_sql + tail);
   }

   public static OpcRefereeSql getOpcRefereeSql()
   {
     return singleton_;
   }
}
