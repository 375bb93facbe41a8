package org.renvivel.ohs.dbase.phase1;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import org.renvivel.ohs.phrs.EsoUser;
import org.renvivel.ohs.phrs.ObsProgramme;
import org.renvivel.ohs.dfs.PhrsBusinessObject;

/**
 * EsoUserSql maps ESO users to database.
 *
 * @see org.renvivel.ohs.dfs.EsoUser
 */

 public class EsoUserSql extends PhrsBusinessObjectSql {

   // Singleton pattern

   private static EsoUserSql singleton_ = new EsoUserSql();

   // variables used within class

   protected static final String dbTable    = "opc63.dbo.eso_users";
   protected static final String dbTableAff = "opc63.dbo.user_affiliations";

   protected static final String std_sql = "SELECT " +
	 "DISTINCT id, item_name, surname, surname_dl, item_password," +
         "ignored, period, country_code, affiliation \n";

   protected static final String dbTableProposed =
      "opc63.dbo.proposed";

   protected static final String get_sql = std_sql +
	 "FROM "+ dbTable +", "+ dbTableAff +
         " WHERE id = user_id\n" ;


   protected static final String proposed_sql = std_sql +
	 "FROM "+ dbTable +", "+ dbTableAff +", "+
   dbTableProposed +" WHERE id = "+ dbTableAff +".user_id AND id = " +
   dbTableProposed + ".user_id \n" ;

   protected EsoUserSql() { // singleton; protected so OpcRefereeSql can extend it
     // empty
   }

   /**
    * Return a SQL SELECT statement.
    */

   protected String defineSelectStatement()
   {
 			  return get_sql;
   }

   /**
    * Update the database entry corresponding to <code>obj</code>.
    *
    * @param obj the (modified) EsoUser to write to the database.
    */

   protected String defineUpdateStatement(PhrsBusinessObject obj)
   {
     EsoUser esoUser = (EsoUser) obj;
     String userSql = "UPDATE "+ dbTable +" SET " +
             "item_name = '" + quoteSqlString(esoUser.getInitials())
             + "', "         +
             "surname = '"     + quoteSqlString(esoUser.getSurname()) +
             "', "             +
             "surname_dl = '"     + quoteSqlString(esoUser.getSurnameDL()) +
             "', "             +
             "item_password = '" +
             quoteSqlString(esoUser.getPassword()) + "', "  +
             "ignored = "     + ((esoUser.getIgnored()) ? "1 " : "0 ") +
             "WHERE id = "          + esoUser.getId()
             + "\n\n" ;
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
    * Return EsoUser[] represented by <code>rs</code>.
    *
    * @param rs the ResultSet.
    *
    * @return the EsoUser[] represented by <code>rs</code>.
    */

   protected PhrsBusinessObject[] getObjectsFromResultSet(ResultSet rs)
   {
     EsoUser[] esoUsers = null;

     try {

       Vector esoUserVector = new Vector();

       EsoUser anEsoUser = null;

       int index = 0;

       while (rs.next()) {
         anEsoUser = new EsoUser(rs.getInt(1));

         // one row per affiliation: reuse the user already read
         index = esoUserVector.indexOf(anEsoUser);
         if (index != -1) {
 	        anEsoUser = (EsoUser) esoUserVector.elementAt(index);
         }
         else {
 	        esoUserVector.addElement(anEsoUser);
 	        anEsoUser.setInitials(rs.getString(2));
 	        anEsoUser.setSurname(rs.getString(3));
 	        anEsoUser.setSurnameDL(rs.getString(4));
 	        anEsoUser.setPassword(rs.getString(5));
 	        anEsoUser.setIgnored(rs.getBoolean(6));
         }
         anEsoUser.setPeriod(rs.getInt(7));
         anEsoUser.setCountryCode(rs.getString(8));
         anEsoUser.setAffiliation(rs.getString(9));

       }

       esoUsers = new EsoUser[esoUserVector.size()];
       esoUserVector.copyInto(esoUsers);




     }
     catch (SQLException e) {
       e.printStackTrace();
     }
     return esoUsers;
   }


   /**
   * Return EsoUser[] representing PI and Co-Is to <code>programme</code>.
   *
   * @param programme the programme.
   *
   * @return PI and Co-Is to <code>programme</code>.
   */

   public EsoUser[] getApplicants(ObsProgramme programme) {
     String tail = "AND programme_id = " + programme.getId() + " " +
 	    "ORDER BY pi_flag \n\n";
     return (EsoUser[]) getObjects(proposed_sql  +tail);
   }


   /**
    * Return singleton instance.
    */

   public static EsoUserSql getEsoUserSql()
   {
     return singleton_;
   }
 }
