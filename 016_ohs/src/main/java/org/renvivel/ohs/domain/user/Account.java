/*
 * Keeps a user's account as a serializable bean whose setters store each value as given, without
 * validation. Both sets start empty, so their getters return non-null sets until a setter passes
 * null.
 */
package org.renvivel.ohs.domain.user;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * A user account: the name and (encoded) password a user signs in with, whether the account
 * was activated, the code sent for its activation, the user's roles and profiles.
 */
public class Account implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;

	private String username;

	private String passwd;

	private Boolean activated = Boolean.FALSE;

	private String activationCode;

	/**
	 * setAccountRoles replaces this instance rather than copying into it, so the caller's set
	 * becomes the account's own.
	 */
	private Set<Role> accountRoles = new HashSet<Role>();

	private Set<Profile> profiles = new HashSet<Profile>();

	public Account() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	/**
	 * Returns the Boolean wrapper, FALSE by default but null after setActivated(null), when
	 * unboxing it in a condition throws NullPointerException.
	 */
	public Boolean isActivated() {
		return activated;
	}

	public void setActivated(Boolean activated) {
		this.activated = activated;
	}

	public String getActivationCode() {
		return activationCode;
	}

	public void setActivationCode(String activationCode) {
		this.activationCode = activationCode;
	}

	/**
	 * Returns the held set itself, so a caller adding or removing roles changes this account.
	 */
	public Set<Role> getAccountRoles() {
		return accountRoles;
	}

	public void setAccountRoles(Set<Role> accountRoles) {
		this.accountRoles = accountRoles;
	}

	public Set<Profile> getProfiles() {
		return profiles;
	}

	public void setProfiles(Set<Profile> profiles) {
		this.profiles = profiles;
	}

	@Override
	public String toString() {
		// Leaves out the password, activation code, roles and profiles.
		return "Account ( id = " + id + "    username = " + username + "    activated = "
				+ activated + " )";
	}
}
