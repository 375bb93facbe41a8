/*
 * Reads and writes time link edges through Hibernate. The three selections by queue, telescope and
 * instrument always fail with DAOException. updateTimeLink zeroes the pair of times that does not
 * apply to the edge's position before saving.
 */
package org.renvivel.ohs.dal.phase2.dao;

import java.util.List;

import org.renvivel.ohs.core.gui.utilities.QueueInfo;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase2.TimeLinkEdge;
import org.springframework.dao.DataAccessException;

/**
 * The edges of the time links of a scheduling tree; the queue, telescope and instrument
 * selections belong to the observatory's queues, which this store does not hold.
 */
public class TimeLinkEdgeDAOImpl extends HibernateDAO<TimeLinkEdge> implements TimeLinkEdgeDAO {

	public List<?> findChildren(Integer timeLinkNodeId) throws DAOException {
		try {
			// Same named query as TimeLinkDAOImpl.hasInvalidTimeConstraints, so each element is a
			// row whose first element is the edge.
			return getHibernateTemplate().findByNamedQuery("findTimeLinkChildren", timeLinkNodeId);
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
	}

	public List<TimeLinkEdge> findByQueues(QueueInfo[] queues, OBStatus.Status[] statusList) throws DAOException {
		// The arguments are never read; every call throws.
		throw new DAOException("Time links by queue are not kept in this store");
	}

	public List<TimeLinkEdge> findByTelescope(String telescope, OBStatus.Status[] statusList) throws DAOException {
		throw new DAOException("Time links by telescope are not kept in this store");
	}

	public List<TimeLinkEdge> findByInstrument(List<String> instrumentList, OBStatus.Status[] statusList)
			throws DAOException {
		throw new DAOException("Time links by instrument are not kept in this store");
	}

	/**
	 * The first block of a time link is placed by its absolute times, the others by their times
	 * after the previous one.
	 */
	public void updateTimeLink(TimeLinkEdge edge, Boolean isFirstTimeLink) throws DAOException {
		// A null flag fails when unboxed. A first edge gets relative times of 0 and keeps its
		// absolute window; a later edge gets absolute times of 0.
		if (isFirstTimeLink) {
			edge.setEarliestAfterPrevious(0L);
			edge.setLatestAfterPrevious(0L);
		} else {
			edge.setAbsEarliest(0L);
			edge.setAbsLatest(0L);
		}
		// saveOrUpdate is inherited from HibernateDAO.
		saveOrUpdate(edge);
	}
}
