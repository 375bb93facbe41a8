/*
 * Declares the operations on concatenations and their edges: creating, finding, saving and
 * deleting a concatenation; adding, removing and listing its child edges; and loading edges by
 * queue and status. Every method except create reports persistence failures as ServiceException.
 */
package org.renvivel.ohs.dal.phase2.service;

import java.util.List;

import org.renvivel.ohs.core.gui.utilities.QueueInfo;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase2.Concatenation;
import org.renvivel.ohs.domain.phase2.ConcatenationEdge;
import org.renvivel.ohs.domain.phase2.SchedNode;

interface ConcatenationService {

	List<ConcatenationEdge> findChildren(Concatenation conc)
			throws ServiceException;

	void saveOrUpdate(Concatenation conc) throws ServiceException;

	Concatenation findConcatenation(Integer concatenationContId)
			throws ServiceException;

	void removeNodeFromConcatenation(SchedNode conSchedNode,
			Concatenation concatenationCont) throws ServiceException;

	void deleteConcatenation(Concatenation concatenationCont)
			throws ServiceException;

	/**
	 * pos is the zero-based place of the child among the concatenation's children.
	 */
	ConcatenationEdge addChild(Concatenation concatenationCont,
			SchedNode conSchedNode, int pos) throws ServiceException;

	void saveOrUpdate(ConcatenationEdge concatenationEdge)
			throws ServiceException;

	void delete(ConcatenationEdge concatenationEdge) throws ServiceException;

	/**
	 * Declares no checked exception; the implementation here only builds the object and does not
	 * save it.
	 */
	Concatenation create(Integer runId);

	List<ConcatenationEdge> loadConcatenations(QueueInfo[] queueNames,
			OBStatus.Status[] statusList) throws ServiceException;

	void save(Concatenation conc) throws ServiceException;

	void saveWithAssignedId(Concatenation conc) throws ServiceException;

}
