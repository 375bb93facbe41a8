/*
 * Serves institution, address, address-detail, country and profile requests by delegating each
 * call to one of five DAOs that are set through setters. Every DAOException is rethrown as
 * ServiceException, so callers see a single checked failure type. The DAOs must all be set before
 * use, since no method checks for a missing one. Only findInstitutionByAccountId, and
 * findDefaultInstitutionNameByAccountId built on it, add logic: they pick one institution out of
 * those linked to an account.
 */
package org.renvivel.ohs.dal.user;

import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.dal.exceptions.EntityDependencyException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.user.Address;
import org.renvivel.ohs.domain.user.AddressDetail;
import org.renvivel.ohs.domain.user.Country;
import org.renvivel.ohs.domain.user.Institution;
import org.renvivel.ohs.domain.user.State;

/**
 * The Service Impplementatiot for the Inbstitution enbtity.
 */

public class InstitutionServiceImpl implements InstitutionService {

    /**
     * Used only to warn when an account has no institution marked as default.
     */
    private static final Logger LOG = Logger.getLogger(InstitutionServiceImpl.class);

    /**
     * The injected instance of the AddressDAO
     */
    private AddressDAO addressDAO;

    /**
     * The injected instance of the InstitutionDAO
     */
    private InstitutionDAO institutionDAO;

    /**
     * The injected instance of the CountryDAO
     */
    private CountryDAO countryDAO;

    /**
     * The injected instance of the AddressDetailDAO
     */
    private AddressDetailDAO addressDetailDAO;

    /**
     * The injected instance of the ProfileDAO
     */
    private ProfileDAO profileDAO;

    /**
     * @inheritDoc
     */
    @Override
    public Institution findInstitutionById(Integer institutionId) throws ServiceException {
        // Null comes back when the DAO finds no institution or more than one with this id.
        final Institution institure;
        try {
            institure = institutionDAO.findInstitutionById(institutionId);
        } catch (DAOException dte) {
            throw new ServiceException(dte);
        }
        return institure;
    }

    /**
     * @inheritDoc
     */
    @Override
    public Address findAddressForInstitution(String institutionName) throws ServiceException {
        Address address;

        try {
            // The name is upper-cased here, so a null name throws NullPointerException; an empty
            // name reaches the DAO, which throws IllegalArgumentException that is not turned into
            // ServiceException.
            address = institutionDAO.findAddress(institutionName.toUpperCase());
        } catch (DAOException e) {
            throw new ServiceException(e);
        }

        return address;
    }

    /**
     * Find an Address for an Institution
     * 
     * @param instituteId
     *            Integer
     * 
     * @return Address
     * 
     * @throws ServiceException
     */
    @Override
    public Address findAddressForInstitutionById(Integer instituteId) throws ServiceException {

        Address address;

        try {
            address = institutionDAO.findAddressForInstitutionById(instituteId);
        } catch (DAOException e) {
            throw new ServiceException(e);
        }

        return address;
    }

    /**
     * @inheritDoc
     */
    @Override
    public Institution findInstitutionByName(String institutionName) throws ServiceException {
        Institution institution;
        try {
            // The name is passed as given; the DAO upper-cases it and returns the first match, and
            // a null name fails there with NullPointerException.
            institution = institutionDAO.findInstitutionByName(institutionName);
        } catch (DAOException e) {
            throw new ServiceException(e);
        }

        return institution;
    }

    /**
     * @inheritDoc
     */
    @Override
    public List<Country> findAllCountries() throws ServiceException {
        List<Country> countries;
        try {
            // Countries and states come from countryDAO rather than institutionDAO.
            countries = countryDAO.findAll();
        } catch (DAOException e) {
            throw new ServiceException(e);
        }
        return countries;
    }

    /**
     * @inheritDoc
     */
    @Override
    public List<Institution> findInstitutionsByCountryCode(final String countryCode) throws ServiceException {
        List<Institution> l;
        try {
            l = institutionDAO.findInstitutionsByCountryCode(countryCode);
        } catch (DAOException dte) {
            throw new ServiceException(dte);
        }

        return l;

    }

