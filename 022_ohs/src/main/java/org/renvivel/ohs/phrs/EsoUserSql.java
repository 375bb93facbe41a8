package org.renvivel.ohs.phrs;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

// The class that takes care of all SQL statements for the
// ESO user table.
public class EsoUserSql
    extends PhrsBusinessObjectSql {

  // Store the singleton instance of this class.
  private static EsoUserSql singleton_ = new EsoUserSql();

  protected static final String dbTable = "opc63.dbo.eso_users";
  protected static final String dbTableAff = "opc63.dbo.user_affiliations";
  protected static final String std_sql =
      "SELECT DISTINCT id, item_name, surname, surname_dl, item_password,ignored, period, country_code, affiliation \n";

  protected static final String dbTableProposed = "opc63.dbo.proposed";

  protected static final String get_sql = std_sql +
      "FROM "+ dbTable + ", "+ dbTableAff + " WHERE id = user_id\n";

  protected static final String proposed_sql = std_sql +
      "FROM "+ dbTable + ", "+ dbTableAff + ", " + dbTableProposed + " WHERE id = " + dbTableAff + ".user_id AND id = " + dbTableProposed + ".user_id \n";

  protected EsoUserSql()
  {
  }

  // Return the base SQL string to select users from the database.
  protected String defineSelectStatement()
  {
    return get_sql;
  }

  // Return the SQL string to update an individual object in the database.
  protected String defineUpdateStatement(PhrsBusinessObject phrsBusinessObject)
  {
    EsoUser esoUser = (EsoUser) phrsBusinessObject;

    String update = "UPDATE "+ dbTable + " SET item_name = '" +
    quoteSqlString(esoUser.getInitials()) +
    "', surname = '" +
    quoteSqlString(esoUser.getSurname()) +
    "', surname_dl = '" +
    quoteSqlString(esoUser.getSurnameDL()) +
    "', item_password = '" +
    quoteSqlString(esoUser.getPassword()) +
    "', ignored = " + (esoUser.getIgnored() ? 1 : 0) + " " +
    "WHERE id = " + esoUser.getId() + "\n\n";

    update += "UPDATE "+ dbTableAff + " SET " +
    "period = " +
    esoUser.getPeriod() +
    ", country_code = '" +
    quoteSqlString(esoUser.getCountryCode()) +
    "', affiliation = '" +
    quoteSqlString(esoUser.getAffiliation()) + "' " +
    "WHERE user_id = " + esoUser.getId() + " AND period = " + esoUser.getPeriod() +
    " AND country_code = '" + quoteSqlString(esoUser.getCountryCode()) + "'\n\n";

    return update;
  }

  // Builds the users from the rows of a result set; a user appearing in
  // several rows takes its period and affiliation data from the last one.
  protected PhrsBusinessObject[] getObjectsFromResultSet(ResultSet resultSet)
  {

    EsoUser[] esoUsers = null;
    try
    {
      Vector tempList = new Vector();

      while (resultSet.next())
      {
        EsoUser esoUser = new EsoUser(resultSet.getInt(1));

        int i = tempList.indexOf(esoUser);
        if (i != -1)
        {
          esoUser = (EsoUser) tempList.elementAt(i);
        }
        else
        {
          tempList.addElement(esoUser);
          esoUser.setInitials(resultSet.getString(2));
          esoUser.setSurname(resultSet.getString(3));
          esoUser.setSurnameDL(resultSet.getString(4));
          esoUser.setPassword(resultSet.getString(5));
          esoUser.setIgnored(resultSet.getBoolean(6));
        }
        esoUser.setPeriod(resultSet.getInt(7));
        esoUser.setCountryCode(resultSet.getString(8));
        esoUser.setAffiliation(resultSet.getString(9));
      }

      esoUsers = new EsoUser[tempList.size()];
      tempList.copyInto(esoUsers);
    }
    catch (SQLException the_error)
    {
      the_error.printStackTrace();
    }
    return esoUsers;
  }

  public EsoUser[] getApplicants(ObsProgramme op)
  {
    String clause = "AND programme_id = " + op.getId() + " " + "ORDER BY pi_flag \n\n";

    return (EsoUser[])getObjects(proposed_sql+clause);
  }


  // Return the singleton instance of this class.
  public static EsoUserSql getEsoUserSql()
  {
    return singleton_;
  }
}
