/*
 * Holds an institution's name, its Country and a default flag as a serializable bean. Equality is
 * by identity, and the institution shows itself by its name.
 */
package org.renvivel.ohs.domain.user;

import java.io.Serializable;

/**
 * An institution users work at: its name, the country it stands in, and whether it is
 * one of the default institutions offered first.
 */
public class Institution implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;

	private String institutionName;

	private Country country;

	/**
	 * Starts as Boolean.FALSE rather than null, so a new institution is not a default one until
	 * the setter says so.
	 */
	private Boolean defaultInstitute = Boolean.FALSE;

	public Institution() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getInstitutionName() {
		return institutionName;
	}

	public void setInstitutionName(String institutionName) {
		this.institutionName = institutionName;
	}

	public Country getCountry() {
		return country;
	}

	public void setCountry(Country country) {
		this.country = country;
	}

	public Boolean isDefaultInstitute() {
		return defaultInstitute;
	}

	public void setDefaultInstitute(Boolean defaultInstitute) {
		this.defaultInstitute = defaultInstitute;
	}

	@Override
	public String toString() {
		// Returns the institution name alone, for lists and labels.
		return institutionName;
	}
}
