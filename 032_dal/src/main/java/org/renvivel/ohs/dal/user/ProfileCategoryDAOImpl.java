/*
 * Reads ProfileCategory records with two Hibernate named queries: one lists every category and one
 * finds a category by name. Storage failures are logged and rethrown as a DAOException.
 */
package org.renvivel.ohs.dal.user;

import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.user.ProfileCategory;
import org.springframework.dao.DataAccessException;

public class ProfileCategoryDAOImpl extends HibernateDAO<ProfileCategory>
        implements ProfileCategoryDAO {

    private static Logger stdlog_ = Logger
            .getLogger(ProfileCategoryDAO.class);

    public ProfileCategory find(String accountCategoryName)
            throws DAOException {

        ProfileCategory accountCategory = null;
        Object[] params = new Object[] { accountCategoryName };
        try {
            List<ProfileCategory> l = getHibernateTemplate().findByNamedQuery(
                    "findProfileCategory", params);
            // Only an exactly-one result is returned; a missing name and a duplicated name both
            // give null.
            if ((l != null) && (l.size() == 1))
                accountCategory = l.get(0);
            return accountCategory;
        } catch (DataAccessException e) {
            stdlog_.error(e);
            throw new DAOException(e);
        }
    }

    public List<ProfileCategory> findAll() throws DAOException {
        try {
            // The list is returned unchanged, so its order is whatever the
            // "findAllProfileCategories" query produces.
            List<ProfileCategory> l = getHibernateTemplate().findByNamedQuery(
                    "findAllProfileCategories");
            return l;
        } catch (DataAccessException e) {
            stdlog_.error(e);
            throw new DAOException(e);
        }
    }

}
