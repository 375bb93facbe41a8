/*
 * Business object for one user row, holding name, password and affiliation data. Every setter
 * stores its value and then fires a property change event. Persistence goes through the shared
 * EsoUserSql singleton: update writes the object, and each static finder builds a clause starting
 * with AND that the handler adds to its query.
 */
package org.renvivel.ohs.phrs;

public class EsoUser
    extends PhrsBusinessObject {

  private String initials_ = "";
  private String surname_ = "";
  private String surnameDL_ = "";
  private String password_ = "";
  private boolean ignored_ = false;
  /**
   * Unlike the string fields this has no explicit default, so it starts at 0.
   */
  private int period_;
  private String countryCode_ = "";
  private String affiliation_ = "";

  // Store the SQL handler.
  protected static EsoUserSql sqlHandler =
      EsoUserSql.getEsoUserSql();

  /**
   * Only the id is set here; the row loader fills the remaining fields through the setters.
   */
  public EsoUser(int id)
  {
    setId(id);
  }

  public String getInitials()
  {
    return initials_;
  }

  public void setInitials(String initials)
  {
    this.initials_ = initials;

    firePropertyChangeEvent();
  }

  public String getSurname()
  {
    return surname_;
  }

  public void setSurname(String surname)
  {
    this.surname_ = surname;

    firePropertyChangeEvent();
  }

  public String getSurnameDL()
  {
    return surnameDL_;
  }

  public void setSurnameDL(String surnameDL)
  {
    this.surnameDL_ = surnameDL;

    firePropertyChangeEvent();
  }


  public String getPassword()
  {
    return password_;
  }

  public void setPassword(String password)
  {
    this.password_ = password;

    firePropertyChangeEvent();
  }

  public int getPeriod()
  {
    return period_;
  }

  public void setPeriod(int period)
  {
    this.period_ = period;

    firePropertyChangeEvent();
  }

  public boolean getIgnored()
  {
    return ignored_;
  }

  public void setIgnored(boolean ignored)
  {
    this.ignored_ = ignored;

    firePropertyChangeEvent();
  }

  public String getCountryCode()
  {
    return countryCode_;
  }

  public void setCountryCode(String countryCode)
  {
    this.countryCode_ = countryCode;

    firePropertyChangeEvent();
  }

  public String getAffiliation()
  {
    return affiliation_;
  }

  public void setAffiliation(String affiliation)
  {
    this.affiliation_ = affiliation;

    firePropertyChangeEvent();
  }

  /**
   * Return true if the given object is an ESO user with the same id.
   */
  public boolean equals(Object object)
  {
    // A non-EsoUser argument throws ClassCastException and null throws NullPointerException; both
    // are caught and printed, and the result is false.
    boolean result = false;
    try
    {
      EsoUser esoUser = (EsoUser) object;

      esoUser.getId();
      result = (esoUser.getId() == getId());
    }
    catch (Exception e)
    {
      result = false;
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Update the database.
   */
  public void update()
  {
    sqlHandler.update(this);
  }

  public static EsoUser[] getByPeriod(int period)
  {
    // The clause starts with AND because it is appended to a query that already has a WHERE;
    // period 66 gives "AND period = 66".
    String clause = "AND period = " + period;
    return (EsoUser[]) sqlHandler.getByClause(clause);
  }

  public static EsoUser[] getByID(int[] ids)
  {
    // A null array gives null, but an empty array throws ArrayIndexOutOfBoundsException at ids[0];
    // ids {3, 7} give "AND id IN (3, 7)".
    if(ids==null) return null;
    String clause = "AND id IN (" + ids[0];
    for(int i=1;i<ids.length;i++)
      clause +=", " + ids[i];
    clause += ")";
    return (EsoUser[]) sqlHandler.getByClause(clause);
  }


  public static EsoUser[] getBySurnameDL(String[] surnameDL)
  {
    if(surnameDL==null) return null;
    // Each name is escaped with quoteSqlString before it is wrapped in single quotes.
    String clause = "AND surname_dl IN ('" + PhrsBusinessObjectSql.quoteSqlString(surnameDL[0]) + "'";
    for(int i=1;i<surnameDL.length;i++)
      clause +=", '" + PhrsBusinessObjectSql.quoteSqlString(surnameDL[i]) + "'";
    clause += ")";
    return (EsoUser[]) sqlHandler.getByClause(clause);
  }



  public static void main(String[] args)
  {
    EsoUser[] esoUsers = getByPeriod(66);
    if (esoUsers != null)
      for (int i = 0; i < esoUsers.length; i++)
        System.out.println(esoUsers[i].dumpObject());
  }
}
