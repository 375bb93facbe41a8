/*
 * Holds one named set of personal and contact details for an account (title, postal address,
 * names, email and phone numbers) together with two Boolean flags. Every field is a plain property
 * with no checks, so null is accepted everywhere and each Boolean flag has three states: true,
 * false and null.
 */
package org.renvivel.ohs.dfs.account;

public class AccountProfile {
    /**
     * Integer rather than int, so an identifier that was never set reads back as null, not zero.
     */
    private Integer accountProfileId;
    /**
     * Both account and user hold an Account, but they are separate references with separate
     * setters, so setting one leaves the other unchanged.
     */
    private Account account;
    private Title titleId;
    private Address address;
    private String profileName;
    private String firstName;
    private String lastNameLatex;
    private String lastName;
    private String emailAddress;
    private String phoneNumber;
    private String mobilePhoneNumber;
    private Boolean defaultProfile;
    private Boolean ignoredXxx;
    private Account user;

    /**
     * Equality falls back to Object identity: two profiles with the same identifier and details
     * are unequal unless they are the same instance, so a set or map of profiles keeps such copies
     * apart.
     */
    public boolean equals(Object value) {
        return super.equals(value);
    }

    /**
     * Identity hash, which stays consistent with the identity-based equals above.
     */
    public int hashCode() {
        return super.hashCode();
    }
    public Integer getAccountProfileId() {
        return this.accountProfileId;
    }

    public void setAccountProfileId(Integer value) {
        this.accountProfileId = value;
    }

    public Account getAccount() {
        return this.account;
    }

    public void setAccount(Account value) {
        this.account = value;
    }

    public Title getTitleId() {
        return this.titleId;
    }

    public void setTitleId(Title value) {
        this.titleId = value;
    }

    public String getProfileName() {
        return this.profileName;
    }

    public void setProfileName(String value) {
        this.profileName = value;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public void setFirstName(String value) {
        this.firstName = value;
    }

    public String getLastNameLatex() {
        return this.lastNameLatex;
    }

    public void setLastNameLatex(String value) {
        this.lastNameLatex = value;
    }

    public String getLastName() {
        return this.lastName;
    }

    public void setLastName(String value) {
        this.lastName = value;
    }
   
    public String getEmailAddress() {
        return this.emailAddress;
    }

    public void setEmailAddress(String value) {
        this.emailAddress = value;
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    public void setPhoneNumber(String value) {
        this.phoneNumber = value;
    }

    public String getMobilePhoneNumber() {
        return this.mobilePhoneNumber;
    }

    public void setMobilePhoneNumber(String value) {
        this.mobilePhoneNumber = value;
    }

    public Boolean getDefaultProfile() {
        return this.defaultProfile;
    }

    public void setDefaultProfile(Boolean value) {
        this.defaultProfile = value;
    }

    public Boolean getIgnoredXxx() {
        return this.ignoredXxx;
    }

    public void setIgnoredXxx(Boolean value) {
        this.ignoredXxx = value;
    }

    public Account getUser() {
        return this.user;
    }

    public void setUser(Account user) {
        this.user = user;
    }

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}
    

}
