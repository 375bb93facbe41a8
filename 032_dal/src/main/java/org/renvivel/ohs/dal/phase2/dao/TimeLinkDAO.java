/*
 * Contract for storing and reading time links, and for handling the time intervals and time
 * constraints of the observation blocks they hold.
 */
package org.renvivel.ohs.dal.phase2.dao;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase2.TimeLink;

/**
 * This interface defines all database access methods related to the {@link TimeLink} containers.
 */
public interface TimeLinkDAO {

	/**
	 * Saves a time link whose node id the caller already gave.
	 */
	public void saveWithAssignedId(TimeLink timeLink) throws DAOException;

	/**
	 * Unlike saveWithAssignedId, TimeLinkDAOImpl stores this under the TimeLink entity name rather
	 * than TimeLinkAssigned.
	 */
	public void save(TimeLink timeLink) throws DAOException;

	/**
	 * Inserts or updates under the same TimeLink entity name as save.
	 */
	public void saveOrUpdate(TimeLink timeLink) throws DAOException;

	public void delete(TimeLink timeLink) throws DAOException;

	/**
	 * The time link with this node id, null if there is none.
	 */
	public TimeLink findById(Integer id) throws DAOException;

	/**
	 * Deletes the time intervals of the observation blocks of the time link.
	 */
	public void deleteTimeIntervals(TimeLink timeLink) throws DAOException;

	/**
	 * The ids of the observation blocks of the time link that have time intervals.
	 */
	public List<Integer> findTimeLinkTimeIntervals(TimeLink timeLink) throws DAOException;

	/**
	 * True when the time constraints of the time link's blocks do not fit together.
	 */
	public boolean hasInvalidTimeConstraints(TimeLink timeLink) throws DAOException;
}
