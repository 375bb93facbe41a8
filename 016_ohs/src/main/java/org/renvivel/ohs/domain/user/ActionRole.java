/*
 * Pairs one Role with one Action under an ActionRoleId key. The two-argument constructor sets only
 * the role and the action, so the id stays null until setId is called, and nothing here keeps the
 * key's ids in step with the two objects.
 */
package org.renvivel.ohs.domain.user;

import java.io.Serializable;

/**
 * Allows a role to take an action.
 */
public class ActionRole implements Serializable {

	private static final long serialVersionUID = 1L;

	private ActionRoleId id;

	private Role role;

	private Action action;

	public ActionRole() {
	}

	public ActionRole(Role role, Action action) {
		this.role = role;
		this.action = action;
	}

	public ActionRoleId getId() {
		return id;
	}

	public void setId(ActionRoleId id) {
		this.id = id;
	}

	public Role getRole() {
		return role;
	}

	public void setRole(Role role) {
		this.role = role;
	}

	public Action getAction() {
		return action;
	}

	public void setAction(Action action) {
		this.action = action;
	}
}
