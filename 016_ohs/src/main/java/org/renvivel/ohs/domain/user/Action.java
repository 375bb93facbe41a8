/*
 * Holds one action as a serializable bean with a no-argument constructor and plain accessors for
 * id, name and description. ActionRole pairs an action with a Role.
 */
package org.renvivel.ohs.domain.user;

import java.io.Serializable;

/**
 * An action a role may be allowed to take.
 */
public class Action implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;

	private String actionName;

	private String description;

	public Action() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		// Returns the name alone, so a list or label shows the action by its name.
		return actionName;
	}
}