    /**
     * @inheritDoc
     */
    @Override
    public List<Institution> findInstitutionsByCountryId(final Integer countryId) throws ServiceException {
        List<Institution> l;
        try {
            l = institutionDAO.findInstitutionsByCountryId(countryId);
        } catch (DAOException dte) {
            throw new ServiceException(dte);
        }

        return l;
    }

    /**
     * @inheritDoc
     */
    @Override
    public List<State> findStatesByCountryId(Integer countryId) throws ServiceException {
        List<State> states;
        try {
            // The list is whatever the country DAO returns for this id.
            states = countryDAO.findStatesByCountryId(countryId);
        } catch (DAOException dae) {
            throw new ServiceException(dae);
        }

        return states;
    }

    /**
     * @inheritDoc
     */
    @Override
    public Country getCountryById(Integer countryId) throws ServiceException {
        Country country = null;
        try {
            country = countryDAO.getCountryById(countryId);
        } catch (DAOException dae) {
            throw new ServiceException(dae);
        }

        return country;
    }

    /**
     * @inheritDoc
     */
    @Override
    public List<Institution> findAllInstitutions() throws ServiceException {
        List<Institution> institutions = null;

        try {
            institutions = institutionDAO.findAll();
        } catch (DAOException dae) {
            throw new ServiceException(dae);
        }

        return institutions;
    }

