/*
 * Holds one user with affiliation data and loads sets of users through the shared EsoUserSql
 * singleton. Every setter stores its value and then fires a property change event, and update
 * writes the current state back through the same handler. The static finders build a clause
 * beginning with AND and pass it to the handler's getByClause; equality by id lets the handler
 * merge repeated rows of one user.
 */
package org.renvivel.ohs.phrs.viewpro;

/** A user as stored in the eso users and user affiliations tables.
  */
 
public class EsoUser extends PhrsBusinessObject{

  /** the initials of the user
    * */
  private String initials_ = "";

  /** the surname of the user
    * */
  private String surname_ = "";

  /** the merged surname converted to a single string
    * */
  private String surnameDL_ = "";

  /** the private password
    * */
  private String password_ = "";

  /**
   * Written to the ignored column as 1 or 0 by EsoUserSql.defineUpdateStatement.
   */
  private boolean ignored_ = false;
  
  /** the period of the esm to which the user is added 
    * */
  private int period_;
  
  /**
   * Country code and affiliation come from the user_affiliations row, so when a user has several
   * such rows the loader keeps the last one read.
   */
  private String countryCode_ = "";
  
  private String affiliation_ = "";

  /** the EsoUserSql object
    * */
  protected static EsoUserSql sqlHandler = EsoUserSql.getEsoUserSql();

  /** @param id of the esoUser
    * */
  public EsoUser(int id){
  
  super();
  // The id is the only identity equals uses, so two objects with the same id count as the same
  // user.
  this.setId(id);
  }

/** @return the user initials
  * @see setInitials()
  * */
public String getInitials(){
  return this.initials_;
  }
/** @param initials the user initials
  * @see getInitials()
  * */
public void setInitials(String initials){
  this.initials_ = initials;
  this.firePropertyChangeEvent();
  }


/** @return the user surname
  * @see setSurname()
  * */
public String getSurname(){
  return this.surname_;
  }
/** @param surname the user surname
  * @see getSurname 
  * */
public void setSurname(String surname){
  this.surname_ = surname;
  this.firePropertyChangeEvent();
  }
  
/** @return the name of the user, used to display the names of the users 
  * on the screen
  * */
public String getSurnameDL(){
  return this.surnameDL_;
  }
/** @param surnameDl the name of the user, used to display the names of the users 
  * on the screen
  * */
public void setSurnameDL(String surnameDl){
  this.surnameDL_ = surnameDl;
  this.firePropertyChangeEvent();
  }
  
/** @return the password of the user
  * */
public String getPassword(){
  return this.password_;
  }
/** @param password the users password
  * */
public void setPassword(String password){
  this.password_ = password;
  this.firePropertyChangeEvent();
  }
  
/** @return the esm 
  * */
public int getPeriod(){
  return this.period_;
  }
/** @param period sets the esm
  * */
public void setPeriod(int period){
  this.period_ = period;
  this.firePropertyChangeEvent();
  }
  
/** @return true if the user is present in the proposal but it can not 
  * access the application 
  * */
public boolean getIgnored(){
  return this.ignored_;
  }
/** @param ignored set ignored in the dbms
  * */
public void setIgnored(boolean ignored){
  this.ignored_ = ignored;
  this.firePropertyChangeEvent();
  }

/** @return the country code of the user
  * */
public String getCountryCode(){
  return this.countryCode_;
  }
/** @param countryCode set the country code of the user
  * */
public void setCountryCode(String countryCode){
  this.countryCode_ = countryCode;
  this.firePropertyChangeEvent();
  }  

/** @return the affiliation of the user
  * */
public String getAffiliation(){
  return this.affiliation_;
  }
/** @param affiliation set the affiliation of the user
  * */
public void setAffiliation(String affiliation){
  this.affiliation_ = affiliation;
  this.firePropertyChangeEvent();
  }  

public boolean equals(Object esoUser){
   try{
     EsoUser tmp = (EsoUser) esoUser;
     // Only ids are compared; a non-EsoUser argument throws ClassCastException and a null one
     // throws NullPointerException at getId, and both end in the catch and yield false.
     return tmp.getId() == this.getId();
     }catch(Exception ex){
      ex.printStackTrace();
     }
   return false;  
}

  /** update the data in the sql-db
    * @see sqlHandler
    * */
  public void update(){
  sqlHandler.update(this);
  }

public static EsoUser[] getByPeriod(int period){

  EsoUser[] tmpEsoUser = null;
  // e.g. period 5 gives "AND period = 5".
  String clause = "AND period = " + period;
  
  tmpEsoUser = (EsoUser[]) sqlHandler.getByClause(clause);
  return tmpEsoUser;
  }

public static EsoUser[] getByID(int[] id){

  EsoUser[] tmpEsoUser = null;
  String clause;
  
  // A null array returns null without a query, but a non-null array must hold at least one id
  // because id[0] is read unconditionally.
  if (id == null) return null;
  
  clause = "AND id IN (" + id[0];
  // For id {3, 7} this builds "AND id IN (3, 7)".
  for (int i = 1; i < id.length; i++) {
      clause += ", " + id[i];
  }
  clause += ")";
        
  tmpEsoUser = (EsoUser[]) sqlHandler.getByClause(clause);
  return tmpEsoUser;
  }
  
public static EsoUser[] getBySurnameDL(String[] name){

  EsoUser[] tmpEsoUser = null;
  String clause;
  
  if (name == null) return null;
  
  // Each name passes through quoteSqlString inside single quotes, giving AND surname_dl IN ('a',
  // 'b') for {a, b} when quoting leaves them unchanged; as with getByID the array must not be
  // empty.
  clause = "AND surname_dl IN ('" + PhrsBusinessObjectSql.quoteSqlString(name[0]) + "'";
  for (int i = 1; i < name.length; i++) {
      clause += ", '" + PhrsBusinessObjectSql.quoteSqlString(name[i]) + "'";
  }
  clause += ")";
        
  tmpEsoUser = (EsoUser[]) sqlHandler.getByClause(clause);
  return tmpEsoUser;
  }

public static void main(String[] args){
  
  // Loads the users of period 66 and prints each one's dumpObject output; a null result prints
  // nothing.
  EsoUser[] seg = EsoUser.getByPeriod(66);
  if(seg != null){
  for(int i=0,len=seg.length; i<len;i++){
    System.out.println(seg[i].dumpObject());
    }
  }
  
  }
}
