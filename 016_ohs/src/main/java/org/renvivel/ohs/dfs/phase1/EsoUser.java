package org.renvivel.ohs.dfs.phase1;

import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import org.apache.commons.collections.CollectionUtils;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.BusinessVisitor;

/**
 * This business object maintains information about the 
 * users or PIs involved in the proposal process.
 * <p> 
 * Retrieve the affiliation and roles on this object always 
 * trough the getters and setters. In principle each user 
 * has a number of roles and affiliations. The aim of this 
 * structure is to hide them for the programmer using this 
 * object.
 */

public class EsoUser extends BusinessObject {
  private static final long serialVersionUID = 1L;

  /**
   * Maximum length for the password.
   */
  private static final int MAX_PASSWD = 8;
  
  /**
   * Maximum length for the surname.
   */
  public static final int MAX_SURNAME = 128;

  /**
   * Maximum length for the first name.
   */
  public static final int MAX_ITEM_NAME = 20;

  /**
   * Table id for the mapped database table.
   */
  private long tableId_ = -1;

  /**
   * First name of this user.
   */
  private String itemName_ = "";

  /**
   * Surname of this user.
   */
  private String surname_ = "";

  /**
   * Email of this user. 
   */
  private String email_ = "";

  /**
   * Surname of this user used for DL creation.
   */
  private String surnameDL_ = "";

  /**
   * Password of the user. 
   */
  private String password_ = "";

  /**
   * Ignored flag.
   */
  private boolean ignored_ = false;

  /**
   * The set for storing the affiliations. Implemented as
   * a TreeSet for automatic ordering of the elements. 
   */
  TreeSet<Affiliation> affiliationSet_ = new TreeSet<Affiliation>();
  
  /**
   * The vector for the roles of the user. Elements will be 
   * the role id. 
   */
  private Vector<String> roles_ = new Vector<String>();

  //------------------------------- Getter/Setter methods
  /**
   * Get first name.
   */
  public String getItemName() {
    return this.itemName_;
  }

  /**
   * Set first name.
   */
  public void setItemName( String newValue) {
    // get the maximum length of the String
    final int maxLength = EsoUser.MAX_ITEM_NAME;

    // compute substring
    this.itemName_ = this.getSubString(newValue, maxLength);

    super.firePropertyChangeEvent();
  }

  /**
   * Get surname.
   */
  public String getSurname() {
    return this.surname_;
  }

  /**
   * Set surname.
   */
  public void setSurname( String newValue) {
    // get the maximum length of the String
    final int maxLength = EsoUser.MAX_SURNAME;

    // compute substring
    this.surname_ = this.getSubString(newValue, maxLength);

    super.firePropertyChangeEvent();
  }

  /**
   * Get surname for DL purpose.
   */
  public String getSurnameDL() {
    return this.surnameDL_;
  }

  /**
   * Set surname for DL purpose.
   */
  public void setSurnameDL( String newValue) {
    // get the maximum length of the String
    final int maxLength = EsoUser.MAX_SURNAME;

    // compute substring
    this.surnameDL_ = this.getSubString(newValue, maxLength);

    super.firePropertyChangeEvent();
  }

  /**
   * Get password.
   */
  public String getPassword() {
    return this.password_;
  }

  /**
   * Set password.
   */
  public void setPassword(String newValue) {
    // get the maximum length of the String
    final int maxLength = EsoUser.MAX_PASSWD;

    // compute substring
    this.password_ = this.getSubString(newValue, maxLength);

    super.firePropertyChangeEvent();
  }

  /**
   * Get ignored flag.
   */
  public boolean getIgnored() {
    return this.ignored_;
  }

  /**
   * Set ignored flag.
   */
  public void setIgnored( boolean newValue) {
    this.ignored_ = newValue;
    super.firePropertyChangeEvent();
  }

  /**
   * Get table id.
   */
  public long getTableId() {
    return this.tableId_;
  }

  /**
   * Set table id.
   */
  public void setTableId( long newValue) {
    this.tableId_ = newValue;
    super.firePropertyChangeEvent();
  }

  /**
   * Get roles.
   */
  public String[] getRoles() {
    String[] roles =new String [roles_.size()];
    roles = roles_.toArray(roles);
	return roles;
    
    
  }

