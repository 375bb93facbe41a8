/*
 * Carries one contact profile of an account: personal names, email and phone numbers, a Title, an
 * Address and a flag marking the default profile. Before saving, the account DAO swaps its Title
 * and the Address's Institution for stored instances. The DAO also selects the profile whose
 * defaultProfile is true. Equality is Object identity, so profiles collected into a set are told
 * apart by instance, not by id.
 */
package org.renvivel.ohs.dfs;

public class AccountProfile { 
    private java.lang.Integer accountProfileId;
    /**
     * Two separate Account references are kept, account and user, and setting one does not set the
     * other.
     */
    private Account account;
    /**
     * Despite its name this holds a Title instance, not a number. The DAO looks it up by its title
     * text, so it must be non-null before create or updateProfile.
     */
    private Title titleId;
    private Address address;
    private java.lang.String profileName;
    private java.lang.String firstName;
    private java.lang.String lastNameLatex;
    private java.lang.String lastName;
    private java.lang.String emailAddress;
    private java.lang.String phoneNumber;
    private java.lang.String mobilePhoneNumber;
    /**
     * A Boolean wrapper, so it can be null. The default-profile queries match only true, so a null
     * or false profile is never returned as the default.
     */
    private java.lang.Boolean defaultProfile;
    private java.lang.Boolean ignoredXxx;
    private Account user;

    /**
    * Required HashCode Equals Methods to be provided by the class.
    */
    public boolean equals(Object value) { return super.equals(value); }
    public int hashCode() { return super.hashCode();}
    
    /**
    * Getters and Setters for all the properties
    */
    public java.lang.Integer getAccountProfileId() { return accountProfileId; }
    public void setAccountProfileId(java.lang.Integer value) { this.accountProfileId = value; }
    
    public Account getAccount() { return account; }
    public void setAccount(Account value) { this.account = value; }
    
    public Title getTitleId() { return titleId; }
    public void setTitleId(Title value) { this.titleId = value; }
    
    public java.lang.String getProfileName() { return profileName; }
    public void setProfileName(java.lang.String value) { this.profileName = value; }
    
    public java.lang.String getFirstName() { return firstName; }
    public void setFirstName(java.lang.String value) { this.firstName = value; }
    
    public java.lang.String getLastNameLatex() { return lastNameLatex; }
    public void setLastNameLatex(java.lang.String value) { this.lastNameLatex = value; }
    
    public java.lang.String getLastName() { return lastName; }
    public void setLastName(java.lang.String value) { this.lastName = value; }
    
    public java.lang.String getEmailAddress() { return emailAddress; }
    public void setEmailAddress(java.lang.String value) { this.emailAddress = value; }
    
    public java.lang.String getPhoneNumber() { return phoneNumber; }
    public void setPhoneNumber(java.lang.String value) { this.phoneNumber = value; }
    
    public java.lang.String getMobilePhoneNumber() { return mobilePhoneNumber; }
    public void setMobilePhoneNumber(java.lang.String value) { this.mobilePhoneNumber = value; }
    
    public java.lang.Boolean getDefaultProfile() { return defaultProfile; }
    public void setDefaultProfile(java.lang.Boolean value) { this.defaultProfile = value; }
    
    public java.lang.Boolean getIgnoredXxx() { return ignoredXxx; }
    public void setIgnoredXxx(java.lang.Boolean value) { this.ignoredXxx = value; }
    
    public Account getUser() { return user; }
    public void setUser(Account user) { this.user = user; }
    
    public Address getAddress() { return address; }
    public void setAddress(Address address) { this.address = address; }
}
