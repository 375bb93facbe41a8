package org.renvivel.ohs.dal.user;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.EntityDependencyException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.user.Address;
import org.renvivel.ohs.domain.user.AddressDetail;
import org.renvivel.ohs.domain.user.Country;
import org.renvivel.ohs.domain.user.Institution;
import org.renvivel.ohs.domain.user.State;

/**
 * The Service Interface for the Institution Entity
 */
public interface InstitutionService {

    /**
     * The id for use with the Spring Framework configuration file.
     */
    String INSTITUTION_SERVICE = "institutionService";

    /**
     * Find all of the Countries.
     * 
     * @return A list of Countries
     * 
     * @throws ServiceException
     */
    List<Country> findAllCountries() throws ServiceException;

    /**
     * Get a country for the given id
     * 
     * @param countryId
     *            Integer the country id
     * 
     * @return The Country
     * @throws ServiceException
     */
    Country getCountryById(Integer countryId) throws ServiceException;

    /**
     * Find An Address for an Institution
     * 
     * @param institutionName
     *            String
     * 
     * @return Address
     */
    Address findAddressForInstitution(String institutionName) throws ServiceException;

    /**
     * Find an Institution
     * 
     * @param institutionName
     *            String - the name
     * 
     * @return Institution
     * 
     * @throws ServiceException
     */
    Institution findInstitutionByName(String institutionName) throws ServiceException;

    /**
     * Find an Address for an Institution based on the street, postcode and city that an instituion operates on.
     * 
     * @param street
     *            - Street
     * @param postCode
     *            - postCode
     * @param city
     *            - city
     * 
     * @return Address
     * 
     */
    Address findAddressByStreetPostCodeCity(String street, String postCode, String city) throws ServiceException;

    /**
     * Finds an address for an Institution
     * 
     * @param instituteId
     *            - Id of the related Institution
     * @return Address
     * @throws ServiceException
     */

    Address findAddressForInstitutionById(Integer instituteId) throws ServiceException;

    /**
     * This will try to locate an AddressDetail for a given pk for an Institution and a pk for it address.
     * 
     * @param instituteId
     *            the pk for the institution
     * @param addressId
     *            the pk for its address
     * @return AddressDetail
     */
    AddressDetail findAddressDetailByInstitutionIDAddressID(Integer instituteId, Integer addressId)
            throws ServiceException;

    /**
     * Removes an AddressDetail record from the database, provided that he relevant constraints are satisfied.
     * 
     * @param addressDetail
     *            the addressDetail to be deleted
     * @throws ServiceException
     *             delegates it's exceptions from below layers.
     * @throws EntityDependencyException
     */
    void deleteAddressDetail(AddressDetail addressDetail) throws ServiceException, EntityDependencyException;

    /**
     * Will search for an AccountProfile instance whose list contains a given AddressDetail.
     * 
     * @param addressDetailId
     *            the pk representing an AddressDetail instance
     * @return true if the specified AddressDetail is use by any AccountProfile instance or false otherwise
     * @throws ServiceException
     *             delegates it's exceptions from below layers.
     */
    boolean isInstitutionAssignedToAccountProfile(Integer addressDetailId) throws ServiceException;

    /**
     * This method calls in turn the method DAO method to find the states for a country with the country id passed as
     * parameter.
     * 
     * @param countryId
     *            the primary key of type Integer
     * 
     * @return - a List of States or null if none exists.
     * @throws ServiceException
     */
    List<State> findStatesByCountryId(Integer countryId) throws ServiceException;

    /**
     * This metod calls in turn the DAOfor finding an Institution using its ID as param.
     * 
     * @param institutionId
     *            the primary key of type Integer
     * @return an Institution instance or null if the specified Institution was not found.
     * @throws ServiceException
     */
    Institution findInstitutionById(Integer institutionId) throws ServiceException;

    /**
     * Returns a list of institutions of a country code
     * 
     * @param countryCode
     *            The country code
     * @return A list Institutions
     * @throws ServiceException
     */
    List<Institution> findInstitutionsByCountryCode(String countryCode) throws ServiceException;

    /**
     * Returns the institutions for the given country primary key.
     */
    List<Institution> findInstitutionsByCountryId(Integer countryId) throws ServiceException;

    /**
     * Returns the institutions for the given country name. The current implementation returns null
     * without querying.
     */
    List<Institution> findInstitutionsByCountryName(String country) throws ServiceException;

    /**
     * Returns every institution.
     */
    List<Institution> findAllInstitutions() throws ServiceException;

    /**
     * Deletes the institution. Data-layer failures surface as ServiceException.
     */
    void deleteInstitution(Institution institution) throws ServiceException, EntityDependencyException;

    /**
     * Deletes the address. Data-layer failures surface as ServiceException.
     */
    void deleteAddress(Address address) throws ServiceException, EntityDependencyException;

    /**
     * Inserts the institution or updates it if it already exists.
     */
    void saveInstitution(Institution institution) throws ServiceException;

    /**
     * Inserts or updates the address on its own. No institution link is created here.
     */
    void saveInstitutionAddress(Address address) throws ServiceException;

    /**
     * Inserts or updates the link between an institution and an address.
     */
    void saveAddressDetail(AddressDetail addressDetail) throws ServiceException;

    /**
     * Returns the institutions related to an account.
     * 
     * @param accountId
     *            the ID of the account to whom the institutions to be returned are related.
     * 
     * @return a list containing Institution objects that are associated to the given account
     */
    List<Institution> findInstitutionsByAccountId(Integer accountId) throws ServiceException;

    /**
     * This metod will return the default Institution, in cases when the given account has more than one
     * 
     * @param accountId
     *            the id of the account to whom the institutions are associated
     * @return the default Institution, otherwise the last associated Institution, or null if the given account has no
     *         Institutions associated
     * @throws ServiceException
     *             encapsulates io-exceptions generated in the lower layers.
     */
    Institution findInstitutionByAccountId(Integer accountId) throws ServiceException;

    /**
     * Returns the name of the default institution of the given account.
     * 
     * @param accountId
     *            the id of the account
     * @return the institution name, or an empty string if there is no institution or it has no name.
     * @throws ServiceException
     */
    String findDefaultInstitutionNameByAccountId(Integer accountId) throws ServiceException;

    /**
     * Returns a list containing only default institutions.
     * 
     * @return List a List of institutions that are marked as default.
     */
    List<Institution> findAllDefaultInstitutions() throws ServiceException;

}
