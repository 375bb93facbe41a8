/*
 * Reads concatenation edges through named Hibernate queries, turning Spring's DataAccessException
 * into DAOException in the three simple finders. Those finders take their query names from fields
 * filled through setters, so each one works only after its name has been set. findByQueues instead
 * uses two fixed query names. It first loads the concatenations held in the given queues, then
 * fetches their edges in id batches and keeps the first element of each returned row.
 */
package org.renvivel.ohs.dal.phase2.dao;

import java.util.ArrayList;
import java.util.List;

import org.renvivel.ohs.core.gui.utilities.QueueInfo;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase2.Concatenation;
import org.renvivel.ohs.domain.phase2.ConcatenationEdge;
import org.springframework.dao.DataAccessException;

public class ConcatenationEdgeDAOImpl extends HibernateDAO<ConcatenationEdge> implements ConcatenationEdgeDAO {
	/**
	 * Caps how many node ids are bound into one findConcEdgeListByConcList call; a longer
	 * concatenation list is split over several queries.
	 */
	private static final int MAX_CONCATENATIONS = 300;

	// Named queries
	private String findAllConcatenationEdgesQuery;

	private String findConcatenationEdgeQuery;

	private String findConcatenationChildrenQuery;

	public List<ConcatenationEdge> findAll() throws DAOException {

		try {
			List<ConcatenationEdge> l = getHibernateTemplate().findByNamedQuery(findAllConcatenationEdgesQuery);
			return l;
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
	}

	public ConcatenationEdge findById(Integer concatenationEdgeId) throws DAOException {
		// Stays null unless the query returns exactly one row, so a missing id and a duplicated id
		// both give null.
		ConcatenationEdge g = null;

		Object[] params = new Object[1];
		params[0] = concatenationEdgeId;

		try {
			List<ConcatenationEdge> l = getHibernateTemplate().findByNamedQuery(findConcatenationEdgeQuery, params);
			if (l != null && l.size() == 1) {
				g = l.get(0);
			}
			return g;
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
	}

	public List<ConcatenationEdge> findChildren(Concatenation c) throws DAOException {

		Object[] params = new Object[1];
		// The parent's node id is the only positional parameter; c must not be null, since its id
		// is read before the query runs.
		params[0] = c.getNodeId();

		try {
			List<ConcatenationEdge> l = getHibernateTemplate().findByNamedQuery(findConcatenationChildrenQuery, params);
			return l;
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
	}

	public String getFindAllConcatenationEdgesQuery() {
		return findAllConcatenationEdgesQuery;
	}

	public void setFindAllConcatenationEdgesQuery(String findAllConcatenationEdgesQuery) {
		this.findAllConcatenationEdgesQuery = findAllConcatenationEdgesQuery;
	}

	public String getFindConcatenationChildrenQuery() {
		return findConcatenationChildrenQuery;
	}

	public void setFindConcatenationChildrenQuery(String findChildrenQuery) {
		this.findConcatenationChildrenQuery = findChildrenQuery;
	}

	public String getFindConcatenationEdgeQuery() {
		return findConcatenationEdgeQuery;
	}

	public void setFindConcatenationEdgeQuery(String findConcatenationEdgeQuery) {
		this.findConcatenationEdgeQuery = findConcatenationEdgeQuery;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.renvivel.ohs.dal.phase2.dao.ConcatenationEdgeDAO#findByQueues(org.renvivel.ohs
	 * .core.gui.utilities.QueueInfo[], org.renvivel.ohs.core.utilities.OBStatus.Status[])
	 */
	public List<ConcatenationEdge> findByQueues(QueueInfo[] queues, OBStatus.Status[] statusList) throws DAOException {

		String[] paramNames = new String[1];
		paramNames[0] = "queues";

		Object[] paramValues = new Object[1];

		ArrayList<Integer> queueIds = new ArrayList<Integer>();

		// Queue ids are gathered into a list bound to the named parameter queues; a null queues
		// array throws NullPointerException in this loop.
		for (QueueInfo queue : queues) {
			queueIds.add(queue.getQueueId());
		}
		paramValues[0] = queueIds;

		List<ConcatenationEdge> cEdgeList = new ArrayList<ConcatenationEdge>();

		List<?> tlArrays = null;
		List<Concatenation> cList = new ArrayList<Concatenation>();

		// Neither this query nor the batched one below is inside a try block, so a
		// DataAccessException from either reaches the caller unwrapped.
		tlArrays = getHibernateTemplate().findByNamedQueryAndNamedParam("findConcatenationListByQueues", paramNames,
				paramValues);

		// With no concatenations the batching is skipped and an empty list is returned; without
		// this check the loop would still run once and query with an empty id array.
		if (tlArrays.size() > 0) {
			for (Object parentArray : tlArrays) {
				cList.add((Concatenation) parentArray);
			}

			paramNames = new String[1];
			paramNames[0] = "concatenationList";
			paramValues = new Object[1];
			int cursorStart = 0;
			int cursorEnd = 0;
			boolean keepLoop = true;

			cursorStart = 0;

			// query the edges in batches of at most MAX_CONCATENATIONS ids
			while (keepLoop) {
				// Example with 650 concatenations: the windows are 0 to 300, 300 to 600 and 600 to
				// 650, and the last pass clamps cursorEnd to the size and clears keepLoop. Exactly
				// 300 gives one pass, because cursorEnd equals the size.
				cursorStart = cursorEnd;

				cursorEnd = cursorStart + MAX_CONCATENATIONS;

				if (cursorEnd >= cList.size()) {
					cursorEnd = cList.size();
					keepLoop = false;
				}

				// The array is as long as the current window, and ids are written at i -
				// cursorStart so that each batch starts at index zero.
				Integer tlIdArray[] = new Integer[cursorEnd - cursorStart];

				for (int i = cursorStart; i < cursorEnd; i++) {
					tlIdArray[i - cursorStart] = cList.get(i).getNodeId();
				}

				paramValues[0] = tlIdArray;

				List<?> tlEdgeArrays = getHibernateTemplate().findByNamedQueryAndNamedParam(
						"findConcEdgeListByConcList", paramNames, paramValues);

				for (Object parentArray : tlEdgeArrays) {
					// Each row of this query is an Object array whose first element is the edge;
					// the other columns are dropped, and no duplicate removal is done here.
					Object[] arrayObj = (Object[]) parentArray;
					ConcatenationEdge cEdge = (ConcatenationEdge) arrayObj[0];
					cEdgeList.add(cEdge);
				}
			}
		}
		return cEdgeList;
	}

}
