/*
 * A plain bean: the no-argument constructor and the getter and setter pairs leave every field null
 * until it is set, and nothing here checks the name or the country.
 */
package org.renvivel.ohs.dfs;

/**
 * An institution a profile's address belongs to: its name and the country it stands in.
 * The account DAO matches an institution on its name and its country's id.
 */
public class Institution {

    private String institutionName;

    private Country country;

    public Institution() {
    }

    public String getInstitutionName() { return institutionName; }

    public void setInstitutionName(String value) { institutionName = value; }

    public Country getCountry() { return country; }

    public void setCountry(Country value) { country = value; }
}
