/*
 * Reads Media records through Hibernate named queries, using the template that the HibernateDAO
 * superclass supplies. Each lookup logs any Spring DataAccessException and rethrows it as a
 * DAOException, so callers deal with one exception type.
 */
package org.renvivel.ohs.dal.user;

import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.user.Media;
import org.springframework.dao.DataAccessException;

public class MediaDAOImpl extends HibernateDAO<Media> implements MediaDAO {
    private static Logger stdlog_ = Logger.getLogger(MediaDAOImpl.class);

    /**
     * Returns the list from the "findAllMedia" query unchanged; the return type is a raw List, so
     * callers cast the elements themselves.
     */
    public List findAll() throws DAOException {
        try {
            List<Media> l = getHibernateTemplate().findByNamedQuery("findAllMedia");
            return l;
        } catch (DataAccessException e) {
            stdlog_.error(e);
            throw new DAOException(e);
        }
    }

    public Media find(String mediaName) throws DAOException {
        Media Media = null;
        Object[] params = new Object[]{mediaName};
        try {
            List<Media> l = getHibernateTemplate().findByNamedQuery("findMedia", params);
            // A result is kept only when exactly one row matches; no row and two or more rows both
            // give null, so a duplicated name reads the same as a missing one.
            if ((l != null) && (l.size() == 1))
                Media = l.get(0);
            return Media;
        } catch (DataAccessException e) {
            stdlog_.error(e);
            throw new DAOException(e);
        }
    }
}
