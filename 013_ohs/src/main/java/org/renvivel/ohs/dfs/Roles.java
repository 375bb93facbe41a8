/*
 * Holds a role's id, name and two untyped collections, one for actions and one for accounts, as a
 * plain bean with getters and setters. Equality and hash code both use only the role name, so two
 * Roles with the same name but different ids or collections count as the same role.
 */
package org.renvivel.ohs.dfs;

import java.util.Collection;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class Roles {

	private Integer roleId;

	private String roleName;

	private Collection actionMany;

	private Collection accountsMany;

	public Roles() {
	}

	public boolean equals(Object other) {
		if (this == other)
			return true;
		if (!(other instanceof Roles))
			return false;
		Roles rhs = (Roles) other;
		// The id and both collections play no part here; two roles whose names are both null
		// compare equal, matching hashCode, which also hashes only the name.
		return new EqualsBuilder().append(this.roleName, rhs.roleName).isEquals();
	}

	public int hashCode() {
		return new HashCodeBuilder(17, 37).append(this.roleName).toHashCode();
	}

	public Integer getRoleId() {
		return this.roleId;
	}

	public void setRoleId(Integer value) {
		this.roleId = value;
	}

	public String getRoleName() {
		return this.roleName;
	}

	public void setRoleName(String value) {
		this.roleName = value;
	}

	public Collection getActionMany() {
		return this.actionMany;
	}

	public void setActionMany(Collection value) {
		this.actionMany = value;
	}

	public Collection getAccountsMany() {
		return this.accountsMany;
	}

	public void setAccountsMany(Collection value) {
		this.accountsMany = value;
	}

}
