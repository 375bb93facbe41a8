/*
 * Reads Institution and Address data through Hibernate named queries, using the template that
 * HibernateDAO supplies. Each finder builds a positional parameter array, runs one named query and
 * returns the list as it comes back, its single row, its first row or null. Every method except
 * findDefault logs a Spring DataAccessException and rethrows it as the checked DAOException the
 * interface declares. Because the class is concrete, the interface's saveOrUpdate, delete and
 * update methods must come from HibernateDAO.
 */
package org.renvivel.ohs.dal.user;

import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.user.Address;
import org.renvivel.ohs.domain.user.AddressDetail;
import org.renvivel.ohs.domain.user.Institution;
import org.renvivel.ohs.domain.user.State;
import org.springframework.dao.DataAccessException;

/**
 * The Implementation of the InstitutionDAO interface.
 */

public class InstitutionDAOImpl extends HibernateDAO<Institution> implements InstitutionDAO {

    /**
     * STandard out log
     */
    private static Logger stdlog_ = Logger.getLogger(InstitutionDAOImpl.class);

    /**
     * @inheritDoc
     */
    @Override
    public Institution findInstitutionById(Integer id) throws DAOException {
        // The result stays null unless the query returns exactly one row, so zero matches and
        // duplicate matches both give null (for example two rows with the same id give null, not
        // the first).
        Institution institution = null;
        Object[] params = new Object[1];
        params[0] = id;

        try {
            List<Institution> l = getHibernateTemplate().findByNamedQuery("findInstitutionById", params);
            if ((l != null) && (l.size() == 1)) {
                institution = l.get(0);
            }
        } catch (DataAccessException e) {
            // DataAccessException is unchecked; catching it here is what turns storage failures
            // into the DAOException that callers of this DAO must handle.
            stdlog_.error(e);
            throw new DAOException(e);
        }

        return institution;
    }

    /**
     * Find An Institution
     * 
     * @inheritDoc
     */
    @Override
    public Institution find(String institutionName) throws DAOException {
        // The name is passed unchanged, so matching follows the query's own comparison; unlike
        // findInstitutionByName, a name matching two rows yields null here.
        Institution institution = null;
        Object[] params = new Object[1];
        params[0] = institutionName;

        try {
            List<Institution> l = getHibernateTemplate().findByNamedQuery("findInstitution", params);
            if ((l != null) && (l.size() == 1)) {
                institution = l.get(0);
            }
        } catch (DataAccessException e) {
            stdlog_.error(e);
            throw new DAOException(e);
        }

        return institution;
    }

    /**
     * Find All Institutions
     * 
     * @inheritDoc
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<Institution> findAll() throws DAOException {
        List<Institution> l;

        try {
            // The list from the template is returned as is, with no null check or copying.
            l = getHibernateTemplate().findByNamedQuery("findInstitutions");
        } catch (DataAccessException e) {
            stdlog_.error(e);
            throw new DAOException(e);
        }

        return l;
    }

    /**
     * Find an Institution By Country
     * 
     * @inheritDoc
     */
    @Override
    public List<Institution> findInstitutionsByCountryCode(String countryCode) throws DAOException {
        Object[] params = new Object[1];
        params[0] = countryCode;
        List<Institution> l;

        try {
            // The code goes to the query unchanged; callers get the query's list directly.
            l = getHibernateTemplate().findByNamedQuery("findInstitutionsByCountryCode", params);
        } catch (DataAccessException e) {
            stdlog_.error(e);
            throw new DAOException(e);
        }

        return l;
    }

    /**
     * Find an Institution By Country
     * 
     * @inheritDoc
     */
    @Override
    public List<Institution> findInstitutionsByCountryName(String countryName) throws DAOException {
        Object[] params = new Object[1];
        params[0] = countryName;
        List<Institution> l;

        try {
            l = getHibernateTemplate().findByNamedQuery("findInstitutionsByCountryName", params);
        } catch (DataAccessException e) {
            stdlog_.error(e);
            throw new DAOException(e);
        }

        return l;
    }

