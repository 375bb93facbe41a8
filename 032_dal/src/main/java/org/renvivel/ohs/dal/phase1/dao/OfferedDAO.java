package org.renvivel.ohs.dal.phase1.dao;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase1.Offered;

/**
 * Interface for dao objects related to Offered dto
 */
public interface OfferedDAO {

	/**
	 * Find the instruments (by code) given a cycleId. Note that the function retrieves the distinct instruments. The
	 * difference with <code>findOfferedByCycleId</code> method is that the settings and target type are not available.
	 *
	 * @param cycleId
	 *            - the cycle id
	 * @return List of instrument codes
	 * @throws DAOException
	 */
	List<String> findInstrumentsByCycleId(Integer cycleId) throws DAOException;

	/**
	 * Find visitor instruments (by code) given a cycleId. Note that the function retrieves the distinct instruments.
	 * The difference with <code>findOfferedByCycleId</code> method is that the settings and target type are not
	 * available.
	 *
	 * @param cycleId
	 *            - the cycle id
	 * @return List of instrument codes
	 * @throws DAOException
	 */
	List<String> findVisitorInstrumentsByCycleId(Integer cycleId) throws DAOException;

	/**
	 * Find the Offered entries given a cycleId.
	 *
	 * @param cycleId
	 *            - the cycle id
	 * @return List of Offered
	 * @throws DAOException
	 */
	List<Offered> findOfferedByCycleId(Integer cycleId) throws DAOException;

	/**
	 * Find the service instruments (by code) given a cycleId. Note that the function retrieves the distinct
	 * instruments. The difference with <code>findOfferedByCycleId</code> method is that the settings and target type
	 * are not available.
	 *
	 * @param cycleId
	 *            - the cycle id
	 * @return List of instrument codes
	 * @throws DAOException
	 */
	List<String> findServiceInstrumentsByCycleId(Integer cycleId) throws DAOException;

	/**
	 * Find the normal instruments (by code) given a cycleId. Note that the function retrieves the distinct instruments.
	 * The difference with <code>findOfferedByCycleId</code> method is that the settings and target type are not
	 * available.
	 *
	 * @param cycleId
	 *            - the cycle id
	 * @return List of instrument codes
	 * @throws DAOException
	 */
	List<String> findNormalInstrumentsByCycleId(Integer cycleId) throws DAOException;

	/**
	 * Find the short instruments (by code) given a cycleId. Note that the function retrieves the distinct instruments.
	 * The difference with <code>findOfferedByCycleId</code> method is that the settings and target type are not
	 * available.
	 *
	 * @param cycleId
	 *            - the cycle id
	 * @return List of instrument codes
	 * @throws DAOException
	 */
	List<String> findShortInstrumentsByCycleId(Integer cycleId) throws DAOException;

	/**
	 * Find the large instruments (by code) given a cycleId. Note that the function retrieves the distinct instruments.
	 * The difference with <code>findOfferedByCycleId</code> method is that the settings and target type are not
	 * available.
	 *
	 * @param cycleId
	 *            - the cycle id
	 * @return List of instrument codes
	 * @throws DAOException
	 */
	List<String> findLargeInstrumentsByCycleId(Integer cycleId) throws DAOException;

	/**
	 * Find the monitoring instruments (by code) given a cycleId. Note that the function retrieves the distinct
	 * instruments. The difference with <code>findOfferedByCycleId</code> method is that the settings and target type
	 * are not available.
	 *
	 * @param cycleId
	 *            - the cycle id
	 * @return List of instrument codes
	 * @throws DAOException
	 */
	List<String> findMonitoringInstrumentsByCycleId(Integer cycleId) throws DAOException;

	/**
	 * Update the database according to the state of <code>offered</code>
	 *
	 * @param offered
	 *            - offered
	 * @throws DAOException
	 */
	void saveOrUpdate(Offered offered) throws DAOException;

	/**
	 * Update the database according to the state of the given Offered entries
	 *
	 * @param cycleId
	 *            - cycle id
	 * @param oI
	 *            - list of Offered structs
	 * @throws DAOException
	 */
	void saveOrUpdate(Integer cycleId, List<Offered> oI) throws DAOException;

}
