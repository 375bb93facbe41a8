package org.renvivel.ohs.dal.phase1.dao;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase1.CycleProps;

/**
 * <p>
 * Data Access Object for the CycleProps DTO.
 * </p>
 */
public interface CyclePropsDAO {

	/**
	 * Finds a CycleProps using the id.
	 *
	 * @param cyclePropsId
	 *            - id of the CycleProps object.
	 * @return - instance of a cycle props with the provided id.
	 * @throws DAOException
	 */
	CycleProps findByCyclePropsId(Integer cyclePropsId) throws DAOException;

	/**
	 * Update the database according to the state of the cycle properties object passed through the argument
	 *
	 * @param cycleProps
	 *            - the cycle properties object
	 * @throws DAOException
	 */
	void saveOrUpdate(CycleProps cycleProps) throws DAOException;

	/**
	 * Delete the database entry according to the state of the cycle properties object passed through the argument
	 *
	 * @param cycleProps
	 *            - the cycle properties object
	 * @throws DAOException
	 */
	void delete(CycleProps cycleProps) throws DAOException;

	/**
	 * Update the database according to the state of the cycle properties object passed through the argument
	 *
	 * @param cycleProps
	 *            - the cycle properties
	 * @throws DAOException
	 */
	void update(CycleProps cycleProps) throws DAOException;

	/**
	 * Save cycle properties in database
	 *
	 * @param cycleProps
	 *            - the cycle properties
	 * @throws DAOException
	 */
	void save(CycleProps cycleProps) throws DAOException;

	/**
	 * Return all cycle properties.
	 *
	 * @return List with all CycleProps
	 * @throws DAOException
	 */
	List<CycleProps> findAll() throws DAOException;

	/**
	 * Deletes all CycleProps entries.
	 *
	 * @throws DAOException
	 */
	void deleteAll() throws DAOException;

}
