package org.renvivel.ohs.dal.phase1.dao;

import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase1.Properties;
import org.springframework.dao.DataAccessException;

/**
 * Implementation of the PropertiesDAO
 */
public class PropertiesDAOImpl extends HibernateDAO<Properties>
        implements PropertiesDAO {
    /**
     * finds the Properties by id
     *
     * @param propertyId the property id
     * @return Properties the properties
     * @throws DAOException if a problem occurs
     */
    public Properties findPropertiesById(Integer propertyId)
            throws DAOException {
        // A get by primary key yields null rather than an exception when no row exists, and that
        // null is returned as is.
        Properties prop;
        try {
            prop = (Properties) getHibernateTemplate().get(Properties.class,
                    propertyId);

            return prop;
        } catch (DataAccessException dAEx) {
            throw new DAOException(dAEx);
        }
    }

    /**
     * saves or updates the given properties instance
     * depending on the entity id
     *
     * @param p the properties instance
     * @throws DAOException if a problem occurs
     */
    public void saveOrUpdate(Properties p)
            throws DAOException {
        try {
            // Delegates to the HibernateDAO base class, which chooses between insert and update
            // according to the entity id; Spring's exception is turned into the checked
            // DAOException.
            super.saveOrUpdate(p);
        } catch (DataAccessException e) {
            throw new DAOException(e);
        }
    }
}