    /**
     * @inheritDoc
     */
    @Override
    public List<Institution> findInstitutionsByCountryName(String country) throws ServiceException {
        // TODO Add implementation
        return null;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void deleteInstitution(Institution institution) throws ServiceException, EntityDependencyException {

        try {
            // Only the Institution row is removed through the DAO; its addresses and address
            // details are not touched here.
            institutionDAO.delete(institution);
        } catch (DAOException dte) {
            throw new ServiceException(dte);

        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public void saveInstitution(Institution institution) throws ServiceException {
        try {
            institutionDAO.saveOrUpdate(institution);
        } catch (DAOException dae) {
            throw new ServiceException(dae);
        }

    }

    /**
     * @inheritDoc
     */
    @Override
    public void saveInstitutionAddress(Address address) throws ServiceException {

        try {
            // Addresses are stored through addressDAO, separately from the Institution, and the
            // link between the two is saved through saveAddressDetail.
            addressDAO.saveOrUpdate(address);
        } catch (DAOException dae) {
            throw new ServiceException(dae);
        }

    }

    /**
     * @inheritDoc
     */
    @Override
    public Address findAddressByStreetPostCodeCity(String street, String postCode, String city)
            throws ServiceException {
        Address address;
        try {
            address = addressDAO.findAddressByStreetPostCodeCity(street, postCode, city);
        } catch (DAOException dae) {
            throw new ServiceException(dae);
        }

        return address;

    }

    /**
     * @inheritDoc
     */
    @Override
    public void saveAddressDetail(AddressDetail addressDetail) throws ServiceException {
        try {
            // The AddressDetail is the record relating an institution to an address, so this call
            // is what attaches a saved Address to an Institution.
            addressDetailDAO.saveOrUpdate(addressDetail);
        } catch (DAOException dae) {
            throw new ServiceException(dae);
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public void deleteAddress(Address address) throws ServiceException, EntityDependencyException {

        try {
            addressDAO.delete(address);
        } catch (DAOException dte) {
            throw new ServiceException(dte);
        }

    }

    /**
     * @inheritDoc
     */
    @Override
    public AddressDetail findAddressDetailByInstitutionIDAddressID(Integer instituteId, Integer addressId)
            throws ServiceException {

        AddressDetail addressDetail;

        try {
            // Both ids are passed to the DAO, which resolves the single detail linking the pair.
            addressDetail = addressDetailDAO.findAddressDetailByInstitutionIDAddressID(instituteId, addressId);

        } catch (DAOException dte) {
            throw new ServiceException(dte);
        }

        return addressDetail;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void deleteAddressDetail(AddressDetail addressDetail) throws ServiceException, EntityDependencyException {
        try {
            // Deleting the detail removes the institution-address link;
            // isInstitutionAssignedToAccountProfile reports whether any profile still uses it.
            addressDetailDAO.delete(addressDetail);
        } catch (DAOException dte) {
            throw new ServiceException(dte);
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean isInstitutionAssignedToAccountProfile(final Integer addressDetailId) throws ServiceException {
        boolean isAssociated;
        try {
            // The lookup goes to profileDAO, keyed by the AddressDetail id rather than the
            // Institution id.
            isAssociated = profileDAO.isInstitutionAssignedToAccountProfile(addressDetailId);
        } catch (DAOException dte) {
            throw new ServiceException(dte);
        }
        return isAssociated;

    }

    /* configuration */

    public InstitutionDAO getInstitutionDAO() {
        return institutionDAO;
    }

    /**
     * Setter injection point; until each DAO setter is called, methods using that DAO throw
     * NullPointerException.
     */
    public void setInstitutionDAO(InstitutionDAO institutionDAO) {
        this.institutionDAO = institutionDAO;
    }

    public AddressDAO getAddressDAO() {
        return addressDAO;
    }

    public void setAddressDAO(AddressDAO addressDAO) {
        this.addressDAO = addressDAO;
    }

    public CountryDAO getCountryDAO() {
        return countryDAO;
    }

    public void setCountryDAO(CountryDAO countryDAO) {
        this.countryDAO = countryDAO;
    }

    public AddressDetailDAO getAddressDetailDAO() {
        return addressDetailDAO;
    }

    public void setAddressDetailDAO(AddressDetailDAO addressDetailDAO) {
        this.addressDetailDAO = addressDetailDAO;
    }

    public ProfileDAO getProfileDAO() {
        return profileDAO;
    }

    public void setProfileDAO(ProfileDAO profileDAO) {
        this.profileDAO = profileDAO;
    }

    /**
     * @inheritDoc
     */
    @Override
    public List<Institution> findInstitutionsByAccountId(Integer accountId) throws ServiceException {
        List<Institution> institutions = null;
        try {
            // Account links are resolved through addressDetailDAO, which returns the institutions
            // attached to the account.
            institutions = addressDetailDAO.findInstitutionsByAccountId(accountId);
        } catch (DAOException dae) {
            throw new ServiceException(dae);
        }
        return institutions;
    }
    
    /**
     * @inheritDoc
     */
    @Override
    public Institution findInstitutionByAccountId(Integer accountId) throws ServiceException {
        // Each pass stores the current institution and the loop stops at the first default, so the
        // result is the first default or else the last element. Example: [A, B(default), C] gives
        // B; [A, B] gives B with a warning; an empty list gives null with a warning; a null list
        // throws NullPointerException.
        Institution defInstitution = null;
        try {
            List<Institution> institutionList = addressDetailDAO.findInstitutionsByAccountId(accountId);
            boolean defaultFound = false;

            // Falls back to the last institution when none is marked as default
            for (Institution institution : institutionList) {
                defInstitution = institution;
                if (institution.isDefaultInstitute()) {
                    defaultFound = true;
                    break;
                }
            }
            if (!defaultFound) {
                // The message concatenates defInstitution, which is null for an account with no
                // institutions and otherwise the fallback chosen.
                LOG.warn("No default institute found for account: " + accountId + " institution: " + defInstitution);
            }

        } catch (DAOException dte) {
            throw new ServiceException(dte);
        }

        return defInstitution;
    }

    /**
     * Returns the name of the default institution of the given account.
     * 
     * @param accountId
     *            the id of the account
     * @return the institution name, or an empty string if there is no institution or it has no name.
     * @throws ServiceException
     */
    @Override
    public String findDefaultInstitutionNameByAccountId(Integer accountId) throws ServiceException {
        // Shares the selection rule and the warning of findInstitutionByAccountId; the empty
        // string covers both no institution and an institution with a null name.
        Institution defaultInstitutionByAccountId = findInstitutionByAccountId(accountId);
        String institutionName = "";

        if (defaultInstitutionByAccountId != null) {
            institutionName = defaultInstitutionByAccountId.getInstitutionName();
            if (institutionName == null) {
                institutionName = "";
            }
        }

        return institutionName;
    }

    /**
     * Returns a list of default institutions.
     * 
     * @return a list containing only the default institutions.
     */
    @Override
    public List<Institution> findAllDefaultInstitutions() throws ServiceException {
        try {
            // Delegates to the DAO's default-institution query, so the list reflects the stored
            // default flag.
            return institutionDAO.findDefault();
        } catch (DAOException dte) {
            throw new ServiceException(dte);
        }
    }
}
