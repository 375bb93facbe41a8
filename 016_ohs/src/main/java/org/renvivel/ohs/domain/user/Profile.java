/*
 * Holds one user's contact profile: category, media, account, address, title, names with their
 * Latex variants, email and phone numbers, default and ignored flags and an int modification
 * stamp. Identity rests on profileName alone: equals, hashCode and compareTo all look only at it,
 * so two profiles with the same name are equal whatever their id or other fields. Because of this,
 * a hash-based set keeps only one profile per name. getDisplayName and getFullName build text from
 * title and names at call time, so they reflect later setter calls.
 */
package org.renvivel.ohs.domain.user;

import java.io.Serializable;

public class Profile 
implements Serializable, Comparable<Profile>
{
   
  private static final long serialVersionUID = -2764467071165043176L;
  //-----------------------------------------------------------------------
  // members
  //-----------------------------------------------------------------------
  private Integer id = null;
  /**
   * Starts at 0 and changes only through setVersion.
   */
  private int version = 0;

  private ProfileCategory profileCategory;
  private Media media;
  private Account account;
  private AddressDetail addressDetail;
  private Title title;
  
  private String profileName;
  private String firstName;
  private String lastNameLatex;
  private String lastName;
  private String emailAddress;
  private String phoneNumber;
  private String mobilePhoneNumber;
  
  private boolean defaultProfile;
  private boolean ignored;
  /**
   * Kept as a plain int, not a date object, and returned exactly as stored.
   */
  private int lastModDate;
  private String firstNameLatex;
  //---------------------------------------------------------------------------------------------------
  // constructor
  //---------------------------------------------------------------------------------------------------
  public Profile() { }

  /**
   * This constructor sets firstNameLatex but leaves phoneNumber and mobilePhoneNumber null.
   */
  public Profile(Account account,
      ProfileCategory profileCategory, Media media,
      AddressDetail addressDetail, Title title, String profileName,
      String firstName, String firstNameLatex, String lastNameLatex, String lastName,
      String emailAddress, boolean defaultProfile, boolean ignored, int lastModDate) {
    this.account = account;
    this.profileCategory = profileCategory;
    this.media = media;
    this.addressDetail = addressDetail;
    this.title = title;
    this.profileName = profileName;
    this.firstName = firstName;
    this.firstNameLatex = firstNameLatex;
    this.lastNameLatex = lastNameLatex;
    this.lastName = lastName;
    this.emailAddress = emailAddress;
    this.defaultProfile = defaultProfile;
    this.ignored = ignored;
    this.lastModDate = lastModDate;
  }
  /**
   * Creates Profile
   * @param account
   * @param profileCategory
   * @param media
   * @param addressDetail
   * @param title
   * @param profileName
   * @param firstName
   * @param lastNameLatex
   * @param lastName
   * @param emailAddress
   * @param phoneNumber
   * @param mobilePhoneNumber
   * @param defaultProfile
   * @param ignored
   * @param lastModDate
   */
  public Profile(Account account, ProfileCategory profileCategory,
      Media media,
      AddressDetail addressDetail, Title title,String profileName, String firstName,
      String lastNameLatex, String lastName, String emailAddress,
      String phoneNumber, String mobilePhoneNumber,
      boolean defaultProfile, boolean ignored, int lastModDate) {
    // This constructor sets both phone numbers but leaves firstNameLatex null.
    this.account = account;
    this.profileCategory = profileCategory;
    this.media = media;
    this.addressDetail = addressDetail;
    this.title = title;
    this.profileName = profileName;
    this.firstName = firstName;
    
    this.lastNameLatex = lastNameLatex;
    this.lastName = lastName;
    this.emailAddress = emailAddress;
    
    this.phoneNumber = phoneNumber;
    this.mobilePhoneNumber = mobilePhoneNumber;
    this.defaultProfile = defaultProfile;
    this.ignored = ignored;
    this.account = account;
    this.lastModDate = lastModDate;
  }

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public int getVersion() {
    return version;
  }

  public void setVersion(int version) {
    this.version = version;
  }

  public ProfileCategory getProfileCategory() {
    return profileCategory;
  }

  public void setProfileCategory(ProfileCategory profileCategory) {
    this.profileCategory = profileCategory;
  }

  public Media getMedia() {
    return media;
  }

  public void setMedia(Media media) {
    this.media = media;
  }

  public AddressDetail getAddressDetail() {
    return addressDetail;
  }

  public void setAddressDetail(AddressDetail addresDetail) {
    this.addressDetail = addresDetail;
  }

  public Title getTitle() {
    return title;
  }

  public void setTitle(Title title) {
    this.title = title;
  }

  public String getProfileName() {
    return profileName;
  }

  public void setProfileName(String profileName) {
    this.profileName = profileName;
  }

  public String getFirstName() {
    return firstName;
  }

  public void setFirstName(String firstName) {
    this.firstName = firstName;
  }    

  public String getLastNameLatex() {
    return lastNameLatex;
  }

  public void setLastNameLatex(String lastNameLatex) {
    this.lastNameLatex = lastNameLatex;
  }

  public String getLastName() {
    return lastName;
  }

  public void setLastName(String lastName) {
    this.lastName = lastName;
  }  

  public String getEmailAddress() {
    return emailAddress;
  }

  public void setEmailAddress(String emailAddress) {
    this.emailAddress = emailAddress;
  }

  public String getPhoneNumber() {
    return phoneNumber;
  }

  public void setPhoneNumber(String phoneNumber) {
    this.phoneNumber = phoneNumber;
  }

  public String getMobilePhoneNumber() {
    return mobilePhoneNumber;
  }

  public void setMobilePhoneNumber(String mobilePhoneNumber) {
    this.mobilePhoneNumber = mobilePhoneNumber;
  }

  public boolean isDefaultProfile() {
    return defaultProfile;
  }

  public void setDefaultProfile(boolean defaultProfile) {
    this.defaultProfile = defaultProfile;
  }

  public boolean isIgnored() {
    return ignored;
  }

  public void setIgnored(boolean ignored) {
    this.ignored = ignored;
  }

  public Account getAccount() {
    return account;
  }

  public void setAccount(Account account) {
    this.account = account;
  }

  /**
   * @return Returns the lastModDate.
   */
  public int getLastModDate() {
    return lastModDate;
  }
  /**
   * @param lastModDate The lastModDate to set.
   */
  public void setLastModDate(int lastModDate) {
    this.lastModDate = lastModDate;
  }
  
  /* (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    // Uses only profileName so that profiles equal under equals get the same hash; a null name
    // gives 31 * 1 + 0 = 31.
    final int PRIME = 31;
    int result = 1;
    result = PRIME * result + ((profileName == null) ? 0 : profileName.hashCode());
    return result;
  }
  /* (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Compares exact classes, so a subclass instance never equals a plain Profile even when the
    // names match.
    if (getClass() != obj.getClass())
      return false;
    final Profile other = (Profile) obj;
    // Two null names count as equal.
    if (profileName == null) {
      if (other.profileName != null)
        return false;
    }else if (!profileName.equals(other.profileName))
      return false;   
    return true;
  }
  /* (non-Javadoc)
   * @see java.lang.Comparable#compareTo(T)
   */
  @Override
  public int compareTo(Profile other) {
    // Equal names, including both null, return 0 first; a null argument throws
    // NullPointerException here.
    if(other.equals(this)){
      return 0;
    }
    if (profileName != null) {
      // A non-null name sorts after a null one: this "Ann" against a null name gives 1, otherwise
      // String order applies, so "Ann" before "Bob" gives a negative result.
      return (other.profileName == null) ? 1 : profileName.compareTo(other.profileName);
    }
    // Reached only when this name is null and the other's is not, since two null names already
    // returned 0.
    return -1;    
  }

  public String getFirstNameLatex() {
    return firstNameLatex;
  }  

  public void setFirstNameLatex(String firstNameLatex) {
    this.firstNameLatex = firstNameLatex;
  }
  

  /**
   * With a title the result is the title text, a space and the last name, for a title "Dr" and
   * lastName "Smith" giving "Dr Smith"; without a title it is firstName alone, which may be null.
   */
  public String getDisplayName()
  {
      String name = null;
      if (this.title != null)
          name = this.title.getTitle() + " " + this.lastName;
      else
          name = this.firstName;
      
      return name;
  }

  public String getFullName()
  {
      // String concatenation turns a null part into the text "null", so a null firstName with
      // lastName "Lee" gives "null Lee".
      return this.firstName + " " + this.lastName;
  }


}
