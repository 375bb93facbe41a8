/*
 * Declares the reads and writes on group edges, including the edges below one group and the edges
 * linked to the groups held in a set of queues.
 */
package org.renvivel.ohs.dal.phase2.dao;

import java.util.List;

import org.renvivel.ohs.core.gui.utilities.QueueInfo;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase2.Group;
import org.renvivel.ohs.domain.phase2.GroupEdge;

public interface GroupEdgeDAO {
	public List<GroupEdge> findAll() throws DAOException;

	public void saveOrUpdate(GroupEdge edge) throws DAOException;

	public GroupEdge findById(Integer groupEdgeId) throws DAOException;

	public void delete(GroupEdge edge) throws DAOException;

	public void update(GroupEdge edge) throws DAOException;

	public List<GroupEdge> findChildren(Group g) throws DAOException;

	/**
	 * The Hibernate implementation returns distinct edges, sorted by GroupEdge's natural ordering
	 * and not in query order.
	 */
	public List<GroupEdge> findByQueues(QueueInfo[] queues, OBStatus.Status[] release) throws DAOException;

}
