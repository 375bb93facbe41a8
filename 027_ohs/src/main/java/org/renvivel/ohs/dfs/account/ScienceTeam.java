/*
 * Links a science team to an account. The team is identified by a composite Id made of a group and
 * a team name, and equality, hashing and the text form all go through that Id.
 */
package org.renvivel.ohs.dfs.account;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class ScienceTeam {

	public ScienceTeam() {
	}

	
	/**
	 * Leaves accountId null; the two-argument form also sets it.
	 */
	public ScienceTeam(org.renvivel.ohs.dfs.account.ScienceTeam.Id id_) {
		this.id = id_;
	}

	public ScienceTeam(
			org.renvivel.ohs.dfs.account.ScienceTeam.Id id_, Account accountId_) {
		this.id = id_;
		this.accountId = accountId_;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (!(obj instanceof ScienceTeam)) {
			return false;
		}

		ScienceTeam that = (ScienceTeam) obj;

		// Only the Id is compared, so two teams with equal Ids are equal even when their accounts
		// differ.
		return new EqualsBuilder().append(this.id, that.id).isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(17, 37).append(this.id).toHashCode();
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this).append("id", this.id).toString();
	}

	public static class Id implements Serializable {

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			
			if (!(obj instanceof Id)) {
				return false;
			}

			Id that = (Id) obj;

			// Both parts must match. Because GroupInfo uses Object identity, two Ids match only
			// when they hold the very same GroupInfo instance and equal names.
			return new EqualsBuilder().append(this.groupInfoId,
					that.groupInfoId).append(this.scienceTeamName,
					that.scienceTeamName).isEquals();
		}

		@Override
		public int hashCode() {
			// Hashes the GroupInfo by identity and then the name, so two separately built
			// GroupInfo objects for one group give different hashes.
			return new HashCodeBuilder(17, 37).append(this.groupInfoId).append(this.scienceTeamName).toHashCode();
		}

		@Override
		public String toString() {
			return new ToStringBuilder(this).append("groupInfoId",
					this.groupInfoId).append("scienceTeamName",
					this.scienceTeamName).toString();
		}

		private static final long serialVersionUID = -5693283861352187348L;

		private GroupInfo groupInfoId;

		private String scienceTeamName;

		public GroupInfo getGroupInfoId() {
			return this.groupInfoId;
		}

		public void setGroupInfoId(GroupInfo groupInfoId) {
			this.groupInfoId = groupInfoId;
		}

		public String getScienceTeamName() {
			return this.scienceTeamName;
		}

		public void setScienceTeamName(String scienceTeamName) {
			this.scienceTeamName = scienceTeamName;
		}

	}
	

	private org.renvivel.ohs.dfs.account.ScienceTeam.Id id;

	/**
	 * The account linked to this team is kept outside the Id, so it takes no part in equality.
	 */
	private Account accountId;

	public org.renvivel.ohs.dfs.account.ScienceTeam.Id getId() {
		return this.id;
	}

	public void setId(org.renvivel.ohs.dfs.account.ScienceTeam.Id id) {
		this.id = id;
	}

	public Account getAccountId() {
		return this.accountId;
	}

	public void setAccountId(Account accountId) {
		this.accountId = accountId;
	}

}
