/*
 * A composite key of a role id and an account id. equals and hashCode both use the two fields, so
 * the key works in hash-based sets and maps, and two nulls in the same field compare equal.
 */
package org.renvivel.ohs.domain.user;

import java.io.Serializable;

/**
 * The key of an AccountRole: the role's id and the account's id.
 */
public class AccountRoleId implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer roleId;

	private Integer accountId;

	public AccountRoleId() {
	}

	/**
	 * The role id comes first here, the reverse of the account-then-group order in AccountGroupId.
	 */
	public AccountRoleId(Integer roleId, Integer accountId) {
		this.roleId = roleId;
		this.accountId = accountId;
	}

	public Integer getRoleId() {
		return roleId;
	}

	public void setRoleId(Integer roleId) {
		this.roleId = roleId;
	}

	public Integer getAccountId() {
		return accountId;
	}

	public void setAccountId(Integer accountId) {
		this.accountId = accountId;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof AccountRoleId))
			return false;
		AccountRoleId other = (AccountRoleId) obj;
		return (roleId == null ? other.roleId == null : roleId.equals(other.roleId))
				&& (accountId == null ? other.accountId == null : accountId.equals(other.accountId));
	}

	@Override
	public int hashCode() {
		int result = 17;
		// The role id is hashed first. Role 2 and account 3 give (17*31+2)*31+3 = 16402, while
		// role 3 and account 2 give 16432, so swapped ids hash differently.
		result = 31 * result + (roleId == null ? 0 : roleId.hashCode());
		result = 31 * result + (accountId == null ? 0 : accountId.hashCode());
		return result;
	}
}
