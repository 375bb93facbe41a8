/*
 * Composite key of a ProfileMailingList, made of a profile id and a mailing-list id. Equality and
 * hashing go by both values, so equal keys match in sets and maps.
 */
package org.renvivel.ohs.domain.user;

import java.io.Serializable;

/**
 * The key of a ProfileMailingList: the profile's id and the mailing list's id.
 */
public class ProfileMailingListId implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer profileId;

	private Integer mailingListId;

	public ProfileMailingListId() {
	}

	public Integer getProfileId() {
		return profileId;
	}

	public void setProfileId(Integer profileId) {
		this.profileId = profileId;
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
		if (!(obj instanceof ProfileMailingListId))
			return false;
		ProfileMailingListId other = (ProfileMailingListId) obj;
		// Both ids must match, and a null id matches only a null id.
		return (profileId == null ? other.profileId == null : profileId.equals(other.profileId))
				&& (mailingListId == null ? other.mailingListId == null : mailingListId.equals(other.mailingListId));
	}

	@Override
	public int hashCode() {
		int result = 17;
		// Starts at 17 and folds in each id with factor 31, a null id counting as 0; for example,
		// profile 4 and list 1 give (17*31+4)*31+1 = 16462.
		result = 31 * result + (profileId == null ? 0 : profileId.hashCode());
		result = 31 * result + (mailingListId == null ? 0 : mailingListId.hashCode());
		return result;
	}
}
