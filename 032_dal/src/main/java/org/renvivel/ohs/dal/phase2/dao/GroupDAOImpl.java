/*
 * Hibernate-backed store for groups, built the same way as the folder store. Writes pass an entity
 * name to the HibernateDAO base. Reads run named queries and turn DataAccessException into
 * DAOException. Most query names come from setters, but findByObId uses the fixed name
 * findGroupByObId.
 */
package org.renvivel.ohs.dal.phase2.dao;

import java.util.List;

import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase2.Group;
import org.springframework.dao.DataAccessException;

public class GroupDAOImpl extends HibernateDAO<Group> implements GroupDAO {

	// Named queries
	private String findAllGroupsQuery;

	private String findGroupQuery;

	private String findAllGroupsRunQuery;

	private String findAllParentGroupsRunQuery;

	/**
	 * Each write passes the Group entity name to the base method; saveWithAssignedId uses
	 * GroupAssigned instead.
	 */
	public void saveOrUpdate(Group group) throws DAOException {
		super.saveOrUpdate("Group", group);
	}
	
	public void saveWithAssignedId(Group group) throws DAOException {
		super.save("GroupAssigned", group);
	}
	
	public void delete(Group t) throws DAOException {
		super.delete("Group", t);
	}

	public void update(Group t) throws DAOException {
		super.update("Group", t);
	}
	
	public List<Group> findAll() throws DAOException {
		try {
			List<Group> l = (List<Group>) getHibernateTemplate().findByNamedQuery(findAllGroupsQuery);
			return l;
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
	}

	public Group findById(Integer groupId) throws DAOException {
		// Null for zero rows and also for more than one row.
		Group g = null;

		Object[] params = new Object[1];
		params[0] = groupId;

		try {
			List<Group> l = (List<Group>) getHibernateTemplate().findByNamedQuery(findGroupQuery, params);
			if (l != null && l.size() == 1) {
				g = l.get(0);
			}
			return g;
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
	}

	public List<Group> findByRunAndType(Integer runId, boolean isParent) throws DAOException {

		// The order matters: run id first, then the parent flag. These match the positional
		// parameters of the query named by findAllParentGroupsRunQuery.
		Object[] params = new Object[2];
		params[0] = runId;
		params[1] = isParent;

		try {
			List<Group> l = (List<Group>) getHibernateTemplate().findByNamedQuery(findAllParentGroupsRunQuery, params);
			return l;
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
	}

	public Group findByObId(Long obId) throws DAOException {
		// obId is a Long, while the other finders take Integer ids; a missing or duplicated match
		// gives null.
		Group g = null;

		Object[] params = new Object[1];
		params[0] = obId;

		try {
			List<Group> l = (List<Group>) getHibernateTemplate().findByNamedQuery("findGroupByObId", params);
			if (l != null && l.size() == 1) {
				g = l.get(0);
			}
			return g;
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
	}

	public String getFindAllGroupsQuery() {
		return this.findAllGroupsQuery;
	}

	public void setFindAllGroupsQuery(String findAllGroupsQuery) {
		this.findAllGroupsQuery = findAllGroupsQuery;
	}

	public String getFindAllGroupsRunQuery() {
		return this.findAllGroupsRunQuery;
	}

	public void setFindAllGroupsRunQuery(String findAllGroupsRunQuery) {
		this.findAllGroupsRunQuery = findAllGroupsRunQuery;
	}

	public String getFindAllParentGroupsRunQuery() {
		return this.findAllParentGroupsRunQuery;
	}

	public void setFindAllParentGroupsRunQuery(String findAllParentGroupsRunQuery) {
		this.findAllParentGroupsRunQuery = findAllParentGroupsRunQuery;
	}

	public String getFindGroupQuery() {
		return this.findGroupQuery;
	}

	public void setFindGroupQuery(String findGroupQuery) {
		// Like the other setters here, this holds a Hibernate named-query name that a finder
		// passes on unchanged.
		this.findGroupQuery = findGroupQuery;
	}

}
