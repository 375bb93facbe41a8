/*
 * Implements TimeLinkService by handing each call to one of two DAOs: TimeLinkDAO for the time
 * links themselves and TimeLinkEdgeDAO for the edges that link a time link to its child nodes.
 * Each DAOException is turned into a ServiceException, and most methods log it first. Both DAOs
 * are set through setters and must be in place before any data call. deleteTimeIntervals is the
 * one method that uses both: it clears intervals through the link DAO, then reloads the children
 * through findChildren and resets the first edge.
 */
package org.renvivel.ohs.dal.phase2.service;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.utilities.QueueInfo;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase2.dao.TimeLinkDAO;
import org.renvivel.ohs.dal.phase2.dao.TimeLinkEdgeDAO;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.domain.phase2.TimeLink;
import org.renvivel.ohs.domain.phase2.TimeLinkEdge;

public class TimeLinkServiceImpl implements TimeLinkService {

	/**
	 * One logger shared by all instances; it records DAO failures before they are rethrown.
	 */
	private static Logger LOG = Logger.getLogger(TimeLinkServiceImpl.class);
	
	private TimeLinkDAO timeLinkDAO;
	private TimeLinkEdgeDAO timeLinkEdgeDAO;

	@Override
	public void saveWithAssignedId(TimeLink timeLink) 
			throws ServiceException {
		try {
			timeLinkDAO.saveWithAssignedId(timeLink);
		} catch (DAOException e) {
			LOG.error(e);
			throw new ServiceException(e);
		}
	}
	
	@Override
	public TimeLinkEdge addChild(TimeLink t, SchedNode child, int index)
			throws ServiceException {
		TimeLinkEdge edge = null;
		// Only ObsBlockNode children are accepted; any other SchedNode type fails with a
		// ServiceException naming its class, and no edge is stored.
		if (child instanceof ObsBlockNode) {
			edge = addNodeToTimeLink(child, t, index);
		} else {
			throw new ServiceException(new Exception("Container not supported: " + child.getClass()));
		}
		return edge;
	}

	@Override
	public void delete(TimeLink timeLink) 
			throws ServiceException {
		try {
			timeLinkDAO.delete(timeLink);
		} catch (DAOException e) {
			LOG.error(e);
			throw new ServiceException(e);
		}
	}

	@SuppressWarnings("all")
	@Override
	public List<TimeLinkEdge> findChildren(Integer timeLinkNodeId) 
			throws ServiceException {
		try {
			// The DAO returns rows as Object arrays, and only the first column, the edge, is kept.
			// An empty result gives an empty list, not null.
			List res = timeLinkEdgeDAO.findChildren(timeLinkNodeId);
			List<TimeLinkEdge> edges = new ArrayList<TimeLinkEdge>();
			for (Object listObj : res) {
				Object[] obj = (Object[])listObj;
				edges.add((TimeLinkEdge) obj[0]);
			}
			return edges ;
		} catch (DAOException e) {
			LOG.error(e);
			throw new ServiceException(e);
		}
	}

	@Override
	public void saveOrUpdate(TimeLink timeLink)
			throws ServiceException {
		try {
			this.timeLinkDAO.saveOrUpdate(timeLink);
		} catch (DAOException e) {
			LOG.error(e);
			throw new ServiceException(e);
		}		
	}

	@Override
	public void save(TimeLink timeLink)
			throws ServiceException {
		try {
			this.timeLinkDAO.save(timeLink);
		} catch (DAOException e) {
			LOG.error(e);
			throw new ServiceException(e);
		}		
	}
	
	private TimeLinkEdge addNodeToTimeLink(SchedNode nodeObj, TimeLink timeLink, int index) 
			throws ServiceException {
		// The four 0L values are the same time fields that deleteTimeIntervals resets, so a new
		// child starts with no time window; index is stored as its position among the children.
		TimeLinkEdge edge = new TimeLinkEdge(nodeObj, timeLink, 0L, 0L , 0L, 0L, index);
		try {
			timeLinkEdgeDAO.saveOrUpdate(edge);
		} catch (DAOException e) {
			// Wrapped without logging, unlike the other DAO calls in this class.
			throw new ServiceException(e);
		}
		return edge;
	}
	
	private void deleteEdge(TimeLinkEdge edge) 
			throws ServiceException {
		try {
			timeLinkEdgeDAO.delete(edge);
		} catch (DAOException e) {
			LOG.error(e);
			throw new ServiceException(e);
		}
	}
		
	@Override
	public void saveOrUpdate(TimeLinkEdge edge) 
			throws ServiceException {
		try {
			timeLinkEdgeDAO.saveOrUpdate(edge);
		} catch (DAOException e) {
			LOG.error(e);
			throw new ServiceException(e);
		}
	}

