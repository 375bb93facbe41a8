package org.renvivel.ohs.dal.phase2.dao;

import java.util.List;

import org.renvivel.ohs.core.gui.utilities.QueueInfo;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase2.Concatenation;
import org.renvivel.ohs.domain.phase2.ConcatenationEdge;

/**
 * This interface defines all database access methods related to the
 * {@link ConcatenationEdge} data objects
 * 
 * 
 */
public interface ConcatenationEdgeDAO {

	/**
	 * Creates a new entry or updates an existing {@link ConcatenationEdge} in the database
	 * @param edge The new {@link ConcatenationEdge} to be saved or updated
	 * @throws DAOException
	 */
	public void saveOrUpdate(final ConcatenationEdge edge) throws DAOException;

	/**
	 * Find the {@link ConcatenationEdge} by its primary key.
	 * @param concatenationEdgeId  The primary key
	 * @return The new {@link ConcatenationEdge}
	 * @throws DAOException
	 */
	public ConcatenationEdge findById(Integer concatenationEdgeId) throws DAOException;

	/**
	 * Gets a {@link List} of all the {@link ConcatenationEdge} objects.
	 * @return a {@link List} of all {@link ConcatenationEdge} objects in the database
	 * @throws DAOException
	 */
	public List<ConcatenationEdge> findAll() throws DAOException;

	/**
	 * Deletes an {@link ConcatenationEdge} from the database
	 * @param edge The instace to be deleted
	 * @throws DAOException
	 */
	public void delete(final ConcatenationEdge edge) throws DAOException;

	/**
	 * Update the {@link ConcatenationEdge} in the database
	 * @param edge The instace to be updated
	 * @throws DAOException
	 */
	public void update(final ConcatenationEdge edge) throws DAOException;
	
	/**
	 * Find the children of a {@link ConcatenationEdge} by the concatenation
	 * @param con The parent concatenation
	 * @return The child edges
	 * @throws DAOException
	 */
	 List<ConcatenationEdge> findChildren(final Concatenation con) throws DAOException;
	
	
	/**
	 * Gets a {@link List} of {@link ConcatenationEdge} objects.
	 * @param queues The queues to search in
	 * @param statuses The statuses to match
	 * @return The matching edges
	 * @throws DAOException
	 */
	List<ConcatenationEdge> findByQueues(QueueInfo[] queues, OBStatus.Status[] statuses) throws DAOException;
	
}