    /**
     * Find the primary key for an Institution ID
     * 
     * @inheritDoc
     */
    @Override
    public Integer findPrimaryKey(String institutionName) throws DAOException {
        // A null or empty name fails with IllegalArgumentException before any query runs, so it is
        // not wrapped in DAOException.
        if (institutionName == null || institutionName.length() == 0) {
            throw new IllegalArgumentException("Institution Name must have value");
        }
        Object[] params = new Object[1];
        params[0] = institutionName;
        // -1 is the result when no row matches, so callers must test for -1 rather than null.
        Integer primaryKey = new Integer(-1);
        try {
            List<Integer> l = getHibernateTemplate().findByNamedQuery("findPrimaryKeyForInstitution", params);

            // When several keys come back, the first one is returned and the rest are ignored.
            if (l.size() > 0) {
                primaryKey = l.get(0);
            }
        } catch (DataAccessException e) {
            stdlog_.error(e);
            throw new DAOException(e);
        }
        return primaryKey;

    }

    /**
     * Find an Address
     * 
     * @inheritDoc
     */
    @Override
    public Address findAddress(String institutionName) throws DAOException {
        if (institutionName == null || institutionName.length() == 0) {
            throw new IllegalArgumentException("Institution Name must have value");
        }
        Object[] params = new Object[1];
        // The name is upper-cased before binding, so the query is expected to compare against
        // upper-cased values.
        params[0] = institutionName.toUpperCase();
        Address address;

        try {
            // Each row is an Object array; only its first element, the Address, is used and any
            // other columns are dropped.
            List<Object[]> l = getHibernateTemplate().findByNamedQuery("findAddressForInstitution", params);
            Object[] object = new Object[2];
            if (l.size() <= 0) {
                return null;
            } else {
                object = l.get(0);
            }
            // The cast assumes the first column of the query is an Address; any other type raises
            // ClassCastException, which this catch does not handle.
            address = (Address) object[0];

        } catch (DataAccessException e) {
            stdlog_.error(e);
            throw new DAOException(e);
        }

        return address;
    }

    /**
     * Find an Institution based on its name
     * 
     * @inheritDoc
     */
    @Override
    public Institution findInstitutionByName(String institutionName) throws DAOException {
        // A null name throws NullPointerException at toUpperCase, since there is no argument check
        // here.
        Institution institution = null;
        Object[] params = new Object[1];
        params[0] = institutionName.toUpperCase();

        try {
            List<Institution> institutionList = getHibernateTemplate().findByNamedQuery("findInstitutionByName",
                    params);
            // Unlike find and findInstitutionById, one or more rows are accepted and the first is
            // taken, so duplicate names still return an Institution.
            if ((institutionList != null) && (institutionList.size() >= 1)) {
                // There shouldn't be two institution with the same name!!
                institution = institutionList.get(0);
            }
        } catch (DataAccessException e) {
            stdlog_.error(e);
            throw new DAOException(e);
        }

        return institution;
    }

