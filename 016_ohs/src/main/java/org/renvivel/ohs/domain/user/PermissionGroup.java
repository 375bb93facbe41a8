/*
 * Holds a named set of permissions with a description as a serializable bean. Its members are not
 * held here, and equality is by object identity.
 */
package org.renvivel.ohs.domain.user;

import java.io.Serializable;

/**
 * A named group of permissions that accounts can be given at once.
 */
public class PermissionGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;

	private String permissionGroupName;

	private String description;

	public PermissionGroup() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getPermissionGroupName() {
		return permissionGroupName;
	}

	public void setPermissionGroupName(String permissionGroupName) {
		this.permissionGroupName = permissionGroupName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		// Returns the group's name alone, for lists and labels.
		return permissionGroupName;
	}
}
