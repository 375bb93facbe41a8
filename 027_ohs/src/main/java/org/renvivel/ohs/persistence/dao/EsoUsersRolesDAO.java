/*
 * Find, create, update and delete for EsoUsersRoles; find takes an EsoUsersRoles as its key and
 * returns the stored match.
 */
package org.renvivel.ohs.persistence.dao;

import org.renvivel.ohs.dfs.phase1.EsoUsersRoles;
import org.springframework.dao.DataAccessException;

public interface EsoUsersRolesDAO {
	public EsoUsersRoles find(EsoUsersRoles esoUserRole) throws DataAccessException;
	
	public void create(EsoUsersRoles esoUserRole) throws DataAccessException;

	public void update(EsoUsersRoles esoUserRole) throws DataAccessException;
	
	public void delete(EsoUsersRoles esoUserRole) throws DataAccessException;

}
