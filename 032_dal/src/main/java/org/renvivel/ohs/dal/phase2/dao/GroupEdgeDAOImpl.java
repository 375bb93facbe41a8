/*
 * Reads group edges through named Hibernate queries with named parameters. The simple finders take
 * their query names from setters and wrap DataAccessException in DAOException. findByQueues works
 * in three steps. It loads the groups in the given queues through findGroupListByQueues, then
 * fetches their edges in id batches through findGroupEdgeListByGroupList, and finally removes
 * duplicate edges with a TreeSet.
 */
package org.renvivel.ohs.dal.phase2.dao;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.renvivel.ohs.core.gui.utilities.QueueInfo;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase2.Group;
import org.renvivel.ohs.domain.phase2.GroupEdge;
import org.springframework.dao.DataAccessException;

public class GroupEdgeDAOImpl extends HibernateDAO<GroupEdge> implements GroupEdgeDAO {
	/**
	 * Sets the batch size for the group id array bound to groupList; for example, 700 groups take
	 * three queries of 300, 300 and 100 ids.
	 */
	private static final int MAX_CONCATENATIONS = 300;

	// Named queries
	private String findAllGroupEdgesQuery;

	private String findGroupEdgeQuery;

	private String findGroupChildrenQuery;

	public List<GroupEdge> findAll() throws DAOException {
		try {
			List<GroupEdge> l = (List<GroupEdge>) getHibernateTemplate().findByNamedQuery(findAllGroupEdgesQuery);
			return l;
		} catch (
			DataAccessException e) {
			throw new DAOException(e);
		}
	}

	public GroupEdge findById(Integer groupEdgeId) throws DAOException {
		// The named query must declare groupEdgeId; null is returned unless exactly one row
		// matches.
		GroupEdge g = null;

		String []paramNames = new String[1];
		paramNames[0] = "groupEdgeId";
		
		Object[] paramValues = new Object[1];
		paramValues[0] = groupEdgeId;

		try {
			List<GroupEdge> l = (List<GroupEdge>) getHibernateTemplate().findByNamedQueryAndNamedParam(findGroupEdgeQuery, paramNames, paramValues);
			if (l != null && l.size() == 1) {
				g = l.get(0);
			}
			return g;
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
	}

	public List<GroupEdge> findChildren(Group g) throws DAOException {

		String []paramNames = new String[1];
		paramNames[0] = "nodeId";
		
		Object[] paramValues = new Object[1];
		// g must not be null; its node id binds to the nodeId parameter of the children query.
		paramValues[0] = g.getNodeId();

		try {
			List<GroupEdge> l = (List<GroupEdge>) getHibernateTemplate().findByNamedQueryAndNamedParam(findGroupChildrenQuery, paramNames, paramValues);
			return l;
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
	}

	public String getFindAllGroupEdgesQuery() {
		return findAllGroupEdgesQuery;
	}

	public void setFindAllGroupEdgesQuery(String findAllGroupEdgesQuery) {
		this.findAllGroupEdgesQuery = findAllGroupEdgesQuery;
	}

	public String getFindGroupChildrenQuery() {
		return findGroupChildrenQuery;
	}

	public void setFindGroupChildrenQuery(String findGroupChildrenQuery) {
		this.findGroupChildrenQuery = findGroupChildrenQuery;
	}

	public String getFindGroupEdgeQuery() {
		return findGroupEdgeQuery;
	}

	public void setFindGroupEdgeQuery(String findGroupEdgeQuery) {
		this.findGroupEdgeQuery = findGroupEdgeQuery;
	}

	/*
	 * (non-Javadoc)
	 * @see org.renvivel.ohs.dal.phase2.dao.GroupEdgeDAO#findByQueues(org.renvivel.ohs.core.gui.utilities.QueueInfo[], org.renvivel.ohs.core.utilities.OBStatus.Status[])
	 */
	public List<GroupEdge> findByQueues(QueueInfo[] queues, OBStatus.Status[] statusList) throws DAOException {

		// find the group edges for the queues
		
		String []paramNames = new String[1];
		// Queue ids are bound as one list to the named parameter queues; a null queues array
		// throws NullPointerException in the loop below.
		paramNames[0] = "queues";
		
		Object[] paramValues = new Object[1];
		
		List<Integer> queueIds = new ArrayList<Integer>();
		for (QueueInfo queue : queues) {
			queueIds.add(queue.getQueueId());
		}
		paramValues[0] = queueIds;

		List<GroupEdge> groupEdgeList = new ArrayList<GroupEdge>();

		List<?> tlArrays = null;
		List<Group> groupList = new ArrayList<Group>();

// DataAccessException from this query and the batched one is not wrapped, so it reaches the caller
// as is.
tlArrays = getHibernateTemplate().findByNamedQueryAndNamedParam("findGroupListByQueues", paramNames, paramValues);
		
		// An empty group list returns before batching, because the loop would otherwise query once
		// with an empty array.
		if (tlArrays.size() > 0) {
			for(Object parentArray: tlArrays) {
				groupList.add((Group) parentArray);
			}
		} else {
			// bail out
			return groupEdgeList;
		}
		
		
		// The same one-slot name and value arrays are reused by every batch, and only the value is
		// replaced on each pass.
		paramNames = new String[1];
		paramNames[0] = "groupList";
		
		paramValues = new Object[1];
		
		int cursorStart = 0;
		int cursorEnd = 0;
		boolean keepLoop = true;
		
		cursorStart = 0;
		
		// query the edges in batches of at most MAX_CONCATENATIONS ids
		while (keepLoop) {
			cursorStart = cursorEnd;
			
			cursorEnd = cursorStart + MAX_CONCATENATIONS; 
			
			// The last window is clamped to the list size and ends the loop, so a list of exactly
			// 300 groups runs a single query.
			if (cursorEnd >= groupList.size()) {
				cursorEnd = groupList.size();
				keepLoop = false;
			}
			
			Integer []tlIdArray = new Integer[cursorEnd - cursorStart];
			
			for (int i = cursorStart; i < cursorEnd; i++) {
				// The index is offset by cursorStart, so each batch array starts at index zero.
				tlIdArray[i - cursorStart] = groupList.get(i).getNodeId();
			}
			
			paramValues[0] = tlIdArray;
			
			List<?> groupEdgeArrays = getHibernateTemplate().findByNamedQueryAndNamedParam("findGroupEdgeListByGroupList", paramNames, paramValues);
			
			for(Object parentArray: groupEdgeArrays) {
				// Each row is an array whose first element is the edge; the rest of the row is
				// ignored.
				Object []arrayObj = (Object[]) parentArray;
				groupEdgeList.add((GroupEdge) arrayObj[0]);
			}
			
			
		}
		
		// now make the groupEdgeList unique
		Set<GroupEdge> uGroupEdgeSet = new TreeSet<GroupEdge>(groupEdgeList);
		
		// This copies the TreeSet built above, which keeps one edge per group of edges that
		// compare equal under GroupEdge's natural ordering. The result is therefore sorted by that
		// ordering. GroupEdge must be Comparable, or building the set throws ClassCastException.
		ArrayList<GroupEdge> uniqueGEdgeList = new ArrayList<GroupEdge>(uGroupEdgeSet);
		
		
		return uniqueGEdgeList;
	}

}
