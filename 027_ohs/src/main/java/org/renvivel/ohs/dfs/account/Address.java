/*
 * Adds only an institution reference, as a plain field with getter and setter, to the inherited
 * address; it adds no other state or behaviour.
 */
package org.renvivel.ohs.dfs.account;

/**
 * The postal address of an account's profile: the domain model's address (street, post code, city,
 * state, country) under the name the account classes use, with the institution it belongs to.
 */
public class Address extends org.renvivel.ohs.domain.user.Address {

	private static final long serialVersionUID = 1L;

	private Institution institution;

	public Institution getInstitution() {
		return this.institution;
	}

	public void setInstitution(Institution institution) {
		this.institution = institution;
	}
}
