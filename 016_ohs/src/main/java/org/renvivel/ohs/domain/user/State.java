/*
 * Holds a state or province by name together with its Country as a serializable bean. Equality and
 * hashing combine the state name with the Country, which itself compares by country name only.
 */
package org.renvivel.ohs.domain.user;

import java.io.Serializable;

/**
 * A state (province) of a country, part of some addresses.
 */
public class State implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;

	private String state;

	private Country country;

	public State() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public Country getCountry() {
		return country;
	}

	public void setCountry(Country country) {
		this.country = country;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof State))
			return false;
		State other = (State) obj;
		// Two states match when their names match and their countries have the same name. The same
		// state name under two different countries therefore gives two distinct states.
		return (state == null ? other.state == null : state.equals(other.state))
				&& (country == null ? other.country == null : country.equals(other.country));
	}

	@Override
	public int hashCode() {
		int result = 17;
		// Folds in the state name's hash and then Country's name-based hash with factor 31, with
		// null counting as 0, which keeps it consistent with equals.
		result = 31 * result + (state == null ? 0 : state.hashCode());
		result = 31 * result + (country == null ? 0 : country.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return state;
	}
}
