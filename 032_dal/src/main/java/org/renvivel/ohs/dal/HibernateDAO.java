package org.renvivel.ohs.dal;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * Base for Hibernate DAOs: every method delegates to the injected HibernateTemplate and turns
 * Spring's DataAccessException into the checked DAOException.
 */
public  abstract class HibernateDAO<Type> {

    /**
     * Must be injected through setHibernateTemplate before any call, or each method throws a
     * NullPointerException, which is not wrapped.
     */
    private HibernateTemplate hibernateTemplate;

    protected static Logger stdlog_ = Logger.getLogger(HibernateDAO.class);


    /**
     * Saves or updates the object
     *
     * @param t
     * @throws DAOException
     */
    public void saveOrUpdate(Type t) throws DAOException {
        try {
            hibernateTemplate.saveOrUpdate(t);
        } catch (DataAccessException e) {
            throw new DAOException(e);
        }
    }

    /**
     * Saves or updates the object
     *
     * @param t
     * @throws DAOException
     */
    public void saveOrUpdate(String entity, Type t) throws DAOException {
        try {
            hibernateTemplate.saveOrUpdate(entity, t);
        } catch (DataAccessException e) {
            throw new DAOException(e);
        }
    }

    /**
     * Saves the Object or persists the Object
     *
     * @param t
     * @throws DAOException
     */
    public void save(Type t) throws DAOException {
        try {
            hibernateTemplate.save(t);
        } catch (DataAccessException e) {
            throw new DAOException(e);
        }
    }

    /**
     * Same as save(Type) but resolves the mapping by entity name.
     */
    public void save(String entity, Type t) throws DAOException {
        try {
            hibernateTemplate.save(entity, t);
        } catch (DataAccessException e) {
            throw new DAOException(e);
        }
    }

    /**
     * delete the persistent object
     *
     * @param t
     * @throws DAOException
     */
    public void delete(Type t) throws DAOException {
        try {
            hibernateTemplate.delete(t);
        } catch (DataAccessException e) {
            throw new DAOException(e);
        }
    }

    /**
     * delete the persistent object
     *
     * @param t
     * @throws DAOException
     */
    public void delete(String entity, Type t) throws DAOException {
        try {
            hibernateTemplate.delete(entity, t);
        } catch (DataAccessException e) {
            throw new DAOException(e);
        }
    }

    /**
     * update the persistent object
     *
     * @param t
     * @throws DAOException
     */
    public void update(String entity, Type t) throws DAOException {
        try {
            hibernateTemplate.update(entity, t);
        } catch (DataAccessException e) {
            throw new DAOException(e);
        }
    }

    /**
     * update the persistent object
     *
     * @param t
     * @throws DAOException
     */
    public void update(Type t) throws DAOException {
        try {
            hibernateTemplate.update(t);
        } catch (DataAccessException e) {
            throw new DAOException(e);
        }
    }
    
    /**
     * Merge the given persistent object
     *
     * @param t
     * @throws DAOException
     */
    public void merge(Type t) throws DAOException {
        try {
            hibernateTemplate.merge(t);
        } catch (DataAccessException e) {
            throw new DAOException(e);
        }
    }


    public HibernateTemplate getHibernateTemplate() {
        return hibernateTemplate;
    }

    public void setHibernateTemplate(HibernateTemplate hibernateTemplate) {
        this.hibernateTemplate = hibernateTemplate;
    }

}
