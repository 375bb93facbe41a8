/*
 * A composite key of two nullable Integer ids. equals compares the two fields one by one, and
 * hashCode is built from the same two fields, so equal keys hash alike.
 */
package org.renvivel.ohs.domain.user;

import java.io.Serializable;

/**
 * The key of an AccountGroup: the account's id and the group's id.
 */
public class AccountGroupId implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer accountId;

	private Integer groupId;

	public AccountGroupId() {
	}

	public AccountGroupId(Integer accountId, Integer groupId) {
		this.accountId = accountId;
		this.groupId = groupId;
	}

	public Integer getAccountId() {
		return accountId;
	}

	public void setAccountId(Integer accountId) {
		this.accountId = accountId;
	}

	public Integer getGroupId() {
		return groupId;
	}

	public void setGroupId(Integer groupId) {
		this.groupId = groupId;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof AccountGroupId))
			return false;
		AccountGroupId other = (AccountGroupId) obj;
		// Two nulls count as equal, so two keys with no ids set are equal to each other.
		return (accountId == null ? other.accountId == null : accountId.equals(other.accountId))
				&& (groupId == null ? other.groupId == null : groupId.equals(other.groupId));
	}

	@Override
	public int hashCode() {
		int result = 17;
		// Starts at 17 and multiplies by 31 for each field, with null counting as 0. Account 2 and
		// group 3 give (17*31+2)*31+3 = 16402.
		result = 31 * result + (accountId == null ? 0 : accountId.hashCode());
		result = 31 * result + (groupId == null ? 0 : groupId.hashCode());
		return result;
	}
}
