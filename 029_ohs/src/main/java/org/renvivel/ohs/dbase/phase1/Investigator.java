package org.renvivel.ohs.dbase.phase1;

import java.util.Vector;

/**
 * Class <code>Investigator</code> represents an investigator: user id,
 * name, initials and affiliations.
 */
public class Investigator {

  /**
   * Unique user identifier.
   */
  private int userID_;

  /**
   * Initials of the investigators.
   */
  private String initials_;

  /**
   * Investigator surname, DL form.
   */
  private String surnameDL_;

  /**
   * Investigator surname.
   */
  private String surnameL_;

  /**
   * Ignored flag of this user.
   */
  private int ignored_;

  /**
   * All the known affiliation of this object.
   */
  public  Vector affils_;

  /**
   * True if this investigator has some observation blocks.
   */
  private boolean hasOBs_;

  /**
   * True if this investigator is a referee.
   */
  private boolean isRef_;

  /**
   * Accessors only; nothing here validates values or keeps affils_ in step with userID_.
   */
  public void setUserId ( int userID )          { userID_ = userID; }
  public int getUserId  ()                      { return userID_; }
  public void setInitials                       ( String initials ) { initials_ = initials; }
  public String getInitials                     () { return initials_; }
  public void setSurnameDL                      ( String surnameDL ) { surnameDL_ = surnameDL; }
  public String getSurnameDL                    () { return surnameDL_; }
  public void setSurname                        ( String surnameL ) { surnameL_ = surnameL; }
  public String getSurname                      () { return surnameL_; }
  public void setIgnored                        ( int ignored ) { ignored_ = ignored; }
  public int getIgnored                         () { return ignored_; }
  public void setRef                            ( boolean isRef ) { isRef_ = isRef; }
  public boolean isRef                          () { return isRef_; }
  public void setObsBlockOwner                  ( boolean hasOBs ) { hasOBs_ = hasOBs; }
  public boolean isObsBlockOwner                () { return hasOBs_; }

}