	@Override
	public void delete(TimeLinkEdge edge) 
			throws ServiceException {
		deleteEdge(edge);
	}
	
	@Override
	public TimeLink create(Integer runId) {
		// Builds an unsaved TimeLink with a default name and the default user priority; it is
		// stored only when save, saveOrUpdate or saveWithAssignedId is called.
		TimeLink newTimeLink = new TimeLink(runId, "New TimeLink", SchedNode.USER_PRIORITY_DEF);
		return newTimeLink;
	}
	
	@Override
	public TimeLink findById(Integer id)
			throws ServiceException {
		try {
			TimeLink timeLink = timeLinkDAO.findById(id);
			return timeLink;
		} catch (DAOException e) {
			LOG.error(e);
			throw new ServiceException(e);
		}
	}

	public TimeLinkDAO getTimeLinkDAO() {
		return timeLinkDAO;
	}

	public void setTimeLinkDAO(TimeLinkDAO timeLinkDAO) {
		this.timeLinkDAO = timeLinkDAO;
	}

	public TimeLinkEdgeDAO getTimeLinkEdgeDAO() {
		return timeLinkEdgeDAO;
	}

	public void setTimeLinkEdgeDAO(TimeLinkEdgeDAO timeLinkEdgeDAO) {
		this.timeLinkEdgeDAO = timeLinkEdgeDAO;
	}

	@Override
	public List<TimeLinkEdge> loadTimeLinks(QueueInfo[] queues, OBStatus.Status[] statusList) throws ServiceException {
		// The empty list is always replaced by the DAO result or left behind by an exception, so
		// the caller never receives it.
		List<TimeLinkEdge> tl =new ArrayList<TimeLinkEdge>();
		try {
			tl = timeLinkEdgeDAO.findByQueues(queues, statusList);
			return tl;
		} catch (DAOException e) {
			LOG.error(e);
			throw new ServiceException(e);
		}
	}
	
	@Override
	public List<TimeLinkEdge> loadTimeLinksByTelescope(String telescope, OBStatus.Status[] statusList) throws ServiceException {
		List<TimeLinkEdge> tl =new ArrayList<TimeLinkEdge>();
		try {
			tl = timeLinkEdgeDAO.findByTelescope(telescope, statusList);
			return tl;
		} catch (DAOException e) {
			LOG.error(e);
			throw new ServiceException(e);
		}
	}

	@Override
	public void updateTimeLink(TimeLinkEdge edge, Boolean isFirstTimeLink)
			throws ServiceException {
		try {
			// isFirstTimeLink is passed through as is; what it changes is decided by the DAO.
			this.timeLinkEdgeDAO.updateTimeLink(edge, isFirstTimeLink);
		} catch (DAOException e) {
			LOG.error(e);
			throw new ServiceException(e);
		}		
	}

	@Override
	public void deleteTimeIntervals(TimeLink timeLink) throws ServiceException {
		try {
			this.timeLinkDAO.deleteTimeIntervals(timeLink);
			// reset first observation
			List<TimeLinkEdge> edges = findChildren(timeLink.getNodeId());
			if (edges.size() > 0) {
				// Only the first child in findChildren order is reset: its relative and absolute
				// earliest and latest times all go to 0. The other edges keep their values, and
				// with no children nothing more is written.
				TimeLinkEdge edge = edges.get(0);
				edge.setEarliestAfterPrevious(0L);
				edge.setLatestAfterPrevious(0L);
				edge.setAbsEarliest(0L);
				edge.setAbsLatest(0L);
				this.saveOrUpdate(edge);
			}
		} catch (DAOException e) {
			LOG.error(e);
			throw new ServiceException(e);
		}				
	}

	@Override
	public List<Integer> findTimeLinkTimeIntervals(TimeLink timeLink)
			throws ServiceException {
		try {
			return this.timeLinkDAO.findTimeLinkTimeIntervals(timeLink);
		} catch (DAOException e) {
			LOG.error(e);
			throw new ServiceException(e);
		}
	}

	@Override
	public boolean hasInvalidTimeConstraints(TimeLink timeLink) throws ServiceException {
		try {
			return this.timeLinkDAO.hasInvalidTimeConstraints(timeLink);
		} catch (DAOException e) {
			LOG.error(e);
			throw new ServiceException(e);
		}
	}


	@Override
	public List<TimeLinkEdge> loadTimeLinksByInstrument(List<String> instrumentList, OBStatus.Status[] statusList) throws ServiceException {
		List<TimeLinkEdge> tl =new ArrayList<TimeLinkEdge>();
		try {
			tl = timeLinkEdgeDAO.findByInstrument(instrumentList, statusList);
			return tl;
		} catch (DAOException e) {
			LOG.error(e);
			throw new ServiceException(e);
		}
	}

}
