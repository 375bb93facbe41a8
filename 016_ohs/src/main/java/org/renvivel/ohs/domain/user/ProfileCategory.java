/*
 * Holds a profile category's id and name as a serializable bean. Equality is by identity, and the
 * category shows itself by its name.
 */
package org.renvivel.ohs.domain.user;

import java.io.Serializable;

/**
 * The category a profile belongs to (e.g. a staff member or an external user).
 */
public class ProfileCategory implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;

	private String profileCategoryName;

	public ProfileCategory() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getProfileCategoryName() {
		return profileCategoryName;
	}

	public void setProfileCategoryName(String profileCategoryName) {
		this.profileCategoryName = profileCategoryName;
	}

	@Override
	public String toString() {
		return profileCategoryName;
	}
}
