/*
 * Stores time links under two Hibernate entity names: one for node ids the caller assigns and one
 * for the rest. It reads a link's blocks through named queries keyed by the link's node id, and
 * each method rethrows Hibernate's DataAccessException as DAOException.
 */
package org.renvivel.ohs.dal.phase2.dao;

import java.util.List;

import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase2.TimeLink;
import org.renvivel.ohs.domain.phase2.TimeLinkEdge;
import org.springframework.dao.DataAccessException;

public class TimeLinkDAOImpl extends HibernateDAO<TimeLink> implements TimeLinkDAO {

	public void saveWithAssignedId(TimeLink timeLink) throws DAOException {
		// The TimeLinkAssigned entity name selects the mapping that keeps the node id already set
		// on the link.
		super.save("TimeLinkAssigned", timeLink);
	}

	public void save(TimeLink timeLink) throws DAOException {
		super.save("TimeLink", timeLink);
	}

	public void saveOrUpdate(TimeLink timeLink) throws DAOException {
		super.saveOrUpdate("TimeLink", timeLink);
	}

	public void delete(TimeLink timeLink) throws DAOException {
		super.delete("TimeLink", timeLink);
	}

	public TimeLink findById(Integer id) throws DAOException {
		try {
			List<?> l = getHibernateTemplate().findByNamedQuery("findTimeLink", id);
			// Zero rows and more than one row both give null, so a duplicated id reads as absent.
			return l.size() == 1 ? (TimeLink) l.get(0) : null;
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
	}

	public void deleteTimeIntervals(TimeLink timeLink) throws DAOException {
		try {
			// Runs one bulk HQL delete per block id that findTimeLinkTimeIntervals returns; a link
			// with no such blocks deletes nothing.
			for (Integer obId : findTimeLinkTimeIntervals(timeLink)) {
				getHibernateTemplate().bulkUpdate("delete from TimeInterval ti where ti.obsBlock.obId = ?", obId);
			}
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
	}

	@SuppressWarnings("unchecked")
	public List<Integer> findTimeLinkTimeIntervals(TimeLink timeLink) throws DAOException {
		try {
			return getHibernateTemplate().findByNamedQuery("findTimeLinkTimeIntervals", timeLink.getNodeId());
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
	}

	/**
	 * A block's latest time after the previous one before its earliest, or its absolute end before
	 * its start, can't be met.
	 */
	public boolean hasInvalidTimeConstraints(TimeLink timeLink) throws DAOException {
		try {
			for (Object row : getHibernateTemplate().findByNamedQuery("findTimeLinkChildren", timeLink.getNodeId())) {
				// Each row of findTimeLinkChildren is an Object array whose first element is the
				// edge.
				TimeLinkEdge edge = (TimeLinkEdge) ((Object[]) row)[0];
				// The first edge that fails either test decides the answer. For example,
				// latestAfterPrevious 10 with earliestAfterPrevious 20 returns true, and a link
				// with no edges returns false.
				if (edge.getLatestAfterPrevious() < edge.getEarliestAfterPrevious()
						|| edge.getAbsLatest() < edge.getAbsEarliest()) {
					return true;
				}
			}
			return false;
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
	}
}
