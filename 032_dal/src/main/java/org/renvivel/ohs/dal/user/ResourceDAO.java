package org.renvivel.ohs.dal.user;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.user.Permission;
import org.renvivel.ohs.domain.user.Resource;

/**
 * Data access for resources and the permissions accounts hold on them.
 */
public interface ResourceDAO {
	/**
	 * Returns a resource.
	 * 
	 */
	public Resource getResourceById(Integer resourceId) throws DAOException;

	/**
	 * Returns a list of resources based on the name of the resource.
	 * 
	 */
	public List<Resource> getResourceByName(String resourceName) throws DAOException;

	/**
	 * Returns a list of resources (and corresponding permissions) for a given
	 * user name and a type of Permission.
	 * 
	 */
	public List<Resource> findResourcesForAccount(String username,
			String permType) throws DAOException;
	
	/**
	 * Lists resources by delegator name and permission type.
	 */
	public List<Resource> findResourcesForDelegator(String delegatorname,String permType) throws DAOException;
	/**
	 * Lists revoked resources for a user and permission type.
	 */
	public List<Resource> findRevocatedResourcesForAccount(String username,String permType) throws DAOException;

	/**
	 * Returns null unless exactly one permission matches all three arguments.
	 */
	public Permission getPermissionForResource(String username, String resourceName, String permType) throws DAOException;
	

	/**
	 * 
	 * Returns true if the user has permission to access RUN with
	 * requested Run Id. Otherwise, returns false. 
	 *
	 */
	public boolean isPermissionForRunValid(String username, String runId) throws DAOException;
	
	/**
	 * Persist a Resource.
	 * 
	 */
	public void saveOrUpdate(Resource resource) throws DAOException;
}
