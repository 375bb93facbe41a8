/*
 * Holds a role by id and name. Equality and hashing go by the name only, so a Role built with new
 * Role(name) matches a stored role of that name, whatever its id.
 */
package org.renvivel.ohs.domain.user;

import java.io.Serializable;

/**
 * A role an account plays, e.g. OT_USDStaff.
 */
public class Role implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;

	private String roleName;

	public Role() {
	}

	public Role(String roleName) {
		this.roleName = roleName;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	/**
	 * Roles are the same when their names are.
	 */
	@Override
	public int hashCode() {
		// Returns the name's hash, or 0 when there is no name, which matches equals, since the id
		// plays no part in either.
		return (roleName == null) ? 0 : roleName.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof Role))
			return false;
		Role other = (Role) obj;
		return (roleName == null) ? other.roleName == null : roleName.equals(other.roleName);
	}

	@Override
	public String toString() {
		return roleName;
	}
}
