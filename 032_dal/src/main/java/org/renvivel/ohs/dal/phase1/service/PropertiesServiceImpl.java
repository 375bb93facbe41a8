/*
 * Forwards each Properties operation to PropertiesDAO, set through the setter, and rethrows every
 * DAOException as ServiceException. save goes through saveOrUpdate, while update calls the DAO's
 * update directly.
 */
package org.renvivel.ohs.dal.phase1.service;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase1.dao.PropertiesDAO;
import org.renvivel.ohs.domain.phase1.Properties;

/**
 * Implements PropertiesService
 */
public class PropertiesServiceImpl implements PropertiesService {

    /**
     * Null until setPropertiesDAO is called; every method dereferences it.
     */
    private PropertiesDAO propertiesDAO;

    @Override
    public Properties findPropertiesById(Integer propertyId) throws ServiceException {
        Properties properties;
        try {
            properties = propertiesDAO.findPropertiesById(propertyId);
        } catch (DAOException daoEx) {
            throw new ServiceException(daoEx);
        }
        return properties;
    }

    /**
     * Uses saveOrUpdate, so the same call serves both new and already stored records.
     */
    @Override
    public void save(Properties properties) throws ServiceException {
        try {
            propertiesDAO.saveOrUpdate(properties);
        } catch (DAOException daoEx) {
            throw new ServiceException(daoEx);
        }
    }

    /**
     * Calls the DAO's update rather than saveOrUpdate, unlike save.
     */
    @Override
    public void update(Properties properties) throws ServiceException {
        try {
            propertiesDAO.update(properties);
        } catch (DAOException daoEx) {
            throw new ServiceException(daoEx);
        }
    }

    public PropertiesDAO getPropertiesDAO() {
        return propertiesDAO;
    }

    public void setPropertiesDAO(PropertiesDAO propertiesDAO) {
        this.propertiesDAO = propertiesDAO;
    }
}
