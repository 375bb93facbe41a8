/*
 * Joins one Account to one Group, keyed by an AccountGroupId. The two-argument constructor sets
 * both references but leaves the id null until setId is called.
 */
package org.renvivel.ohs.domain.user;

import java.io.Serializable;

/**
 * Puts an account in a group.
 */
public class AccountGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	private AccountGroupId id;

	private Account account;

	private Group group;

	public AccountGroup() {
	}

	public AccountGroup(Account account, Group group) {
		this.account = account;
		this.group = group;
	}

	public AccountGroupId getId() {
		return id;
	}

	public void setId(AccountGroupId id) {
		this.id = id;
	}

	public Account getAccount() {
		return account;
	}

	public void setAccount(Account account) {
		this.account = account;
	}

	public Group getGroup() {
		return group;
	}

	public void setGroup(Group group) {
		this.group = group;
	}
}
