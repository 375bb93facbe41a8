/*
 * Reads folder edges with named Hibernate queries whose names are set through setters, wrapping
 * Spring's DataAccessException in DAOException. findAll and findById use positional parameters.
 * findChildren binds the folder's node id to the named parameter nodeId.
 */
package org.renvivel.ohs.dal.phase2.dao;

import java.util.List;

import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase2.FolderEdge;
import org.renvivel.ohs.domain.phase2.FolderNode;
import org.springframework.dao.DataAccessException;

public class FolderEdgeDAOImpl extends HibernateDAO<FolderEdge> implements FolderEdgeDAO {
	
	// Named queries
	private String findAllFolderEdgesQuery;

	private String findFolderEdgeQuery;

	private String findFolderChildrenQuery;

	public List<FolderEdge> findAll() throws DAOException {
		try {
			List<FolderEdge> l = (List<FolderEdge>) getHibernateTemplate().findByNamedQuery(findAllFolderEdgesQuery);
			return l;
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
	}

	public FolderEdge findById(Integer edgeID) throws DAOException {
		// Stays null unless exactly one row comes back for the id.
		FolderEdge g = null;

		Object[] params = new Object[1];
		params[0] = edgeID;

		try {
			List<FolderEdge> l = (List<FolderEdge>) getHibernateTemplate().findByNamedQuery(findFolderEdgeQuery, params);
			if (l != null && l.size() == 1) {
				g = l.get(0);
			}
			return g;
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
	}

	public List<FolderEdge> findChildren(FolderNode folder) throws DAOException {

		Object[] params = new Object[1];
		params[0] = folder.getNodeId();

		try {
			// The named query must declare a parameter called nodeId. folder must not be null,
			// because its node id is read before the query runs.
			List<FolderEdge> l = (List<FolderEdge>) getHibernateTemplate().findByNamedQueryAndNamedParam(findFolderChildrenQuery, "nodeId", folder.getNodeId());
			return l;
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
	}

	public String getFindAllFolderEdgesQuery() {
		return this.findAllFolderEdgesQuery;
	}

	public void setFindAllFolderEdgesQuery(String findAllFolderEdgesQuery) {
		this.findAllFolderEdgesQuery = findAllFolderEdgesQuery;
	}

	public String getFindFolderChildrenQuery() {
		return this.findFolderChildrenQuery;
	}

	/**
	 * Takes a named-query name, which findChildren passes straight to
	 * findByNamedQueryAndNamedParam.
	 */
	public void setFindFolderChildrenQuery(String findfolderChildrenQuery) {
		this.findFolderChildrenQuery = findfolderChildrenQuery;
	}

	public String getFindFolderEdgeQuery() {
		return this.findFolderEdgeQuery;
	}

	public void setFindFolderEdgeQuery(String findFolderEdgeQuery) {
		this.findFolderEdgeQuery = findFolderEdgeQuery;
	}
}
