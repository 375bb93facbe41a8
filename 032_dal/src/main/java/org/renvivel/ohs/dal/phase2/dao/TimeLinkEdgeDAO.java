/*
 * Contract for the edges from a time link to its blocks: saving and deleting them, listing a
 * link's children, selecting edges by queue, telescope or instrument together with block statuses,
 * and storing an edge as the first of its link or a later one.
 */
package org.renvivel.ohs.dal.phase2.dao;

import java.util.List;

import org.renvivel.ohs.core.gui.utilities.QueueInfo;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase2.TimeLinkEdge;

/**
 * This interface defines all database access methods related to the {@link TimeLinkEdge} edges
 * from a time link to the blocks it holds.
 */
public interface TimeLinkEdgeDAO {

	/**
	 * Inserts the edge, or updates it when it is already stored.
	 */
	public void saveOrUpdate(TimeLinkEdge edge) throws DAOException;

	public void delete(TimeLinkEdge edge) throws DAOException;

	/**
	 * The edges held by the time link node, as rows whose first element is the edge.
	 */
	public List<?> findChildren(Integer timeLinkNodeId) throws DAOException;

	/**
	 * The edges of the time links whose blocks are in the given queues and statuses.
	 */
	public List<TimeLinkEdge> findByQueues(QueueInfo[] queues, OBStatus.Status[] statusList) throws DAOException;

	/**
	 * The edges of the time links whose blocks are for the telescope and in the statuses.
	 */
	public List<TimeLinkEdge> findByTelescope(String telescope, OBStatus.Status[] statusList) throws DAOException;

	/**
	 * The edges of the time links whose blocks are for the instruments and in the statuses.
	 */
	public List<TimeLinkEdge> findByInstrument(List<String> instrumentList, OBStatus.Status[] statusList)
			throws DAOException;

	/**
	 * Stores the edge, marked as the first of its time link or not.
	 */
	public void updateTimeLink(TimeLinkEdge edge, Boolean isFirstTimeLink) throws DAOException;
}
