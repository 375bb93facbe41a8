/*
 * Holds one row of an account listing: the account's id and username with a first name, last name
 * and e-mail address. It is a plain serializable bean with no behaviour, and it is filled through
 * its setters one field at a time.
 */
package org.renvivel.ohs.domain.user;

import java.io.Serializable;

/**
 * One line of the list of active accounts: the account's id and name and its default
 * profile's name and e-mail address.
 */
public class UserSummary implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The account's id, kept as a plain number instead of an Account reference, so a row carries
	 * no linked objects.
	 */
	private Integer accountId;

	private String username;

	private String firstName;

	private String lastName;

	private String emailAddress;

	public UserSummary() {
	}

	public Integer getAccountId() {
		return accountId;
	}

	public void setAccountId(Integer accountId) {
		this.accountId = accountId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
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
}
