package org.renvivel.ohs.dal.user;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.user.Country;
import org.renvivel.ohs.domain.user.State;

/**
 *  DAO interface for Country
 */
interface CountryDAO {
	
	/**
	 * @param country
	 * @throws DAOException
	 */
	void delete(Country country) throws DAOException;	
	
	/**
	 * Return all the countries
	 * 
	 * @return
	 * @throws DAOException
	 */
	List<Country> findAll() throws DAOException;
	
	/**
	 *  Return details for a country based on its name
	 * @param countryName
	 * @return
	 * @throws DAOException
	 */
	Country find(String countryName) throws DAOException;
	
	/**
	 *  Return details for a country based on its ISO Code
	 * @param countryCode
	 * @return
	 * @throws DAOException
	 */
	Country findByCountryCode(String countryCode) throws DAOException;
	
	/**
	 * @param country
	 * @throws DAOException
	 */
	void saveOrUpdate(Country country) throws DAOException;

	/**
	 * @param id the country id
	 * @return
	 * @throws DAOException
	 */
	List<State> findStatesByCountryId(Integer id) throws DAOException;
	
	/**
	 * @param country
	 * @throws DAOException
	 */
	void update(Country country) throws DAOException;
	
	  /**
	   * @param id
	   * @return
	   * @throws DAOException
	   */
	Country getCountryById(Integer id) throws DAOException;

	
}