    /**
     * Find an AddressDetail
     * 
     * @param institutionName
     *            String - the name of the institution
     * 
     * @return AddressDetail
     * 
     */
    @SuppressWarnings("unchecked")
    public AddressDetail findAddressDetails(String institutionName) throws DAOException {
        // Not part of InstitutionDAO, so it can only be called through this class type; null or
        // empty names are rejected as in findAddress.
        if (institutionName == null || institutionName.length() == 0) {
            throw new IllegalArgumentException("Institution Name must have value");
        }
        List<AddressDetail> l;

        Object[] params = { null };
        // Upper-casing matches the convention of the other name lookups; the first matching
        // AddressDetail is returned, or null when none match.
        params[0] = institutionName.toUpperCase();
        try {
            l = getHibernateTemplate().findByNamedQuery("findAddressDetailsForInstitution", params);

            if (l.size() <= 0) {
                return null;
            } else {
                return l.get(0);
            }

        } catch (DataAccessException e) {
            stdlog_.error(e);
            throw new DAOException(e);
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    @SuppressWarnings("unchecked")
    public AddressDetail refreshAddressDetails(AddressDetail addressDetail) throws DAOException {
        // A missing country on either side becomes an empty string, so the country parameters are
        // never null; the other fields get no such guard and a null value throws
        // NullPointerException.
        String institutionCountry = "";
        if (addressDetail.getInstitution().getCountry() != null) {
            institutionCountry = addressDetail.getInstitution().getCountry().getCountry().trim().toUpperCase();
        }
        String addressCountry = "";
        if (addressDetail.getAddress().getCountry() != null) {
            addressCountry = addressDetail.getAddress().getCountry().getCountry().trim().toUpperCase();
        }

        // Six positional values, in this fixed order, must line up with the placeholders of the
        // refreshAddressDetails query; each is trimmed and upper-cased so stored and given values
        // compare in one form.
        Object[] params = { addressDetail.getInstitution().getInstitutionName().trim().toUpperCase(), // 0
                institutionCountry, // 1
                addressDetail.getAddress().getStreetName().trim().toUpperCase(), // 2
                addressDetail.getAddress().getPostCode().trim().toUpperCase(), // 3
                addressDetail.getAddress().getCity().trim().toUpperCase(), addressCountry }; // 4, 5
        AddressDetail foundAddress = null;
        try {
            List<AddressDetail> l = getHibernateTemplate().findByNamedQuery("refreshAddressDetails", params);
            // Now lets check states too...
            if (l.size() > 0) {
                // Only the first row is checked; its State must match the given one, which the
                // query parameters do not cover.
                State requiredState = l.get(0).getAddress().getState();
                State givenState = addressDetail.getAddress().getState();
                // Both null counts as a match; otherwise equals is tried from whichever side is
                // non-null. Example: stored null and given null match; stored X and given X match;
                // stored null and given X do not, so null is returned.
                if ((requiredState == null && givenState == null)
                        || (requiredState != null && requiredState.equals(givenState))
                        || (givenState != null && givenState.equals(requiredState))) {
                    foundAddress = l.get(0);
                }
            }
            // Null means either no row or a state mismatch on the first row; later rows are never
            // considered.
            return foundAddress;
        } catch (DataAccessException e) {
            stdlog_.error(e);
            throw new DAOException(e);
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<Institution> findInstitutionsByCountryId(Integer countryId) throws DAOException {
        Object[] params = { countryId };
        List<Institution> l;
        try {
            // The country id is bound directly and the query's list is returned unchanged.
            l = getHibernateTemplate().findByNamedQuery("findInstitutionsByCountryId", params);
        } catch (DataAccessException e) {
            stdlog_.error(e);
            throw new DAOException(e);
        }
        return l;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Address findAddressForInstitutionById(Integer instituionId) throws DAOException {
        Object[] params = { instituionId };
        List<Address> l;
        try {
            // The first Address found for the institution id is returned, or null when the list is
            // empty.
            l = getHibernateTemplate().findByNamedQuery("findAddressForInstitutionById", params);
            if (l.size() <= 0) {
                return null;
            } else {
                return l.get(0);
            }
        } catch (DataAccessException e) {
            stdlog_.error(e);
            throw new DAOException(e);
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<Institution> findInstitutionsByAddress(final Address address) throws DAOException {

        // Only the address id is used, so a transient Address without an id binds null; a null
        // address throws NullPointerException.
        Object[] params = { address.getId() };
        List<Institution> l;

        try {
            l = getHibernateTemplate().findByNamedQuery("findInstitutionsByAddress", params);
        } catch (DataAccessException e) {
            stdlog_.error(e);
            throw new DAOException(e);
        }

        return l;
    }

    /**
     * Looks for default institutions.
     * 
     * @return A List of the default institutions.
     * 
     * @throws DAOException
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<Institution> findDefault() throws DAOException {
        try {
            // The query name carries an "Institution." prefix, unlike the other queries here;
            // failures are wrapped but not logged.
            return getHibernateTemplate().findByNamedQuery("Institution.findDefaultInstitutions");
        } catch (DataAccessException dte) {
            throw new DAOException(dte);
        }
    }

}
