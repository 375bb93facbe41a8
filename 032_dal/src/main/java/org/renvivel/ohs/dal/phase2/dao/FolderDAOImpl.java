/*
 * Hibernate-backed store for folder nodes. Writes go to the HibernateDAO base along with an entity
 * name. Reads run named queries whose names are set through setters, and each read finder turns
 * Spring's DataAccessException into DAOException. The single-result finders differ in strictness:
 * findById needs exactly one row, while findRootFolderForObsRun takes the first of any rows.
 */
package org.renvivel.ohs.dal.phase2.dao;

import java.util.List;

import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase2.FolderNode;
import org.springframework.dao.DataAccessException;

/**
 * Title: FolderDAOImpl.java
 * Description: Hibernate implementation of FolderDAO
 */
public class FolderDAOImpl extends HibernateDAO<FolderNode> implements FolderDAO {
	
	// Named queries
	private String findAllFoldersQuery;

	private String findFolderQuery;
	
	private String findAllFoldersRunQuery;

	private String findAllParentFoldersRunQuery;

	private String findRootFolderSchedRepQuery;
	
	private String findRootFolderObsRunQuery;
	
	/**
	 * Uses the same base save as save, but hands it the FolderNodeAssigned entity name rather than
	 * FolderNode.
	 */
	public void saveWithAssignedId(FolderNode folder) throws DAOException {
		super.save("FolderNodeAssigned", folder);
	}
	
	/**
	 * This method and the three writes after it each pass the FolderNode entity name to the
	 * HibernateDAO method of the same name.
	 */
	public void delete(FolderNode t) throws DAOException {
		super.delete("FolderNode", t);
	}
	
	public void save(FolderNode t) throws DAOException {
		super.save("FolderNode", t);
	}
	
	public void saveOrUpdate(FolderNode t) throws DAOException {
		super.saveOrUpdate("FolderNode", t);
	}

	public void update(FolderNode t) throws DAOException {
		super.update("FolderNode", t);
	}

	public List<FolderNode> findAll() throws DAOException {
		try {
			List<FolderNode> l = (List<FolderNode>) getHibernateTemplate().findByNamedQuery(findAllFoldersQuery);
			return l;
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
	}

	public FolderNode findById(Integer folderId) throws DAOException {
		// Stays null unless the query returns exactly one row, so an unknown id and a duplicated
		// id both yield null.
		FolderNode g = null;

		Object[] params = new Object[1];
		params[0] = folderId;

		try {
			List<FolderNode> l = (List<FolderNode>) getHibernateTemplate().findByNamedQuery(findFolderQuery, params);
			if (l != null && l.size() == 1) {
				g = l.get(0);
			}
			return g;
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
	}

	public List<FolderNode> findByRunAndType(Integer runId, boolean isParent) throws DAOException {

		// The positional parameters are bound in this order: the run id first, then the parent
		// flag autoboxed to Boolean. The named query must expect them in that order.
		Object[] params = new Object[2];
		params[0] = runId;
		params[1] = isParent;

		try {
			// This finder runs the query named by findAllParentFoldersRunQuery for both values of
			// isParent.
			List<FolderNode> l = (List<FolderNode>) getHibernateTemplate().findByNamedQuery(findAllParentFoldersRunQuery, params);
			return l;
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
	}

	public FolderNode findRootFolderForObsRun(Integer obsRunId) throws DAOException {
		FolderNode folder = null;

		Object[] params = new Object[1];
		params[0] = obsRunId;

		try {
			List<FolderNode> l = (List<FolderNode>) getHibernateTemplate().findByNamedQuery(findRootFolderObsRunQuery, params);
			// Unlike findById, several rows are accepted here and the first one is returned, so
			// the named query's ordering decides which folder that is.
			if (l.size() > 0) {
				folder = l.get(0);
			}
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
		// Null when the run has no root folder.
		return folder;
	}

	public String getFindAllFoldersQuery() {
		return this.findAllFoldersQuery;
	}

	/**
	 * Each setter in this class takes the name of a Hibernate named query, not its text, since the
	 * value is passed to findByNamedQuery.
	 */
	public void setFindAllFoldersQuery(String findAllFoldersQuery) {
		this.findAllFoldersQuery = findAllFoldersQuery;
	}

	public String getFindAllFoldersRunQuery() {
		return this.findAllFoldersRunQuery;
	}

	public void setFindAllFoldersRunQuery(String findAllFoldersRunQuery) {
		this.findAllFoldersRunQuery = findAllFoldersRunQuery;
	}
	
	public  String getFindAllParentFoldersRunQuery() {
		return this.findAllParentFoldersRunQuery;
	}
	
	public void setFindAllParentFoldersRunQuery(String findAllParentFoldersRunQuery) {
		this.findAllParentFoldersRunQuery = findAllParentFoldersRunQuery;
	}

	public String getFindFolderQuery() {
		return this.findFolderQuery;
	}

	public void setFindFolderQuery(String findFolderQuery) {
		this.findFolderQuery = findFolderQuery;
	}
	
	public String getFindRootFolderSchedRepQuery() {
		return this.findRootFolderSchedRepQuery;
	}
	
	public void setFindRootFolderSchedRepQuery(String findRootFolderSchedRepQuery) {
		this.findRootFolderSchedRepQuery = findRootFolderSchedRepQuery;
	}
	
	public void setFindRootFolderObsRunQuery(String findRootFolderObsRunQuery) {
		this.findRootFolderObsRunQuery = findRootFolderObsRunQuery;
	}

	public String getFindRootFolderObsRunQuery() {
		return this.findRootFolderObsRunQuery;
	}
}
