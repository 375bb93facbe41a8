package org.renvivel.ohs.dal.phase1.dao;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase1.Moon;

/**
 * <p>
 * Data Access Object for the Moon DTO.
 * </p>
 */
public interface MoonDAO {

	/**
	 * Finds a Moon using the id.
	 *
	 * @param moonId
	 *            - id of the Moon object.
	 * @return - instance of an Moon with the provided id.
	 * @throws DAOException
	 */
	Moon findByMoonId(Integer moonId) throws DAOException;

	/**
	 * Update the database according to the state of the moon object passed through the argument
	 *
	 * @param moon
	 *            - the moon object
	 * @throws DAOException
	 */
	void saveOrUpdate(Moon moon) throws DAOException;

	/**
	 * Delete the database entry according to the state of the moon object passed through the argument
	 *
	 * @param moon
	 *            - the moon object
	 * @throws DAOException
	 */
	void delete(Moon moon) throws DAOException;

	/**
	 * Update the database according to the state of the moon object passed through the argument
	 *
	 * @param moon
	 *            - the moon object
	 * @throws DAOException
	 */
	void update(Moon moon) throws DAOException;
}
