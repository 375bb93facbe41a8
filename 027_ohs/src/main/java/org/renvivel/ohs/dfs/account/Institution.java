/*
 * A plain bean with a no-argument constructor and accessors. Both fields stay null until set, so
 * code that reads the name or the country must allow for null.
 */
package org.renvivel.ohs.dfs.account;

/**
 * An institution a profile's address belongs to: its name and the country it stands in.
 * The account DAO matches an institution on its name and its country's name.
 */
public class Institution {

	private String institutionName;

	private Country country;

	public Institution() {
	}

	public String getInstitutionName() {
		return this.institutionName;
	}

	public void setInstitutionName(String institutionName) {
		this.institutionName = institutionName;
	}

	public Country getCountry() {
		return this.country;
	}

	public void setCountry(Country country) {
		this.country = country;
	}
}
