/*
 * Implements the concatenation service on top of two DAOs, one for concatenations and one for
 * their edges; both must be injected through the setters before any call. Each persisting method
 * forwards to the matching DAO call, and a DAOException is logged and wrapped in a
 * ServiceException. An edge links an obs block node to a concatenation at a zero-based position.
 * Adding a child creates and saves such an edge. Removing one lists the edges through findChildren
 * and deletes the first whose node id matches.
 */
package org.renvivel.ohs.dal.phase2.service;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.utilities.QueueInfo;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.exceptions.ValidationException;
import org.renvivel.ohs.dal.phase2.dao.ConcatenationDAO;
import org.renvivel.ohs.dal.phase2.dao.ConcatenationEdgeDAO;
import org.renvivel.ohs.domain.phase2.Concatenation;
import org.renvivel.ohs.domain.phase2.ConcatenationEdge;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.domain.phase2.SchedNode;

class ConcatenationServiceImpl implements ConcatenationService{
 private static Logger LOG=Logger.getLogger(ConcatenationServiceImpl.class);
	
 /**
  * Set through setConcatenationDAO; used for saving, finding and deleting whole concatenations.
  */
 private ConcatenationDAO concatenationDAO;
 private ConcatenationEdgeDAO concatenationEdgeDAO;
 
 @Override
 public ConcatenationEdge addChild(Concatenation conc, SchedNode child, int index)
		 throws ServiceException{
	 // Only obs block nodes may be children; any other node type is refused with a
	 // ServiceException naming its class.
	 if(child instanceof ObsBlockNode){
		ConcatenationEdge edge=addNodeToConcatenation(child , conc, index);
		return edge;
	 }else{
		 throw new ServiceException(new Exception("Container not supported: "+child.getClass()));
	 }
 }
 
 /**Adds a SchedNode (OB) to the concatenation object. 
  * @param nodeObj {@link SchedNode} The OB to add to the concatenation object.
  * @param concatenation {@link Concatenation} the parent concatenation object
  * @param index the order in the list of children - zero-based
  * @throws ServiceException wrapper for any persistence exceptions are thrown as a service exception
  * @return {@link ConcatenationEdge} the edge object linking the parent item to its new child.
  */
	private ConcatenationEdge addNodeToConcatenation(SchedNode nodeObj,Concatenation concatenation, int index) throws ServiceException {
		// The edge handed to saveOrUpdate is the same object returned to the caller.
		ConcatenationEdge edge=new ConcatenationEdge(nodeObj, concatenation, index);
		try {
			concatenationEdgeDAO.saveOrUpdate(edge);
		} catch (DAOException e) {
			LOG.error(e);
			throw new ServiceException(e);
		}
		return edge;
	}
	


	@Override
	public void deleteConcatenation(Concatenation concatenation) throws ServiceException {
		try {
			concatenationDAO.delete(concatenation);
		} catch (ValidationException e) {
			throw new ServiceException(e);
		} catch (DAOException e) {
			LOG.error(e);
			throw new ServiceException(e);
		}
	}

	private void deleteEdge(ConcatenationEdge edge) throws ServiceException {
		try {
			concatenationEdgeDAO.delete(edge);
		} catch (DAOException e) {
			LOG.error(e);
			throw new ServiceException(e);
		}
	}
	
	/**returns a list of {@link ConcatenationEdge} objects whose parents are the passed in Concatenation object. 
	 * @param concatenation {@link Concatenation}
	 * @throws ServiceException wrapper for persistence related exceptions.
	 * @return List<{@link ConcatenationEdge}>
	 */
@Override
	public List<ConcatenationEdge> findChildren(Concatenation concatenation) throws ServiceException {
	    List<?> res;
		try {
			// The DAO returns an untyped list of rows rather than edges, hence the unpacking
			// below.
			res = concatenationEdgeDAO.findChildren(concatenation);
		    List<ConcatenationEdge> edges=new ArrayList<ConcatenationEdge>();
		    // each result row carries the edge as its first element
		    for(Object objectArray: res){
		    	Object[] obj=(Object[])objectArray;
		    	edges.add((ConcatenationEdge)obj[0]);
		    }
		    return edges;
		} catch (DAOException e) {
			LOG.error(e);
			throw new ServiceException(e);
		}
	
	}


