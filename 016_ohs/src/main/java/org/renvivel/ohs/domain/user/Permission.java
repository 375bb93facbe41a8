/*
 * Records one grant: an account gets a permission type on a Resource, with the delegating account
 * recorded alongside it. The permission type is free text, so nothing here limits which types
 * exist.
 */
package org.renvivel.ohs.domain.user;

import java.io.Serializable;

/**
 * Grants an account a permission of some type (e.g. Phase2Access) on a resource, as
 * delegated by another account; an inactive permission grants nothing.
 */
public class Permission implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;

	private String permissionType;

	private Account account;

	/**
	 * The account that handed the permission on, kept apart from the account that holds it.
	 */
	private Account delegator;

	private Resource resource;

	/**
	 * A primitive boolean, so a new Permission starts out inactive until setActive(true) is
	 * called.
	 */
	private boolean active;

	public Permission() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getPermissionType() {
		return permissionType;
	}

	public void setPermissionType(String permissionType) {
		this.permissionType = permissionType;
	}

	public Account getAccount() {
		return account;
	}

	public void setAccount(Account account) {
		this.account = account;
	}

	public Account getDelegator() {
		return delegator;
	}

	public void setDelegator(Account delegator) {
		this.delegator = delegator;
	}

	public Resource getResource() {
		return resource;
	}

	public void setResource(Resource resource) {
		this.resource = resource;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
