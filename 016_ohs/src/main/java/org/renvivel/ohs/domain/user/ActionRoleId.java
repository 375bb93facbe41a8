/*
 * Composite key of an ActionRole, made of a role id and an action id. Equality and hashing go by
 * both values, so two keys with the same ids match in sets and maps.
 */
package org.renvivel.ohs.domain.user;

import java.io.Serializable;

/**
 * The key of an ActionRole: the role's id and the action's id.
 */
public class ActionRoleId implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer roleId;

	private Integer actionId;

	public ActionRoleId() {
	}

	public ActionRoleId(Integer roleId, Integer actionId) {
		this.roleId = roleId;
		this.actionId = actionId;
	}

	public Integer getRoleId() {
		return roleId;
	}

	public void setRoleId(Integer roleId) {
		this.roleId = roleId;
	}

	public Integer getActionId() {
		return actionId;
	}

	public void setActionId(Integer actionId) {
		this.actionId = actionId;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof ActionRoleId))
			return false;
		ActionRoleId other = (ActionRoleId) obj;
		// Both ids must match, and a null id matches only a null id.
		return (roleId == null ? other.roleId == null : roleId.equals(other.roleId))
				&& (actionId == null ? other.actionId == null : actionId.equals(other.actionId));
	}

	@Override
	public int hashCode() {
		int result = 17;
		// Starts at 17 and folds in each id with factor 31, a null id counting as 0; for example,
		// ids 2 and 3 give (17*31+2)*31+3 = 16402.
		result = 31 * result + (roleId == null ? 0 : roleId.hashCode());
		result = 31 * result + (actionId == null ? 0 : actionId.hashCode());
		return result;
	}
}