	@Override
	public Concatenation findConcatenation(Integer concatenationId) throws ServiceException {
		try {
			return concatenationDAO.findById(concatenationId);
		} catch (DAOException e) {
			LOG.error(e);
			throw new ServiceException(e);
		}
	}

	@Override
	public void removeNodeFromConcatenation(SchedNode node, Concatenation concatenation) throws ServiceException {
		try {
		// A ServiceException from findChildren propagates directly; only a DAOException from the
		// delete is caught here.
		List<ConcatenationEdge> children = findChildren(concatenation);
		for(ConcatenationEdge element:children){
			// Node ids are compared with equals, so equal Integer values match even when they are
			// different objects; the loop stops after the first match, so at most one edge is
			// removed per call.
			if(element.getSchedNode().getNodeId().equals(node.getNodeId())){
				concatenationEdgeDAO.delete(element);
				break;
			}
		}
		} catch (DAOException e) {
			LOG.error(e);
		    throw new ServiceException(e);
		}
	}
	
	@Override
	public void saveOrUpdate(Concatenation concatenation) throws ServiceException {
		try {
			concatenationDAO.saveOrUpdate(concatenation);
		} catch (DAOException e) {
			LOG.error(e);
			throw new ServiceException(e);
		}
	}
	
	@Override
	public void saveWithAssignedId(Concatenation conc) throws ServiceException {
		try {
			concatenationDAO.saveWithAssignedId(conc);
		} catch (DAOException e) {
			LOG.error(e);
			throw new ServiceException(e);
		}
	}
	
	@Override
	public void save(Concatenation concatenation) throws ServiceException {
		try {
			concatenationDAO.save(concatenation);
		} catch (DAOException e) {
			LOG.error(e);
			throw new ServiceException(e);
		}
	}

	@Override
	public void saveOrUpdate(ConcatenationEdge edge) throws ServiceException {
		try {
			concatenationEdgeDAO.saveOrUpdate(edge);
		} catch (DAOException e) {
			LOG.error(e);
			throw new ServiceException(e);
		}
	}
	
	@Override
	public Concatenation create(Integer runId) {
		// Builds an unsaved concatenation with a default name and the default user priority;
		// persisting it takes a separate save call.
		Concatenation newConc=new Concatenation(runId,"New Concatenation", SchedNode.USER_PRIORITY_DEF);
		return newConc;
	}

	@Override
	public void delete(ConcatenationEdge edge) throws ServiceException {
		// Delegates to deleteEdge, which does the logging and wrapping.
		deleteEdge(edge);
		
	}

	
	public ConcatenationDAO getConcatenationDAO() {
		return concatenationDAO;
	}

	public void setConcatenationDAO(ConcatenationDAO concatenationDAO) {
		this.concatenationDAO = concatenationDAO;
	}

	public ConcatenationEdgeDAO getConcatenationEdgeDAO() {
		return concatenationEdgeDAO;
	}

	public void setConcatenationEdgeDAO(ConcatenationEdgeDAO concatenationEdgeDAO) {
		this.concatenationEdgeDAO = concatenationEdgeDAO;
	}
	
	@Override
	public List<ConcatenationEdge> loadConcatenations(QueueInfo[] queueNames, OBStatus.Status[] statusList) throws ServiceException{
		// This empty list is replaced by the DAO result, or the method throws instead.
		List<ConcatenationEdge> cl= new ArrayList<ConcatenationEdge>();
		try {
			cl = concatenationEdgeDAO.findByQueues(queueNames,statusList);
		} catch (DAOException e) {
			LOG.error(e);
			throw new ServiceException(e);
		}
		return cl;
	}
	
}
