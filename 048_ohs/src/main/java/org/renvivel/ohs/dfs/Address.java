/*
 * Adds only the institution link to the inherited address fields, through a plain getter and
 * setter. The fixed serialVersionUID keeps the serialized form from depending on the class layout.
 */
package org.renvivel.ohs.dfs;

/**
 * The postal address of an account profile: the domain model's address (street, post code, city,
 * state, country) with the institution it belongs to.
 */
public class Address extends org.renvivel.ohs.domain.user.Address {

    private static final long serialVersionUID = 1L;

    private Institution institution;

    public Institution getInstitution() { return institution; }

    public void setInstitution(Institution value) { institution = value; }
}
