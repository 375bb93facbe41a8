/*
 * Holds a named group of accounts with a description as a serializable bean. Equality is by
 * identity, and the group shows itself by its name.
 */
package org.renvivel.ohs.domain.user;

import java.io.Serializable;

/**
 * A group of accounts, by name.
 */
public class Group implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;

	private String groupName;

	private String description;

	public Group() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		// Returns the group name alone, for lists and labels.
		return groupName;
	}
}
