/*
 * Holds one account record: a numeric id, login name and password strings, an activation flag, and
 * collections that tie the account to profiles, science teams, groups and roles. Only accountId
 * takes part in equality and hashing, through commons-lang EqualsBuilder and HashCodeBuilder. Two
 * instances with the same id therefore count as one in sets and maps, whatever their other fields
 * hold.
 */
package org.renvivel.ohs.dfs.account;

import java.util.Collection;
import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class Account {

	public Account() {
		
	}

	/**
	 * Stores each argument as given, with no null checks, so the caller's sets and collections are
	 * the very objects this account holds.
	 */
	public Account(
			Integer accountId_, Set<org.renvivel.ohs.dfs.account.Profile> profile_, String username_, String passwd_, Boolean activated_, Collection scienceTeam_, Collection groupInfoMany_, Set<org.renvivel.ohs.dfs.account.RoleInfo> roleInfoMany_) {
		this.accountId = accountId_;
		this.profile = profile_;
		this.username = username_;
		this.passwd = passwd_;
		this.activated = activated_;
		this.scienceTeam = scienceTeam_;
		this.groupInfoMany = groupInfoMany_;
		this.roleInfoMany = roleInfoMany_;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (!(obj instanceof org.renvivel.ohs.dfs.account.Account)) {
			return false;
		}

		org.renvivel.ohs.dfs.account.Account that = (org.renvivel.ohs.dfs.account.Account) obj;

		// EqualsBuilder treats two null ids as equal, so two accounts that have no id yet compare
		// equal to each other.
		return new EqualsBuilder().append(this.accountId, that.accountId)
				.isEquals();
	}

	@Override
	public int hashCode() {
		// With seeds 17 and 37, a null id hashes to 17*37 = 629 and an id of 5 hashes to 629 + 5 =
		// 634. Changing accountId while the account sits in a hash set or map leaves it filed
		// under the old hash.
		return new HashCodeBuilder(17, 37).append(this.accountId).toHashCode();
	}

	@Override
	public String toString() {
		// Returns Object's default class-name-and-hash text, so no field values appear.
		return super.toString();
	}

	public Collection getAllActions() {
		return null;
	}
	
	private Integer accountId;

	private Set<org.renvivel.ohs.dfs.account.Profile> profile;

	private String username;

	private String passwd;

	private Boolean activated;

	private Collection scienceTeam;

	private Collection groupInfoMany;

	private Set<org.renvivel.ohs.dfs.account.RoleInfo> roleInfoMany;

	/** The login name the account DAO of the persistence.account package looks accounts up by. */
	private String accountName;

	/** The AccountProfile objects of this account (persistence.account's DAO). */
	private Collection accountProfile;

	/** The Roles of this account (persistence.account's DAO). */
	private Collection rolesMany;

	public Integer getAccountId() {
		return this.accountId;
	}

	public void setAccountId(Integer accountId) {
		this.accountId = accountId;
	}

	public Set<org.renvivel.ohs.dfs.account.Profile> getProfile() {
		return this.profile;
	}

	public void setProfile(Set<org.renvivel.ohs.dfs.account.Profile> profile) {
		this.profile = profile;
	}

	public String getUsername() {
		return this.username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPasswd() {
		return this.passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public Boolean getActivated() {
		return this.activated;
	}

	public void setActivated(Boolean activated) {
		this.activated = activated;
	}

	public Collection getScienceTeam() {
		return this.scienceTeam;
	}

	public void setScienceTeam(Collection scienceTeam) {
		this.scienceTeam = scienceTeam;
	}

	public Collection getGroupInfoMany() {
		return this.groupInfoMany;
	}

	public void setGroupInfoMany(Collection groupInfoMany) {
		this.groupInfoMany = groupInfoMany;
	}

	public Collection getRoleInfoMany() {
		return this.roleInfoMany;
	}

	/**
	 * Takes a raw Set, so the compiler does not check that its elements are RoleInfo objects
	 * before they land in the typed field.
	 */
	public void setRoleInfoMany(Set roleInfoMany) {
		this.roleInfoMany = roleInfoMany;
	}

	public String getAccountName() {
		return this.accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public Collection getAccountProfile() {
		return this.accountProfile;
	}

	public void setAccountProfile(Collection accountProfile) {
		this.accountProfile = accountProfile;
	}

	public Collection getRolesMany() {
		return this.rolesMany;
	}

	public void setRolesMany(Collection rolesMany) {
		this.rolesMany = rolesMany;
	}

}
