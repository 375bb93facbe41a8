/*
 * Links one Account to one PermissionGroup under a plain Integer id. Unlike the other join classes
 * here, it has no composite key and only a no-argument constructor, so both sides are set through
 * setters.
 */
package org.renvivel.ohs.domain.user;

import java.io.Serializable;

/**
 * Gives an account a permission group.
 */
public class AccountPermissionGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;

	private Account account;

	private PermissionGroup permissionGroup;

	public AccountPermissionGroup() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Account getAccount() {
		return account;
	}

	public void setAccount(Account account) {
		this.account = account;
	}

	public PermissionGroup getPermissionGroup() {
		return permissionGroup;
	}

	public void setPermissionGroup(PermissionGroup permissionGroup) {
		this.permissionGroup = permissionGroup;
	}
}
