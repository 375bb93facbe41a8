package org.renvivel.ohs.dfs;

import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import org.apache.commons.collections.CollectionUtils;

/**
 * Represents a user as a business object data entity.
 */

public class EsoUser extends BusinessObject {
  private static final long serialVersionUID = 1L;
  private static final int MAX_PASSWD = 8;
  public static final int MAX_SURNAME = 128;
  public static final int MAX_ITEM_NAME = 20;
  private long tableId_ = -1;
  private String itemName_ = "";
  private String surname_ = "";
  private String email_ = "";
  private String surnameDL_ = "";
  private String password_ = "";
  private boolean ignored_ = false;  
      
  /** List of all affiliations for the linked user login */
  TreeSet<Affiliation> affiliationSet_ = new TreeSet<Affiliation>();
  
  /** List of all roles for the user login */
  private Vector<String> roles_ = new Vector<String>();

  /**
   * Gets the item name of the user.
   */
  public String getItemName() {
    return itemName_;
  }

  /**
   * Sets the item name of the user.
   */
  public void setItemName(String newValue) {
    final int maxLength = MAX_ITEM_NAME;
    this.itemName_ = getSubString(newValue, maxLength);
    firePropertyChangeEvent();
  }

  /**
   * Gets the surname of the user.
   */
  public String getSurname() {
    return surname_;
  }

  /**
   * Sets the surname of the user.
   */
  public void setSurname(String newValue) {
    final int maxLength = MAX_SURNAME;
    this.surname_ = getSubString(newValue, maxLength);
    firePropertyChangeEvent();
  }
  
  /**
   * Gets the distribution list surname.
   */
  public String getSurnameDL() {
    return surnameDL_;
  }

  /**
   * Sets the distribution list surname.
   * @param newValue
   */
  public void setSurnameDL(String newValue) {
    final int maxLength = MAX_SURNAME;
    this.surnameDL_ = getSubString(newValue, maxLength);
    firePropertyChangeEvent();
  }

  /**
   * Gets the password of the user.
   */
  public String getPassword() {
    return password_;
  }

  /**
   * Sets the password of the user account.
   */
  public void setPassword(String newValue) {
    final int maxLength = MAX_PASSWD;
    this.password_ = getSubString(newValue, maxLength);
    firePropertyChangeEvent();
  }

  /**
   * Gets the ignored flag.
   */
  public boolean getIgnored() {
    return ignored_;
  }

  /**
   * Sets the ignored flag.
   */
  public void setIgnored(boolean newValue) {
    this.ignored_ = newValue;
    firePropertyChangeEvent();
  }

  /**
   * Gets the table identifier of the user.
   */
  public long getTableId() {
    return tableId_;
  }

  /**
   * Sets the table identifier of the user.
   */
  public void setTableId(long newValue) {
    this.tableId_ = newValue;
    firePropertyChangeEvent();
  }

  /**
   * Gets the user roles as array of strings.
   */
  public String[] getRoles() {
    // Returns a new array, so callers cannot change the stored roles through it.
    String[] roles = roles_.toArray(new String[roles_.size()]);
    return roles;
  }

  /**
   * Returns the first affiliation whose cycle id matches, or null if none does or the set is
   * empty.
   */
  public Affiliation getAffiliation(int cycle_id) {
    Iterator<Affiliation> cursor = affiliationSet_.iterator();
    Affiliation affil = null;
    while (cursor.hasNext()) {
      Affiliation currAffil = (Affiliation) cursor.next();
      if (currAffil.getCycleId() == cycle_id) {
        affil = currAffil;
        break;
      }
    }
    return affil;
  }

  /**
   * Plain TreeSet add: if an affiliation that compares equal is already present, the set keeps the
   * old one and ignores this one.
   */
  public void setAffiliation(Affiliation affiliation) {
    affiliationSet_.add(affiliation);
  }
  
  public void replaceAffiliation(Affiliation affiliation){
    // Removing first is needed because TreeSet.add does not replace an element that compares
    // equal; this way the new object's fields are the ones kept.
    affiliationSet_.remove(affiliation);
    affiliationSet_.add(affiliation);
  }

  /**
   * "Last" follows the Affiliation ordering of the TreeSet; returns null when there are no
   * affiliations.
   */
  public Affiliation getLastAffiliation() {
    Affiliation affil = null;
    if(affiliationSet_.size() > 0){
      affil = affiliationSet_.last();
    }
    return affil;
  }

  public Affiliation[] getAffiliationArray() {
    Affiliation[] affil = affiliationSet_.toArray(new Affiliation[affiliationSet_.size()]);
    return affil;
  }

  public String getCountryCode() {
    String country = null;
    // With no affiliations null is returned.
    country = affiliationSet_.isEmpty() ? null : affiliationSet_.last().getCountryCode();
    return country;
  }

  public void setAffiliationArray(Affiliation[] newValue) {
    // A null array leaves the current affiliations untouched, but the change event still fires.
    // Entries that compare equal collapse into one.
    if (newValue != null) {
      this.affiliationSet_ = new TreeSet<Affiliation>();
      CollectionUtils.addAll(affiliationSet_, newValue);
    }
    firePropertyChangeEvent();
  }

  public void setRoles(String[] newValue) {
    // A null array keeps the current roles; the change event fires either way.
    if (newValue != null) {
      roles_ = new Vector<String>();
      for (int i = 0; i < newValue.length; i++) {
        roles_.addElement(newValue[i]);
      }
    }
    firePropertyChangeEvent();
  }

  public Object accept(BusinessVisitor v, Object arg) {
    return null;
  }

  /**
   * Null becomes "" and longer values are cut to maxLength, e.g. setPassword("abcdefghij") stores
   * "abcdefgh" with MAX_PASSWD of 8.
   */
  private String getSubString(String value, int maxLength) {
    if (value == null) {
      value = "";
    }
    if (value.length() <= maxLength) {
      maxLength = value.length();
    }
    return value.substring(0, maxLength);
  }

  /**
   * Equality is by getId() only. A null or non-EsoUser argument throws inside the try and yields
   * false.
   */
  public boolean equals(Object obj) {
    boolean ret = false;
    try {
      EsoUser user = (EsoUser) obj;
      ret = (user.getId() == this.getId());
    }
    catch (Exception e) {
      ret = false;
      e.printStackTrace();
    }
    return ret;
  }

  public void postProecess() {
  }

  public void setEmail(String email_) {
    this.email_ = email_;
  }

  public String getEmail() {
    return email_;
  }
}
