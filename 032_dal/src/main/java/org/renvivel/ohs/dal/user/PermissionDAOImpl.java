/*
 * Answers each Permission lookup with one Hibernate named query that binds the single argument by
 * position. Each of the four methods logs a DataAccessException and rethrows it as a DAOException.
 */
package org.renvivel.ohs.dal.user;

import java.util.List;

import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.user.Permission;
import org.springframework.dao.DataAccessException;

public class PermissionDAOImpl extends HibernateDAO<Permission> implements PermissionDAO {


    /**
     * The permission is returned only when the query yields exactly one row. No row, or several
     * rows for the same id, gives null rather than an exception.
     */
    public Permission getPermissionById( Integer permissionId ) throws DAOException {

        Permission permission = null;
        Object[] params = new Object[]{permissionId};
        try {
            List<Permission> permissions = getHibernateTemplate().findByNamedQuery("getPermissionById", params);
            if ((permissions != null) && (permissions.size() == 1)) {
                permission = permissions.get(0);
            }
            return permission;
        } catch (DataAccessException e) {
            stdlog_.error(e);
            throw new DAOException(e);
        }

    }


    public List<Permission> getPermissionByType( String permissionType ) throws DAOException {

        Object[] params = new Object[]{permissionType};
        try {
            // The list from the query is handed back unchanged, with no filtering and no
            // single-row check.
            List<Permission> permissions = getHibernateTemplate().findByNamedQuery("getPermissionByType", params);

            return permissions;
        } catch (DataAccessException e) {
            stdlog_.error(e);
            throw new DAOException(e);
        }

    }


    public List<Permission> getPermissionForAccount( String username ) throws DAOException {

        Object[] params = {username};
        try {
            // The user name is the only bound parameter, so which permissions match is decided
            // entirely by the "getPermissionForAccount" query.
            List<Permission> permissions = getHibernateTemplate().findByNamedQuery("getPermissionForAccount", params);

            return permissions;
        } catch (DataAccessException e) {
            stdlog_.error(e);
            throw new DAOException(e);
        }

    }


    public List<Permission> getPermissionByDelegator( String username ) throws DAOException {

        Object[] params = new Object[]{username};
        try {
            // This follows the same steps as the account lookup but runs the
            // "getPermissionByDelegator" query, so the same user name can yield a different list.
            List<Permission> permissions = getHibernateTemplate().findByNamedQuery("getPermissionByDelegator", params);

            return permissions;
        } catch (DataAccessException e) {
            stdlog_.error(e);
            throw new DAOException(e);
        }

    }

}
