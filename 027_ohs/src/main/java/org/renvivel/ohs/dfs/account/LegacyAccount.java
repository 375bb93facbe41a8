/*
 * Holds an account's credentials from other systems: an archive user name and password, and a
 * phase1 user number and password. Records are keyed by a nested Id that wraps an Account.
 * Equality, hashing and the text form all pass through the Id, whose own equality comes down to
 * Account.equals and so to the account's accountId.
 */
package org.renvivel.ohs.dfs.account;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class LegacyAccount {

	public LegacyAccount() {
	}

	/**
	 * phase1Username is an Integer, while the archive user name is a String.
	 */
	public LegacyAccount(
			org.renvivel.ohs.dfs.account.LegacyAccount.Id id_, String archiveUsername_, String archivePasswd_, Integer phase1Username_, String phase1Passwd_) {
		this.id = id_;
		this.archiveUsername = archiveUsername_;
		this.archivePasswd = archivePasswd_;
		this.phase1Username = phase1Username_;
		this.phase1Passwd = phase1Passwd_;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (!(obj instanceof org.renvivel.ohs.dfs.account.LegacyAccount)) {
			return false;
		}

		org.renvivel.ohs.dfs.account.LegacyAccount that = (org.renvivel.ohs.dfs.account.LegacyAccount) obj;

		// Two legacy accounts are equal when their Ids are equal, which means the wrapped accounts
		// share an accountId, or when both Ids are null.
		return new EqualsBuilder().append(this.id, that.id).isEquals();
	}

	@Override
	public int hashCode() {
		// The hash nests three times. For an account with id 5, Account gives 634, Id gives 629 +
		// 634 = 1263, and this method gives 629 + 1263 = 1892.
		return new HashCodeBuilder(17, 37).append(this.id).toHashCode();
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this).append("id", this.id).toString();
	}

	/**
	 * Composite key that holds only the Account this legacy record belongs to.
	 */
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

			return new EqualsBuilder().append(this.accountId, that.accountId)
					.isEquals();
		}

		@Override
		public int hashCode() {
			return new HashCodeBuilder(17, 37).append(this.accountId).toHashCode();
		}

		@Override
		public String toString() {
			// The account is printed through Account.toString, which shows no field values.
			return new ToStringBuilder(this).append("accountId", this.accountId)
					.toString();
		}

		private static final long serialVersionUID = 7207724097624006435L;

		private Account accountId;

		public Account getAccountId() {
			return this.accountId;
		}

		public void setAccountId(Account accountId) {
			this.accountId = accountId;
		}

	}
	

	private org.renvivel.ohs.dfs.account.LegacyAccount.Id id;

	private String archiveUsername;

	private String archivePasswd;

	private Integer phase1Username;

	private String phase1Passwd;

	public org.renvivel.ohs.dfs.account.LegacyAccount.Id getId() {
		return this.id;
	}

	public void setId(org.renvivel.ohs.dfs.account.LegacyAccount.Id id) {
		this.id = id;
	}

	public String getArchiveUsername() {
		return this.archiveUsername;
	}

	public void setArchiveUsername(String archiveUsername) {
		this.archiveUsername = archiveUsername;
	}

	public String getArchivePasswd() {
		return this.archivePasswd;
	}

	public void setArchivePasswd(String archivePasswd) {
		this.archivePasswd = archivePasswd;
	}

	public Integer getPhase1Username() {
		return this.phase1Username;
	}

	public void setPhase1Username(Integer phase1Username) {
		this.phase1Username = phase1Username;
	}

	public String getPhase1Passwd() {
		return this.phase1Passwd;
	}

	public void setPhase1Passwd(String phase1Passwd) {
		this.phase1Passwd = phase1Passwd;
	}

}
