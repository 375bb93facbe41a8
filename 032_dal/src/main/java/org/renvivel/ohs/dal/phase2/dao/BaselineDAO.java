package org.renvivel.ohs.dal.phase2.dao;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase2.Baseline;

/**
 * This interface defines all database access methods related to the
 * {@link Baseline} data objects
 * 
 * 
 */
public interface BaselineDAO {

	/**
	 * Creates a new entry or updates an existing {@link Baseline} in the database
	 * 
	 * @param baseline The new {@link Baseline} to be saved or updated
 	 * @throws DAOException
	 */
	public void saveOrUpdate(final Baseline baseline) throws DAOException;

	/**
	 * Find the {@link Baseline} by its primary key.
	 * @param baselineId  The primary key
	 * @return The new {@link Baseline}
	 * @throws DAOException
	 */
	public Baseline findById(final Integer baselineId) throws DAOException;

	/**
	 * Gets a {@link List} of all the {@link Baseline} objects.
	 * @return all {@link Baseline} objects in the database
	 * @throws DAOException
	 */
	public List<Baseline> findAll() throws DAOException;
	
	/**
	 * Find the {@link Baseline} with the given name
	 * @param name name of the baseline to find
	 * @return The new {@link Baseline}
	 * @throws DAOException
	 */
	public Baseline findByName(final String name) throws DAOException;
	
	/**
	 * Creates a new entry or updates an existing {@link Baseline} in the database
	 * 
	 * @param baseline The new {@link Baseline} to be saved or updated
 	 * @throws DAOException
	 */
	public void saveOrUpdateLocal(final Baseline baseline) throws DAOException;
	
	/**
	 * Gets a {@link List} of all the {@link Baseline} objects.
	 * @return all {@link Baseline} objects in the local database
	 * @throws DAOException
	 */
	public List<Baseline> findAllLocal() throws DAOException;
	
}
