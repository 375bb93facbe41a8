/*
 * Holds an account category: an id, its name text and a collection of profiles, with equality and
 * hashing based on the id alone.
 */
package org.renvivel.ohs.dfs.account;

import java.util.Collection;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class AccountCategory {

	public AccountCategory() {
	}

	public AccountCategory(Integer accountCategoryId_, Collection profile_,
			String accountCategory_) {
		this.accountCategoryId = accountCategoryId_;
		this.profile = profile_;
		this.accountCategory = accountCategory_;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof AccountCategory)) {
			return false;
		}

		AccountCategory that = (AccountCategory) obj;

		// Reading the other side through its getter gives the same value as reading its field. Two
		// categories with null ids compare equal.
		return new EqualsBuilder().append(this.accountCategoryId,
				that.getAccountCategoryId()).isEquals();
	}

	@Override
	public int hashCode() {
		// Only accountCategoryId feeds the hash, which matches equals. An id of 3 gives 17*37 + 3
		// = 632, so the id must not change while the object is in a hash collection.
		return new HashCodeBuilder(17, 37).append(this.accountCategoryId).toHashCode();
	}

	@Override
	public String toString() {
		return super.toString();
	}

	private Integer accountCategoryId;

	private Collection profile;

	private String accountCategory;

	public Integer getAccountCategoryId() {
		return this.accountCategoryId;
	}

	public void setAccountCategoryId(Integer accountCategoryId) {
		this.accountCategoryId = accountCategoryId;
	}

	public Collection getProfile() {
		return this.profile;
	}

	public void setProfile(Collection profile) {
		this.profile = profile;
	}

	public String getAccountCategory() {
		return this.accountCategory;
	}

	public void setAccountCategory(String accountCategory) {
		this.accountCategory = accountCategory;
	}

}
