/*
 * Reads PermissionGroup records through Hibernate named queries on the superclass's template. The
 * lookups by name and by id keep a row only when the query returns exactly one, while the list
 * lookups return the query's list unchanged. Any DataAccessException is logged and rethrown as a
 * DAOException.
 */
package org.renvivel.ohs.dal.user;

import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.user.PermissionGroup;
import org.springframework.dao.DataAccessException;

public class PermissionGroupDAOImpl extends HibernateDAO<PermissionGroup> implements PermissionGroupDAO {

    /**
     * Errors from this class are logged under the PermissionGroupDAOImpl category.
     */
    private static Logger stdlog_ = Logger.getLogger(PermissionGroupDAOImpl.class);

    public PermissionGroup find(String permissionGroupName) throws DAOException {
        PermissionGroup permissionGroup = null;
        Object[] params = new Object[]{permissionGroupName};
        try {
            List<PermissionGroup> permissionGroups = getHibernateTemplate().findByNamedQuery("findPermissionGroup", params);
            // Example: a name shared by two groups returns a two-element list, which fails the
            // size check and yields null, the same result as an unknown name.
            if ((permissionGroups != null) && (permissionGroups.size() == 1)) {
                permissionGroup = permissionGroups.get(0);
            }
            return permissionGroup;
        } catch (DataAccessException e) {
            stdlog_.error(e);
            throw new DAOException(e);
        }
    }

    public List<PermissionGroup> findAllPermissionGroups() throws DAOException {
        try {
            List<PermissionGroup> l = getHibernateTemplate().findByNamedQuery("findAllPermissionGroups");
            return l;
        } catch (DataAccessException e) {
            stdlog_.error(e);
            throw new DAOException(e);
        }
    }

    /**
     * PermissionGroupDAO does not declare this method, so a caller needs a PermissionGroupDAOImpl
     * reference to use it. It binds the profile id to the "findPermissionGroupForProfile" query.
     */
    public List<PermissionGroup> findPermissionGroupsForProfile(Integer profileId) throws DAOException {
        Object[] params = new Object[]{profileId};
        try {
            List<PermissionGroup> permissionGroups = getHibernateTemplate().findByNamedQuery("findPermissionGroupForProfile", params);
            return permissionGroups;
        } catch (DataAccessException e) {
            stdlog_.error(e);
            throw new DAOException(e);
        }
    }

    /**
     * This has the same shape as the profile lookup but is keyed by account id through the
     * "findPermissionGroupForAccount" query.
     */
    public List<PermissionGroup> findPermissionGroupsForAccount(Integer accountId) throws DAOException {
        Object[] params = new Object[]{accountId};
        try {
            List<PermissionGroup> permissionGroups = getHibernateTemplate().findByNamedQuery("findPermissionGroupForAccount", params);
            return permissionGroups;
        } catch (DataAccessException e) {
            stdlog_.error(e);
            throw new DAOException(e);
        }
    }

    public PermissionGroup getPermissionGroupById(Integer permissionGroupId) throws DAOException {
        PermissionGroup permissionGroup = null;
        Object[] params = new Object[]{permissionGroupId};
        try {
            // The id goes through the "getPermissionGroup" query rather than a primary-key load,
            // so several matching rows also give null.
            List<PermissionGroup> permissionGroups = getHibernateTemplate().findByNamedQuery("getPermissionGroup", params);
            if ((permissionGroups != null) && (permissionGroups.size() == 1)) {
                permissionGroup = permissionGroups.get(0);
            }
            return permissionGroup;
        } catch (DataAccessException e) {
            stdlog_.error(e);
            throw new DAOException(e);
        }
    }

}
