/*
 * Holds a role with its id, name, set of accounts and collection of actions. Equality and hashing
 * are Object's, so each instance is distinct from every other.
 */
package org.renvivel.ohs.dfs.account;

import java.util.Collection;
import java.util.Set;

public class RoleInfo {

	public RoleInfo() {
	}

	/**
	 * The constructor sets no actions, so actionMany stays null until setActionMany is called.
	 */
	public RoleInfo(Integer roleInfoId_, String roleName_, Set accountMany_) {
		this.roleInfoId = roleInfoId_;
		this.roleName = roleName_;
		this.accountMany = accountMany_;
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public String toString() {
		return super.toString();
	}

	private Integer roleInfoId;

	private String roleName;

	private Set<Account> accountMany;
	private Collection actionMany;
	
	
	

	public Integer getRoleInfoId() {
		return this.roleInfoId;
	}

	public void setRoleInfoId(Integer roleInfoId) {
		this.roleInfoId = roleInfoId;
	}

	public String getRoleName() {
		return this.roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	/**
	 * Returns the typed field as a raw Set, and setAccountMany accepts a raw Set, so element types
	 * are not checked at compile time.
	 */
	public Set getAccountMany() {
		return this.accountMany;
	}

	public void setAccountMany(Set accountMany) {
		this.accountMany = accountMany;
	}

	public Collection getActionMany() {
		return actionMany;
	}

	public void setActionMany(Collection actionMany) {
		this.actionMany = actionMany;
	}

	
	
}
