/*
 * Links one Profile to one MailingList and carries a separate ProfileMailingListId key that only
 * setId assigns, so the two-argument constructor leaves id null. equals and hashCode are not
 * overridden, so two links with the same profile and list are still distinct objects.
 */
package org.renvivel.ohs.domain.user;

import java.io.Serializable;

public class ProfileMailingList implements Serializable
{

  private static final long serialVersionUID = 1L;
  /**
   * Stays null until setId is called; neither constructor derives it from profile or mailingList.
   */
  private ProfileMailingListId id;
  private Profile profile; 
  private MailingList mailingList;   
  //---------------------------------------------------------------------------------------------------
  // constructor
  //---------------------------------------------------------------------------------------------------
  public ProfileMailingList()
  {    
  }

  public ProfileMailingList(Profile profile,  
      MailingList mailingList)
  {
    this.profile = profile;
    this.mailingList = mailingList;    
  }
  
  public MailingList getMailingList()
  {
    return mailingList;
  }

  public void setMailingList(MailingList mailingList)
  {
    this.mailingList = mailingList;
  }

  public Profile getProfile()
  {
    return profile;
  }

  public void setProfile(Profile profile)
  {
    this.profile = profile;
  }


  /**
   * @return Returns the id.
   */
  public ProfileMailingListId getId()
  {
    return id;
  }


  /**
   * @param id The id to set.
   */
  public void setId(ProfileMailingListId id)
  {
    this.id = id;
  }

  
}