  /**
   * Get affiliation.
   */
  public Affiliation getAffiliation(int cycle_id) {

    Affiliation affil = null;
    Iterator<Affiliation> cursor = affiliationSet_.iterator(); 

    // The first affiliation with a matching cycle id is returned; null means none matches.
    while (cursor.hasNext()) {
      // get the current affiliation element
      Affiliation currAffil = cursor.next();
      
      if (currAffil.getCycleId() == cycle_id) {
        affil = currAffil;
        break;
      }
    }

    return affil;
  }

  /**
   * Set a new affiliation.
   */
  public void setAffiliation(Affiliation affiliation) {
    // An affiliation whose cycle id is already in the set is not added and does not replace the
    // old one; use replaceAffiliation for that.
    affiliationSet_.add(affiliation);
  }
  
  /**
   * Replace existing affiliation.
   */
  public void replaceAffiliation(Affiliation affiliation) {
    // Remove goes by compareTo, so it drops whichever entry has the same cycle id before the new
    // one is added.
    affiliationSet_.remove(affiliation);
    affiliationSet_.add(affiliation);
  }

  /**
   * Get last/latest affiliation.
   */
  public Affiliation getLastAffiliation() {
    
    Affiliation affil = null;
    if (affiliationSet_.size() > 0) {
      // Last means the highest cycle id, not the most recently added.
      affil = affiliationSet_.last();
    }

    return affil;
  }

  /**
   * Get affiliation array.
   */
  public Affiliation[] getAffiliationArray() {
    
    Affiliation[] affil = this.affiliationSet_.toArray( new Affiliation[this.affiliationSet_.size()] );
    return affil;
  }
  /**
   * Get the country code of the last affiliation.
   */
  public String getCountryCode(){
	 
	  String country=null;
	  // With no affiliations null is returned.
	  country=affiliationSet_.isEmpty() ? null : affiliationSet_.last().getCountryCode();
	  
	 return country;
  }

  /**
   * Set affiliation array.
   */
  public void setAffiliationArray(Affiliation[] newValue) {
    // A null array keeps the current affiliations, but the change event is fired anyway; the same
    // holds for setRoles.
    if (newValue != null) {
      this.affiliationSet_ = new TreeSet<Affiliation>();
      
      // The set is rebuilt, so of several entries sharing a cycle id only the first is kept.
      CollectionUtils.addAll(this.affiliationSet_, newValue);
    }

    super.firePropertyChangeEvent();
  }

  /**
   * Set role.
   */
  public void setRoles(String[] newValue) {
    if (newValue != null) {
      this.roles_ = new Vector<String>();
      for (int i=0;i<newValue.length;i++) {
        this.roles_.addElement(newValue[i]);
      }
    }

    super.firePropertyChangeEvent();
  }

  // ****************************************** Overriding of the 
  // default methods 
  /**
   * Visitor support is not implemented; always returns null.
   */
  public Object accept(BusinessVisitor v,
                      Object arg) {

    return null;
  }

  /**
   * Get a substring of the given String with a maximum length.
   * @param value String from which the substring should be generated.
   * @param maxLength the maximum length of the substring.
   * @return a String which is maximum of maxLength lenghth.
   */
  private String getSubString(String value,
                      int maxLength) {

    // handle nulls
    if (value == null) {
      value = "";
    }

    // compute the maximum length
    if (value.length() <= maxLength) {
      maxLength = value.length();
    }

    return value.substring(0, maxLength);
  }

  /**
   * Overrides the default equals method to get the correct comparison
   * of the various objects.
   */
  public boolean equals(Object obj) {

    boolean ret = false;

    try {
      EsoUser user = (EsoUser)obj; 

      // Only the id is compared, so the names, roles and affiliations of two users do not affect
      // equality.
      ret = user.getId() == this.getId();
    } catch (Exception e) {
      ret = false;
      e.printStackTrace();
    }

    return ret;
  }

  /**
   * No post process method is defined.
   */
  public void postProecess() {
  }

public void setEmail(String email_) {
	// The email is not trimmed to a maximum and does not fire a property change event, unlike the
	// other string setters.
	this.email_ = email_;
}
public String getEmail() {
	return email_;
}

}
