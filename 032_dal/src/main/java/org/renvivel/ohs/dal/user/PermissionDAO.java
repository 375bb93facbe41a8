/*
 * Declares lookups of Permission records by id, by type, by account user name and by delegator
 * user name, plus a single save-or-update write. PermissionDAOImpl answers the lookups with
 * Hibernate named queries.
 */
package org.renvivel.ohs.dal.user;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.user.Permission;

public interface PermissionDAO {

    Permission getPermissionById( Integer permissionId ) throws DAOException;

    List<Permission> getPermissionByType( String permissionType ) throws DAOException;

    List<Permission> getPermissionForAccount( String username ) throws DAOException;

    List<Permission> getPermissionByDelegator( String username ) throws DAOException;

    void saveOrUpdate( Permission permission ) throws DAOException;

}
