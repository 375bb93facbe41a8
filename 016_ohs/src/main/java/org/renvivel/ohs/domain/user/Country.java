/*
 * Holds a country's name, code and member-state flag as a serializable bean. Equality and hashing
 * use the name only, so the id, the code and the flag never affect whether two countries match.
 */
package org.renvivel.ohs.domain.user;

import java.io.Serializable;

/**
 * A country an address or institution lies in, with its name and code, and whether it is
 * a member state (member states are listed first).
 */
public class Country implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;

	private String country;

	private String countryCode;

	private Boolean memberState;

	public Country() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public Boolean getMemberState() {
		return memberState;
	}

	public void setMemberState(Boolean memberState) {
		this.memberState = memberState;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof Country))
			return false;
		Country other = (Country) obj;
		// Two countries with the same name are equal even when their ids or codes differ, and a
		// null name matches only a null name.
		return (country == null ? other.country == null : country.equals(other.country));
	}

	@Override
	public int hashCode() {
		int result = 17;
		// Kept in line with equals: 17*31 plus the name's hash, or 527 when there is no name.
		result = 31 * result + (country == null ? 0 : country.hashCode());
		return result;
	}

	@Override
	public String toString() {
		// Returns the bare name, so a null name gives null.
		return country;
	}
}
