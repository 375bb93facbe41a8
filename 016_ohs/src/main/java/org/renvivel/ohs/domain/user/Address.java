/*
 * Holds a postal address as a serializable bean: street, post code and city as text, plus State
 * and Country objects. Equality is left to object identity.
 */
package org.renvivel.ohs.domain.user;

import java.io.Serializable;

/**
 * A postal address: street, post code, city, state and country.
 */
public class Address implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;

	private String streetName;

	private String postCode;

	private String city;

	private State state;

	private Country country;

	public Address() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getStreetName() {
		return streetName;
	}

	public void setStreetName(String streetName) {
		this.streetName = streetName;
	}

	public String getPostCode() {
		return postCode;
	}

	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}

	public Country getCountry() {
		return country;
	}

	public void setCountry(Country country) {
		this.country = country;
	}

	@Override
	public String toString() {
		// Joins only street, post code and city as "street, code city", leaving out state and
		// country; for example, "Main St", "1000", "Springfield" gives "Main St, 1000
		// Springfield", and a null part prints as "null".
		return streetName + ", " + postCode + " " + city;
	}
}
