/*
 * Declares the persistence contract for PermissionGroup: lookups by name or id that yield one
 * group, lists of groups for an account or of all groups, and save, update and delete writes.
 * PermissionGroupDAOImpl supplies the lookups through Hibernate named queries.
 */
package org.renvivel.ohs.dal.user;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.user.PermissionGroup;

public interface PermissionGroupDAO {

    void saveOrUpdate ( PermissionGroup permissionGroup ) throws DAOException;

    PermissionGroup find( String permissionGroupName ) throws DAOException;

    PermissionGroup getPermissionGroupById( Integer permissionGroupId ) throws DAOException;

    void delete( PermissionGroup permissionGroup ) throws DAOException;

    void update( PermissionGroup permissionGroup ) throws DAOException;

    List<PermissionGroup> findPermissionGroupsForAccount( Integer accountId ) throws DAOException;

    List<PermissionGroup> findAllPermissionGroups() throws DAOException;

}
