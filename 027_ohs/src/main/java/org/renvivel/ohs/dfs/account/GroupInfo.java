/*
 * Holds a group's id, its name and a collection of accounts.
 */
package org.renvivel.ohs.dfs.account;

import java.util.Collection;

public class GroupInfo {

	public GroupInfo() {
	}

	public GroupInfo(
			Integer groupInfoId_, String groupName_, Collection accountMany_) {
		this.groupInfoId = groupInfoId_;
		this.groupName = groupName_;
		this.accountMany = accountMany_;
	}

	/**
	 * Falls back to Object identity. Two GroupInfo objects with the same groupInfoId and name are
	 * unequal unless they are the same instance, and ScienceTeam.Id equality inherits this.
	 */
	@Override
	public boolean equals(Object obj) {
		return super.equals(obj);
	}

	@Override
	public int hashCode() {
		// Identity hash, consistent with the identity-based equals.
		return super.hashCode();
	}

	@Override
	public String toString() {
		return super.toString();
	}

	private Integer groupInfoId;

	private String groupName;

	private Collection accountMany;

	public Integer getGroupInfoId() {
		return this.groupInfoId;
	}

	public void setGroupInfoId(Integer groupInfoId) {
		this.groupInfoId = groupInfoId;
	}

	public String getGroupName() {
		return this.groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public Collection getAccountMany() {
		return this.accountMany;
	}

	public void setAccountMany(Collection accountMany) {
		this.accountMany = accountMany;
	}

}
