package org.renvivel.ohs.dal.phase2.dao;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase2.Concatenation;

/**
 * This interface defines all database access methods related to the
 * {@link Concatenation} data objects
 * 
 * 
 */
public interface ConcatenationDAO {

	/**
	 * Find all {@link Concatenation} objects
	 * @return List all {@link Concatenation} objects
	 * @throws DAOException
	 */
	public List<Concatenation> findAll() throws DAOException;

	/**
	 * Saves a new instance or updates an existing {@link Concatenation} in the
	 * database
	 * 
	 * @param concat
	 *            The new {@link Concatenation} to be saved or updated
	 * @throws DAOException
	 */
	public void saveOrUpdate(final Concatenation concat) throws DAOException;
	
	/**
	 * Saves a new instance of a {@link Concatenation} in the
	 * database
	 * 
	 * @param concat
	 *            The new {@link Concatenation} to be saved
	 * @throws DAOException
	 */
	public void save(final Concatenation concat) throws DAOException;

	/**
	 * Find the {@link Concatenation} by its primary key.
	 * The primary key is the <code>ConcatenationId</code>.
	 * @param concatenationId  The primary key
	 * @return The new {@link Concatenation}
	 * @throws DAOException
	 */
	public Concatenation findById(final Integer concatenationId) throws DAOException;

	/**
	 * Deletes an {@link Concatenation} from the database
	 * 
	 * @param instance
	 *            The instace to be deleted
	 * @throws DAOException
	 */
	public void delete(final Concatenation instance) throws DAOException;

	/**
	 * Updates the {@link Concatenation} in the database
	 * 
	 * @param instance
	 *            The instace to be updated
	 * @throws DAOException
	 */
	public void update(final Concatenation instance) throws DAOException;
	
	/**
	 * Save a {@link Concatenation} with an existing id
	 * 
	 * @param instance
	 *            The {@link Concatenation} which has an assigned id.
	 * @throws DAOException
	 */
	public void saveWithAssignedId(final Concatenation instance)throws DAOException;
}
