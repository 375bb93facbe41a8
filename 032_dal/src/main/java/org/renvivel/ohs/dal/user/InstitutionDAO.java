package org.renvivel.ohs.dal.user;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.user.Address;
import org.renvivel.ohs.domain.user.AddressDetail;
import org.renvivel.ohs.domain.user.Institution;

/**
 * The InstitutionDAO
 */
interface InstitutionDAO {
    /**
     * Find All Institutions
     * 
     * @throws DAOException
     * @return List of Institutions
     */
    List<Institution> findAll() throws DAOException;

    /**
     * Persist Institution
     * 
     * @param institution
     *            the institution
     * 
     * @throws DAOException
     */
    void saveOrUpdate(Institution institution) throws DAOException;

    /**
     * Find Institutions By Country
     * 
     * @param countryCode
     *            String
     * @throws DAOException
     * @return List of Institutions
     */
    List<Institution> findInstitutionsByCountryCode(String countryCode) throws DAOException;

    /**
     * Find Institutions By Country
     * 
     * @param countryName
     *            String
     * @throws DAOException
     * @return List of Institutions
     */
    List<Institution> findInstitutionsByCountryName(String countryName) throws DAOException;

    /**
     * Find the primary key of a given Institution
     * 
     * @param institutionName
     *            String - the name
     * @return Integer - the institution id
     */
    Integer findPrimaryKey(String institutionName) throws DAOException;

    /**
     * Find an Institution
     * 
     * @param institution
     *            the institution name
     * 
     * @return Institution
     */
    Institution find(String institution) throws DAOException;

    /**
     * Find an Address
     * 
     * @param institutionName
     *            String - the name of the institution
     * @return Address
     */
    Address findAddress(String institutionName) throws DAOException;

    /**
     * Looks up the address linked to the institution with the given primary key. Implementations
     * may return null when the institution has no address.
     */
    Address findAddressForInstitutionById(Integer instituionId) throws DAOException;

    /**
     * Find an Institution based on its name
     * 
     * @param institutionName
     *            String
     * @return Institution
     * 
     * @throws DAOException
     */

    Institution findInstitutionByName(String institutionName) throws DAOException;

    /**
     * Delete an Instituiton
     * 
     * @param institution
     *            Institution
     * @throws DAOException
     */
    void delete(Institution institution) throws DAOException;

    /**
     * Update Institution
     * 
     * @param institution
     *            Institution
     */
    void update(Institution institution) throws DAOException;

    /**
     * Refresh the Object.
     * 
     * @param addressDetail
     * @return A refreshed AddressDetail instance
     * @throws DAOException
     */
    AddressDetail refreshAddressDetails(AddressDetail addressDetail) throws DAOException;

    /**
     * Gets institutions for a country id
     * 
     * @param countryId
     *            The country Id
     * @return A list of Institution
     * @throws DAOException
     */
    List<Institution> findInstitutionsByCountryId(Integer countryId) throws DAOException;

    /**
     * Gets institution for a given ID
     * 
     * @param id
     *            the institution ID
     * @return Institution
     * @throws DAOException
     */
    Institution findInstitutionById(Integer id) throws DAOException;

    /**
     * Gets Institutions for a specific address. Normally, there's only one Institution for an address, but just in case
     * the DB has more than one Institution with the same address... Each Institution has its addressDetail objects where
     * we relate institution with address, so we need to provide a unique way of finding this objects.
     * 
     * @param address
     *            an Address from which we need to find the institutions
     * @return A list of Institution
     * @throws DAOException
     */

    List<Institution> findInstitutionsByAddress(Address address) throws DAOException;

    /**
     * Returns the institutions flagged as default. This backs
     * InstitutionService.findAllDefaultInstitutions.
     */
    List<Institution> findDefault() throws DAOException;

}
