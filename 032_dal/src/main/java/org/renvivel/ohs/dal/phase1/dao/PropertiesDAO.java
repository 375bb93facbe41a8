package org.renvivel.ohs.dal.phase1.dao;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase1.Properties;

/**
 * Data access for Properties entities, looked up by integer id.
 */
public interface PropertiesDAO {
    /**
     * finds the Properties by id
     *
     * @param propertyId the property id
     * @return Properties the properties
     * @throws DAOException if a problem occurs
     */
    public Properties findPropertiesById(Integer propertyId)
            throws DAOException;

    /**
     * saves or updates the given properties instance
     * depending on the entity id
     *
     * @param p the properties instance
     * @throws DAOException if a problem occurs
     */
    public void saveOrUpdate(Properties p)
            throws DAOException;

    /**
     * deletes the given properties instance
     *
     * @param p properties
     * @throws DAOException if a problem occurs
     */
    public void delete(Properties p)
            throws DAOException;

    /**
     * updates the given properties instance
     *
     * @param p the properties instance
     * @throws DAOException if a problem occurs
     */
    public void update(Properties p)
            throws DAOException;
}
