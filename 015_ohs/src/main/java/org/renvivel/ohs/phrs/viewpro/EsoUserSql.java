/*
 * Builds SQL text for reading and updating EsoUser records that join the users table with the
 * affiliations table, and turns joined result rows into EsoUser arrays. Reads use the plain join,
 * while getApplicants extends the join with the proposed table and passes the text to the
 * inherited getObjects. One shared instance is handed out through getEsoUserSql.
 */
package org.renvivel.ohs.phrs.viewpro;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/** Reads and updates EsoUser objects in the eso users and user affiliations
  * tables.
  */
public class EsoUserSql extends PhrsBusinessObjectSql{

  /** The static instance of this class, singleton
    * */
private static EsoUserSql singleton_ = new EsoUserSql();

protected  final static String dbTable = "opc63.dbo.eso_users";
protected  final static String dbTableAff = "opc63.dbo.user_affiliations";

  protected  final static String std_sql = 
    "SELECT DISTINCT id, item_name, surname, surname_dl, item_password," +
    "ignored, period, country_code, affiliation \n";

  protected final static String dbTableProposed =
    "opc63.dbo.proposed";
    
/**
 * Joins each user to every one of its affiliation rows, so one user can come back on several rows.
 */
protected final static String get_sql = 
    std_sql +
    "FROM opc63.dbo.eso_users, opc63.dbo.user_affiliations WHERE id = user_id\n";

   /**
    * Ends inside the WHERE clause so getApplicants can append further AND conditions.
    */
   protected final static String proposed_sql =
    std_sql +
    "FROM opc63.dbo.eso_users, opc63.dbo.user_affiliations, " +
    "opc63.dbo.proposed " +
    "WHERE id = opc63.dbo.user_affiliations.user_id AND " +
    "id = opc63.dbo.proposed.user_id \n";

protected EsoUserSql(){
  
  super();
  
  }


protected String defineSelectStatement(){
  return get_sql;
  }


/**
 * Returns two UPDATE statements joined into one string; the affiliation update matches on user id,
 * period and country code, so with period 3 and country DE it only rewrites the affiliation text
 * of that one row.
 */
protected String defineUpdateStatement(PhrsBusinessObject obj){
  
  EsoUser esoUser = (EsoUser) obj;

  String update_sql = null;
  String user_sql = "UPDATE " + dbTable + " SET " +
              "item_name = '" + quoteSqlString(esoUser.getInitials()) +"', " +
              "surname = '" + quoteSqlString(esoUser.getSurname()) +"', " + 
              "surname_dl = '" + quoteSqlString(esoUser.getSurnameDL()) +"', " +
              "item_password = '" + quoteSqlString(esoUser.getPassword()) +"', " +
              "ignored = " + (esoUser.getIgnored() ? 1:0) +" " +
              "WHERE id = " + esoUser.getId() + "\n\n";
  String aff_sql = "UPDATE " + dbTableAff + " SET " +
              "period = " + esoUser.getPeriod() +", " +
              "country_code = '" + quoteSqlString(esoUser.getCountryCode()) +"', " + 
              "affiliation = '" + quoteSqlString(esoUser.getAffiliation()) +"' " +
              "WHERE user_id = " + esoUser.getId() + " AND period = " + esoUser.getPeriod() +
              " AND country_code = '" + quoteSqlString(esoUser.getCountryCode()) + "'\n\n";
  update_sql = user_sql + aff_sql;

  return update_sql;
  
  }


protected PhrsBusinessObject[] getObjectsFromResultSet(ResultSet rs) {

  PhrsBusinessObject[] phrsBusinessObjects = null;
  EsoUser eso_user;
  try{
    Vector vecEsoUser = new Vector();
    while (rs.next()){
      eso_user = new EsoUser(rs.getInt(1));
      // A user already collected is reused, so its user columns are read only from its first row.
      int indexOf = vecEsoUser.indexOf(eso_user);
      if (indexOf != -1) { //already existing user
        eso_user = (EsoUser) vecEsoUser.elementAt(indexOf);
      } else {         //new user
        vecEsoUser.addElement(eso_user);
        eso_user.setInitials(rs.getString(2));
        eso_user.setSurname(rs.getString(3));
        eso_user.setSurnameDL(rs.getString(4));
        eso_user.setPassword(rs.getString(5));
        eso_user.setIgnored(rs.getBoolean(6)); 
      }
      // These are set on every row, so for a user with several affiliations the last row read
      // wins.
      eso_user.setPeriod(rs.getInt(7));
      eso_user.setCountryCode(rs.getString(8));    
      eso_user.setAffiliation(rs.getString(9));    
    }//while..
    phrsBusinessObjects = new EsoUser[vecEsoUser.size()];
    vecEsoUser.copyInto(phrsBusinessObjects);
    return (phrsBusinessObjects);
  }catch (SQLException e){
    e.printStackTrace();
    return (phrsBusinessObjects);
  }

  }


public EsoUser[] getApplicants(ObsProgramme pr){

  // Starts with AND to extend the WHERE clause of proposed_sql, and orders the rows by pi_flag.
  String clause = "AND programme_id = " + pr.getId() + " " +
                  "ORDER BY pi_flag \n\n";

  String sqlstate = proposed_sql + clause;

  EsoUser[] esoUsers = (EsoUser[])getObjects(sqlstate);
  
  return esoUsers;
  }

public static EsoUserSql getEsoUserSql(){
  return EsoUserSql.singleton_;
  }
}
