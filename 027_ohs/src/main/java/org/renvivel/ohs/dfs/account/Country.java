/*
 * Holds a country record with an id, a name, a code and a collection of addresses. Identity rests
 * on countryId only, so a different name or code does not make two instances unequal.
 */
package org.renvivel.ohs.dfs.account;

import java.util.Collection;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class Country {

	public Country() {
	}

	/**
	 * Keeps the given address collection itself, not a copy.
	 */
	public Country(
			Integer countryId_, Collection address_, String country_, String countryCode_) {
		this.countryId = countryId_;
		this.address = address_;
		this.country = country_;
		this.countryCode = countryCode_;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (!(obj instanceof Country)) {
			return false;
		}

		Country that = (Country) obj;

		// Two countries with equal countryId values, or with both ids null, are equal even if
		// their names and codes differ.
		return new EqualsBuilder().append(this.countryId, that.countryId)
				.isEquals();
	}

	@Override
	public int hashCode() {
		// The hash follows countryId alone, so it agrees with equals; for id 10 it is 629 + 10 =
		// 639.
		return new HashCodeBuilder(17, 37).append(this.countryId).toHashCode();
	}

	@Override
	public String toString() {
		return super.toString();
	}

	private Integer countryId;

	private Collection address;

	private String country;

	private String countryCode;

	public Integer getCountryId() {
		return this.countryId;
	}

	public void setCountryId(Integer countryId) {
		this.countryId = countryId;
	}

	public Collection getAddress() {
		return this.address;
	}

	public void setAddress(Collection address) {
		this.address = address;
	}

	public String getCountry() {
		return this.country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCountryCode() {
		return this.countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

}
