package org.renvivel.ohs.phrs.common;

import javax.mail.internet.InternetAddress;

import org.renvivel.ohs.dfs.EsoUser;

/**
 *  LettersContainer holds the EsoUser object and the email address. <br>
 *  In this way ecknowledge letters can be sent without interacting with the
 * DBMS. <br>
 *
 */
public class LettersContainer {

  InternetAddress email_;
  EsoUser user_;

  /**
   * Get the EsoUser object
   **/
  public EsoUser getUser(){
    return user_;
  }

  /**
   * Get the Internet email info
   **/
  public InternetAddress getEmail(){
    return email_;
  }

  /**
   * The references are stored as given, with no copy and no null check.
   */
  public LettersContainer(InternetAddress email, EsoUser user){
    email_=email;
    user_=user;
  }
}
