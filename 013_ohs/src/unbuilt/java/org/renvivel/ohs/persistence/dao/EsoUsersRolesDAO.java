package org.renvivel.ohs.persistence.dao;

import org.renvivel.ohs.domain.phase1.EsoUsersRoles;
import org.springframework.dao.DataAccessException;

/**
 * This is the interface for esoUsersRoles back end access,
 * which allows to create new entries in the users_roles table
 */


public interface EsoUsersRolesDAO {

    /**
     * Finds the entry for a specified esoUserRole.
     * @param esoUserRole the esoUserRole instance to look up
     * @return the esoUserRole DTO
     * @throws DataAccessException if a database exception occurs
     * @throws IllegalArgumentException if not found
     */

    public EsoUsersRoles find ( EsoUsersRoles esoUserRole )
        throws DataAccessException ;


    /**
     * Persists a new EsoUsersRoles.
     * @param esoUserRole the esoUserRole instance to be persisted
     * @throws DataAccessException if an exception occurs during transaction
     */
    public void create ( EsoUsersRoles esoUserRole )
        throws DataAccessException ;


    /**
     * Updates an EsoUsersRoles object
     * @param esoUserRole the EsoUsersRoles instance to be updated
     * @throws DataAccessException if an exception occurs during transaction
     */

    public void update ( EsoUsersRoles esoUserRole )
        throws DataAccessException ;


    /**
     * Deletes an EsoUsersRoles object
     * @param esoUserRole the EsoUserRoles instance to be deleted
     * @throws DataAccessException if an exception occurs during transaction
     */

    public void delete ( EsoUsersRoles esoUserRole )
        throws DataAccessException ;


}
