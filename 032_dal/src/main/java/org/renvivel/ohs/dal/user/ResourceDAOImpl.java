/*
 * Looks up resources and their permissions through named Hibernate queries, each taking its
 * arguments as a positional Object array in the order the query expects. Every finder logs a
 * DataAccessException with the stdlog_ logger inherited from its superclass and rethrows it as
 * DAOException; saveOrUpdate comes from HibernateDAO. isPermissionForRunValid builds on
 * getPermissionForResource and treats a run id as a resource name.
 */
package org.renvivel.ohs.dal.user;

import java.util.List;

import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.user.Permission;
import org.renvivel.ohs.domain.user.Resource;
import org.springframework.dao.DataAccessException;

public class ResourceDAOImpl extends HibernateDAO<Resource> implements
		ResourceDAO {

	/**
	 * Permission type checked for run access; isPermissionForRunValid passes it as the third query
	 * parameter.
	 */
	private static String PHASE_2_ACCESS = "Phase2Access";

	public Resource getResourceById(Integer resourceId) throws DAOException {
		Resource resource = null;
		Object[] params = new Object[1];
		List<Resource> resources;

		params[0] = resourceId;
		try {
			resources = (getHibernateTemplate().findByNamedQuery(
					"getResourceById", params));
			// Null unless the query returns exactly one row, so both a missing id and duplicate
			// matches yield null.
			if (resources != null && resources.size() == 1) {
				resource = resources.get(0);
			}
			return resource;
		} catch (DataAccessException e) {
			stdlog_.error(e);
			throw new DAOException(e);
		}
	}

	public List<Resource> getResourceByName(String resourceName)
			throws DAOException {
		Object[] params = new Object[1];

		params[0] = resourceName;
		try {
			List<Resource> resources = getHibernateTemplate()
					.findByNamedQuery("getResourceByName", params);
			return resources;

		} catch (DataAccessException e) {
			stdlog_.error(e);
			throw new DAOException(e);
		}
	}
	
	public List<Resource> findResourcesForAccount(String username,
			String permissionType) throws DAOException {
		Object[] params = new Object[2];

		// Order matters: username fills the first query parameter and permissionType the second.
		params[0] = username;
		params[1] = permissionType;
		try {
			List<Resource> resources = getHibernateTemplate()
					.findByNamedQuery("getResourcesForAccount", params);
			return resources;

		} catch (DataAccessException e) {
			stdlog_.error(e);
			throw new DAOException(e);
		}
	}

	/**
	 * Same two-parameter shape as findResourcesForAccount, run against the getRevocatedForAccount
	 * query.
	 */
	public List<Resource> findRevocatedResourcesForAccount(String username,
			String permissionType) throws DAOException {
		Object[] params = new Object[2];

		params[0] = username;
		params[1] = permissionType;
		try {
			List<Resource> resources = getHibernateTemplate()
					.findByNamedQuery("getRevocatedForAccount", params);
			return resources;

		} catch (DataAccessException e) {
			stdlog_.error(e);
			throw new DAOException(e);
		}
	}

	public List<Resource> findResourcesForDelegator(String delegatorname,
			String permissionType) throws DAOException {
		Object[] params = new Object[2];

		params[0] = delegatorname;
		params[1] = permissionType;
		try {
			List<Resource> resources = getHibernateTemplate()
					.findByNamedQuery("getResourcesForDelegator", params);
			return resources;

		} catch (DataAccessException e) {
			stdlog_.error(e);
			throw new DAOException(e);
		}
	}
	
	public Permission getPermissionForResource(String username,
			String resourcename, String permType) throws DAOException {
		Permission permission = null;
		Object[] params = new Object[3];
		List<Permission> permissions;

		params[0] = username;
		params[1] = resourcename;
		params[2] = permType;
		try {
			permissions = (getHibernateTemplate().findByNamedQuery(
					"getPermissionForResource", params));

			// Zero or several matching permissions both yield null; only a single match is
			// returned.
			if (permissions != null && permissions.size() == 1)
				permission = permissions.get(0);

			return permission;
		} catch (DataAccessException e) {
			stdlog_.error(e);
			throw new DAOException(e);
		}
	}
	
	public boolean isPermissionForRunValid(String username, String runId) throws DAOException {
		// For user "u1" and run "R7" this asks for the permission on resource "R7" of type
		// Phase2Access; a missing, ambiguous or inactive permission gives false.
		Permission perm = getPermissionForResource(username, runId, PHASE_2_ACCESS);
		if (perm != null && perm.isActive()) {
			return true;
		}
		return false;
	}
}
