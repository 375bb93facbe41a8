/*
 * Holds one profile of an account: names, email, phone numbers, two flags, and links to an
 * account, address, category and title. Identity is profileId alone, so profiles with the same id
 * form a single entry in the Set that Account keeps, whatever their other fields hold.
 */
package org.renvivel.ohs.dfs.account;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class Profile {

	public Profile() {
	}

	/**
	 * Shorter form that leaves address, accountCategory and title null. Its accountId_ parameter
	 * is an Account and is stored in the account field.
	 */
	public Profile(
			Integer profileId_, Account accountId_, String profileName_, String firstName_, String lastNameLatex_, String lastName_, String emailAddress_, String phoneNumber_, String mobilePhoneNumber_, Boolean defaultProfile_, Boolean ignoredXxx_) {
		this.profileId = profileId_;
		this.account = accountId_;
		this.profileName = profileName_;
		this.firstName = firstName_;
		this.lastNameLatex = lastNameLatex_;
		this.lastName = lastName_;
		this.emailAddress = emailAddress_;
		this.phoneNumber = phoneNumber_;
		this.mobilePhoneNumber = mobilePhoneNumber_;
		this.defaultProfile = defaultProfile_;
		this.ignoredXxx = ignoredXxx_;
	}

	/**
	 * Full form that sets every field, including the three links the shorter constructor skips.
	 */
	public Profile(
			Integer profileId_, Address address_, Account account_, AccountCategory accountCategory_, Title title_, String profileName_, String firstName_, String lastNameLatex_, String lastName_, String emailAddress_, String phoneNumber_, String mobilePhoneNumber_, Boolean defaultProfile_, Boolean ignoredXxx_) {
		this.profileId = profileId_;
		this.address = address_;
		this.account = account_;
		this.accountCategory = accountCategory_;
		this.title = title_;
		this.profileName = profileName_;
		this.firstName = firstName_;
		this.lastNameLatex = lastNameLatex_;
		this.lastName = lastName_;
		this.emailAddress = emailAddress_;
		this.phoneNumber = phoneNumber_;
		this.mobilePhoneNumber = mobilePhoneNumber_;
		this.defaultProfile = defaultProfile_;
		this.ignoredXxx = ignoredXxx_;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (!(obj instanceof Profile)) {
			return false;
		}

		Profile that = (Profile) obj;

		// Equal profileIds, or both null, make two profiles equal. Several new profiles added to a
		// HashSet before any id is assigned therefore collapse into one entry.
		return new EqualsBuilder().append(this.profileId, that.profileId)
				.isEquals();
	}

	@Override
	public int hashCode() {
		// The hash depends only on profileId; for id 7 it is 629 + 7 = 636. Setting the id after
		// the profile is already in a hash set leaves it filed under the null-id hash of 629.
		return new HashCodeBuilder(17, 37).append(this.profileId).toHashCode();
	}

	@Override
	public String toString() {
		// Object's default text; no profile fields appear.
		return super.toString();
	}

	private Integer profileId;

	private Address address;

	/**
	 * Back link to the owning account. This link and Account.profile are set separately, and
	 * nothing here keeps the two sides in step.
	 */
	private Account account;

	private AccountCategory accountCategory;

	private Title title;

	private String profileName;

	private String firstName;

	private String lastNameLatex;

	private String lastName;

	private String emailAddress;

	private String phoneNumber;

	private String mobilePhoneNumber;

	/**
	 * These flags are Boolean objects rather than primitives, so each can be null as well as true
	 * or false.
	 */
	private Boolean defaultProfile;

	private Boolean ignoredXxx;

	public Integer getProfileId() {
		return this.profileId;
	}

	public void setProfileId(Integer profileId) {
		this.profileId = profileId;
	}

	public Address getAddress() {
		return this.address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public Account getAccount() {
		return this.account;
	}

	public void setAccount(Account account) {
		this.account = account;
	}

	public AccountCategory getAccountCategory() {
		return this.accountCategory;
	}

	public void setAccountCategory(AccountCategory accountCategory) {
		this.accountCategory = accountCategory;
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

	public Boolean getDefaultProfile() {
		return this.defaultProfile;
	}

	public void setDefaultProfile(Boolean defaultProfile) {
		this.defaultProfile = defaultProfile;
	}

	public Boolean getIgnoredXxx() {
		return this.ignoredXxx;
	}

	public void setIgnoredXxx(Boolean ignoredXxx) {
		this.ignoredXxx = ignoredXxx;
	}

	/**
	 * getTitle returns null for profiles built with the shorter constructor until setTitle runs.
	 */
	public Title getTitle() {
		return title;
	}

	public void setTitle(Title title) {
		this.title = title;
	}
	

}
