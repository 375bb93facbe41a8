/*
 * A composite key of two nullable Integer ids. Field-by-field equals and a hashCode over the same
 * fields let equal keys match in hash-based collections. Only the no-argument constructor exists,
 * so both ids are set through setters.
 */
package org.renvivel.ohs.domain.user;

import java.io.Serializable;

/**
 * The key of an AccountMailingList: the account's id and the mailing list's id.
 */
public class AccountMailingListId implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer accountId;

	private Integer mailingListId;

	public AccountMailingListId() {
	}

	public Integer getAccountId() {
		return accountId;
	}

	public void setAccountId(Integer accountId) {
		this.accountId = accountId;
	}

	public Integer getMailingListId() {
		return mailingListId;
	}

	public void setMailingListId(Integer mailingListId) {
		this.mailingListId = mailingListId;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof AccountMailingListId))
			return false;
		AccountMailingListId other = (AccountMailingListId) obj;
		// A null id equals only another null id, so two keys that are both unset are equal.
		return (accountId == null ? other.accountId == null : accountId.equals(other.accountId))
				&& (mailingListId == null ? other.mailingListId == null : mailingListId.equals(other.mailingListId));
	}

	@Override
	public int hashCode() {
		int result = 17;
		// Account 1 and mailing list 5 give (17*31+1)*31+5 = 16373. A null id adds 0 in its step.
		result = 31 * result + (accountId == null ? 0 : accountId.hashCode());
		result = 31 * result + (mailingListId == null ? 0 : mailingListId.hashCode());
		return result;
	}
}
