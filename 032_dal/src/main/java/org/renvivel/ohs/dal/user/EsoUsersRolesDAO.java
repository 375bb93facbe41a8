package org.renvivel.ohs.dal.user;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.dfs.phase1.EsoUsersRoles;
import org.springframework.dao.DataAccessException;

/**
 *  Public DAO interface for EsoUserRole domain object
 */
public interface EsoUsersRolesDAO {	
	
	/**
	 * Find the EsoUsersRoles object corresponding to the login and lettersRole properties 
	 * provided in the argument. Throws an IllegalArgumentException if not found. If the result set is more
	 * than one, returns the first element so you should be careful with the 
	 * namedQuery that you use here.
	 * 
	 * @param esoUsersRoles - contains the login and letters role to match, 
	 * can throw an unchecked DataAccessException if there is a problem
	 * @return EsoUsersRoles - the EsoUsersRoles object
	 */
	EsoUsersRoles find(EsoUsersRoles esoUsersRoles) throws DataAccessException;
	
	/**
	 * @param esoUserRole
	 * @throws DAOException
	 */
	void saveOrUpdate(EsoUsersRoles esoUserRole) throws DAOException;

	/**
	 * @param esoUserRole
	 * @throws DAOException
	 */
	void update(EsoUsersRoles esoUserRole) throws DAOException;
	
	/**
	 * @param esoUserRole
	 * @throws DAOException
	 */
	void delete(EsoUsersRoles esoUserRole) throws DAOException;
	

}
