package org.renvivel.ohs.core.international;

/**
 * Implementations are expected to return non-empty strings for institution and street, since
 * International.format calls replaceAll on them without a null check.
 */
public interface AddressPostal {

    /**
     * Returns the name of the person.
     * @return the name of the person.
     */
    public String getName();

    /**
     * Returns the name of the institution.
     * @return the name of the institution.
     */
    public String getInstitution();

    /**
     * Returns the street address.
     * @return the street address.
     */
    public String getStreet();

    /**
     * Returns the state.
     * @return the state.
     */
    public String getState();

    /**
     * Returns the city.
     * @return the city.
     */
    public String getCity();

    /**
     * Returns the country.
     * @return the country.
     */
    public String getCountry();

    /**
     * Returns the zip code.
     * @return the zip code.
     */
    public String getZipCode();
}
