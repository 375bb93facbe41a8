/*
 * Holds a country's name and code with an untyped collection of institutions; every field is a
 * plain property.
 */
package org.renvivel.ohs.dfs.account;

import java.util.Collection;

public class Country {
    private Integer countryId;
    private String country;
    private String countryCode;
    private Collection institutions;

    /**
     * Equality and hashing fall back to Object identity, so two Country objects with the same code
     * are unequal unless they are the same instance.
     */
    public boolean equals(Object value) {
        return super.equals(value);
    }

    public int hashCode() {
        return super.hashCode();
    }

    public Integer getCountryId() {
        return this.countryId;
    }

    public void setCountryId(Integer value) {
        this.countryId = value;
    }

    public String getCountry() {
        return this.country;
    }

    public void setCountry(String value) {
        this.country = value;
    }

    public String getCountryCode() {
        return this.countryCode;
    }

    public void setCountryCode(String value) {
        this.countryCode = value;
    }
	public Collection getInstitutions() {
		return institutions;
	}
	public void setInstitutions(Collection institutions) {
		this.institutions = institutions;
	}
}
