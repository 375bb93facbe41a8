/*
 * Looks up Country records, and the State records of a country, through Spring's
 * HibernateTemplate, mostly via named queries defined outside this class. Each method wraps its
 * query in the same pattern: any DataAccessException is logged and rethrown as DAOException, so
 * callers only handle the DAO's own exception type. The single-result lookups return null rather
 * than throwing when no unique match exists.
 */
package org.renvivel.ohs.dal.user;

import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.dal.utils.CountryComparator;
import org.renvivel.ohs.domain.user.Country;
import org.renvivel.ohs.domain.user.State;
import org.springframework.dao.DataAccessException;

/**
 * 
 * DAO for the management of the Country entity
 *  
 */
public class CountryDAOImpl extends HibernateDAO<Country> implements CountryDAO {
    
    /**
     * One logger is shared by all instances and used only to record data-access failures before
     * they are rethrown.
     */
    private static Logger stdlog_ = Logger.getLogger(CountryDAOImpl.class); 
    
        
	/**
	 * Return all the countries, sorted with CountryComparator
	 */
	public List findAll() throws DAOException {
	      try {
	    	  List<Country> listCountry =  getHibernateTemplate().findByNamedQuery("findAllCountries");
	    	  // Sorting happens in memory after the query, so the order the named query returns
	    	  // does not matter; the list is sorted in place.
	    	  Collections.sort(listCountry, new CountryComparator());
	    	  return listCountry;
	      } catch (DataAccessException e) {
	          stdlog_.error(e);
	          throw new DAOException(e);
	      }    	
	}
	
	public Country find(String countryName) throws DAOException {
		Country country = null;
	      // The array supplies the positional parameters of the named query, in order; here only
	      // the first one.
	      Object[] params = new Object[1];
	      params[0] = countryName;
	      try {
	          List<Country> l = getHibernateTemplate().findByNamedQuery("findByCountryName",
	                                                            params);
	        
	          // Zero matches and duplicate matches both yield null, so two countries with the same
	          // name make this lookup return nothing instead of failing.
	          if (l != null && l.size() == 1) {
	              country = l.get(0);
	          }
	        
	          return country;
	      } catch (DataAccessException e) {
	          stdlog_.error(e);
	          throw new DAOException(e);
	      }
	}


	@Override
	public Country findByCountryCode(String countryCode) throws DAOException {
		Country country = null;
	      Object[] params = new Object[1];
	      params[0] = countryCode;
	      try {
	          List<Country> l = getHibernateTemplate().findByNamedQuery("findByCountryCode",
	                                                            params);
	        
	          if (l != null && l.size() == 1) {
	              country = l.get(0);
	          }
	        
	          return country;
	      } catch (DataAccessException e) {
	          stdlog_.error(e);
	          throw new DAOException(e);
	      }
	}

	@Override
	public List<State> findStatesByCountryId(Integer id) throws DAOException {
	      Object[] params = new Object[1];
	      params[0] = id;

	      try {
	          // The states come back in whatever order the named query gives; unlike findAll, no
	          // sort is applied.
	          List<State> l = getHibernateTemplate().findByNamedQuery("findAllStatesByCountryId",params);
	          return l;
	      } catch (DataAccessException e) {
	          stdlog_.error(e);
	          throw new DAOException(e);
	      }	
	}

	@Override
	public Country getCountryById(Integer countryId) throws DAOException {
	    Country country;
	    try {
	           // Hibernate's get returns null when no row has this id, so a missing country gives
	           // null rather than an exception.
	           country = (Country)getHibernateTemplate().get(Country.class, countryId);
	           return country;
	       } catch (DataAccessException e) {             
	           stdlog_.error(e);
	           throw new DAOException(e);
	         }        	
	    }	
}
