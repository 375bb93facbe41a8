package org.renvivel.ohs.dal.phase1.dao;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase1.EsoformPackages;

/**
 * <p>
 * Data Access Object for the EsoformPackages DTO.
 * </p>
 */
public interface EsoformPackagesDAO {

	/**
	 * Update the database according to the state of the EsoformPackages passed through the argument
	 *
	 * @param esoformPackages
	 *            - the esoformPackages.
	 * @throws DAOException
	 */
	void saveOrUpdate(EsoformPackages esoformPackages) throws DAOException;

	/**
	 * Delete the database entry according to the state of the EsoformPackages object passed through the argument
	 *
	 * @param esoformPackages
	 *            - the esoformPackages object
	 * @throws DAOException
	 */
	void delete(EsoformPackages esoformPackages) throws DAOException;

	/**
	 * Update the database with the state of the esoformPackages object passed through the argument
	 *
	 * @param esoformPackages
	 *            the esoformPackages object
	 * @throws DAOException
	 */
	void update(EsoformPackages esoformPackages) throws DAOException;

	/**
	 * Return the maximum revision number for a given cycle.
	 *
	 * @param cycleId
	 *            The id of the cycle
	 * @return Integer
	 * @throws DAOException
	 */
	Integer getMaxRevisionNumberForCycle(Integer cycleId) throws DAOException;

	/**
	 * Return the maximum property id for a given cycle.
	 *
	 * @param cycleId
	 *            The id of the cycle
	 * @return Integer
	 * @throws DAOException
	 */
	Integer getMaxPropertyIdForCycle(Integer cycleId) throws DAOException;

	/**
	 * Finds a EsoformPackages using the id.
	 *
	 * @param packageId
	 *            - id of the EsoformPackages object.
	 * @return - instance of a EsoformPackages with the provided id.
	 * @throws DAOException
	 */
	EsoformPackages findEsoformPackageByPackageId(Integer packageId) throws DAOException;

	/**
	 * Find all EsoformPackages associated with a given cycle.
	 *
	 * @param cycleId
	 *            - the cycle to search for
	 * @return List<EsoformPackages>
	 * @throws DAOException
	 */
	List<EsoformPackages> findEsoformPackagesByCycleId(Integer cycleId) throws DAOException;

}
