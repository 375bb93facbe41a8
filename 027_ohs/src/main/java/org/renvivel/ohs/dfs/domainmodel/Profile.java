/*
 * Carries one contact profile of an Account: category, Address, Media and Title references plus
 * names, email, phone numbers, a default-profile flag, the ignoredXxx flag and an int
 * last-modification stamp. Both field-filling constructors leave id and version unset, so id
 * starts null and version at 0 until their setters are called. No equals or hashCode is defined,
 * so comparison is by object identity. The accessors store and return references directly, with no
 * checking or copying of the values.
 */
package org.renvivel.ohs.dfs.domainmodel;

import java.io.Serializable;

/**
 * Represents user profile info.
 */
public class Profile  implements Serializable {

     /**
      * Plain int held alongside the data fields; nothing in this class reads or changes it except
      * its getter and setter at the end.
      */
     private int version;
     /**
      * Null until setId is called, since no constructor assigns it.
      */
     private Integer id;
     private Account account;
     private ProfileCategory profileCategory;
     private Address address;
     private Media media;
     private Title title;
     private String profileName;
     private String firstName;
     /**
      * Kept apart from lastName; the class copies both as given and never derives one from the
      * other.
      */
     private String lastNameLatex;
     private String lastName;
     private String emailAddress;
     private String phoneNumber;
     private String mobilePhoneNumber;
     /**
      * defaultProfile and ignoredXxx are false after the no-argument constructor.
      */
     private boolean defaultProfile;
     private boolean ignoredXxx;
     /**
      * An int, not a date type, so any encoding of the time is up to the callers that set it.
      */
     private int lastModDate;


     // Constructors
    public Profile() {
    }

    /**
     * Same as the fuller constructor but without phone numbers, so phoneNumber and
     * mobilePhoneNumber stay null; callers reading them must allow for that.
     */
    public Profile(Account account, ProfileCategory profileCategory, Address address, Media media, Title title, String profileName, String firstName, String lastNameLatex, String lastName, String emailAddress, boolean defaultProfile, boolean ignoredXxx, int lastModDate) {
        this.account = account;
        this.profileCategory = profileCategory;
        this.address = address;
        this.media = media;
        this.title = title;
        this.profileName = profileName;
        this.firstName = firstName;
        this.lastNameLatex = lastNameLatex;
        this.lastName = lastName;
        this.emailAddress = emailAddress;
        this.defaultProfile = defaultProfile;
        this.ignoredXxx = ignoredXxx;
        this.lastModDate = lastModDate;
    }
    /**
     * Sets every data field; only id and version are left for their setters.
     */
    public Profile(Account account, ProfileCategory profileCategory, Address address, Media media, Title title, String profileName, String firstName, String lastNameLatex, String lastName, String emailAddress, String phoneNumber, String mobilePhoneNumber, boolean defaultProfile, boolean ignoredXxx, int lastModDate) {
        this.account = account;
        this.profileCategory = profileCategory;
        this.address = address;
        this.media = media;
        this.title = title;
        this.profileName = profileName;
        this.firstName = firstName;
        this.lastNameLatex = lastNameLatex;
        this.lastName = lastName;
        this.emailAddress = emailAddress;
        this.phoneNumber = phoneNumber;
        this.mobilePhoneNumber = mobilePhoneNumber;
        this.defaultProfile = defaultProfile;
        this.ignoredXxx = ignoredXxx;
        this.lastModDate = lastModDate;
    }
   
    // Property accessors
    public Integer getId() {
        return this.id;
    }
    
    public void setId(Integer id) {
        this.id = id;
    }
    public Account getAccount() {
        return this.account;
    }
    
    public void setAccount(Account account) {
        this.account = account;
    }

    public ProfileCategory getProfileCategory() {
        return this.profileCategory;
    }
    
    public void setProfileCategory(ProfileCategory profileCategory) {
        this.profileCategory = profileCategory;
    }

    public Address getAddress() {
        return this.address;
    }
    
    public void setAddress(Address address) {
        this.address = address;
    }

    public Media getMedia() {
        return this.media;
    }
    
    public void setMedia(Media media) {
        this.media = media;
    }

    public Title getTitle() {
        return this.title;
    }
    
    public void setTitle(Title title) {
        this.title = title;
    }

    public String getProfileName() {
        return this.profileName;
    }
    
    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public String getFirstName() {
        return this.firstName;
    }
    
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastNameLatex() {
        return this.lastNameLatex;
    }
    
    public void setLastNameLatex(String lastNameLatex) {
        this.lastNameLatex = lastNameLatex;
    }

    public String getLastName() {
        return this.lastName;
    }
    
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmailAddress() {
        return this.emailAddress;
    }
    
    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }
    
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getMobilePhoneNumber() {
        return this.mobilePhoneNumber;
    }
    
    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    /**
     * Plain flag read; nothing in this class stops several profiles of one Account from all
     * returning true.
     */
    public boolean isDefaultProfile() {
        return this.defaultProfile;
    }
    
    public void setDefaultProfile(boolean defaultProfile) {
        this.defaultProfile = defaultProfile;
    }

    public boolean isIgnoredXxx() {
        return this.ignoredXxx;
    }
    
    public void setIgnoredXxx(boolean ignoredXxx) {
        this.ignoredXxx = ignoredXxx;
    }

    public int getLastModDate() {
        return this.lastModDate;
    }
    
    public void setLastModDate(int lastModDate) {
        this.lastModDate = lastModDate;
    }

	/**
	 * Returns the stored number without changing it; any incrementing is left to whatever code
	 * calls setVersion.
	 */
	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

}
