/*
 * Joins one Account to one Role, keyed by an AccountRoleId. The two-argument constructor fills
 * both references but not the id, which stays null until setId is called.
 */
package org.renvivel.ohs.domain.user;

import java.io.Serializable;

/**
 * Gives an account a role.
 */
public class AccountRole implements Serializable {

	private static final long serialVersionUID = 1L;

	private AccountRoleId id;

	private Account account;

	private Role role;

	public AccountRole() {
	}

	public AccountRole(Account account, Role role) {
		this.account = account;
		this.role = role;
	}

	public AccountRoleId getId() {
		return id;
	}

	public void setId(AccountRoleId id) {
		this.id = id;
	}

	public Account getAccount() {
		return account;
	}

	public void setAccount(Account account) {
		this.account = account;
	}

	public Role getRole() {
		return role;
	}

	public void setRole(Role role) {
		this.role = role;
	}
}
