/*
 * Gives AdministrativeAction records the same read-only lookups that ActionDAOImpl gives Action
 * records, without the role lookup. Saving, updating and deleting come from
 * HibernateDAO<AdministrativeAction>, since this class declares none of them. Each lookup logs any
 * DataAccessException and rethrows it as a DAOException, so callers handle only that type.
 */
package org.renvivel.ohs.dal.user;

import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.user.AdministrativeAction;
import org.springframework.dao.DataAccessException;

public class AdministrativeActionDAOImpl extends HibernateDAO<AdministrativeAction>
        implements AdministrativeActionDAO

{
    /**
     * One static logger is shared by all instances and written to before each exception is
     * wrapped.
     */
    private static Logger stdlog_ = Logger.getLogger(AdministrativeActionDAOImpl.class);

    /**
     * The no args constructor
     */
    public AdministrativeActionDAOImpl()
    {
        ;
    }

    /**
     * Find all the administrative actions.
     *
     * @return List - the list of administrative actions
     * @throws DAOException DAOException
     */
    public List findAll() throws DAOException
    {
        try
        {
            // Returns the named query's list as is. The raw List return type means the caller gets
            // no type check on its elements.
            List<AdministrativeAction> l = getHibernateTemplate().findByNamedQuery("findAllAdministrativeActions");
            return l;
        }
        catch (DataAccessException e)
        {
            stdlog_.error(e);
            throw new DAOException(e);
        }

    }

    public AdministrativeAction find(String actionName) throws DAOException
    {
        AdministrativeAction action = null;

        Object[] params = new Object[1];
        params[0] = actionName;

        try
        {
            List<AdministrativeAction> l = getHibernateTemplate().findByNamedQuery("findAdministrativeAction", params);
            // Only a single match is returned. No rows or several rows both give null, so a
            // duplicated action name looks the same as a missing one.
            if (l != null && l.size() == 1)
            {
                action = l.get(0);
            }
            return action;
        }
        catch (DataAccessException e)
        {
            stdlog_.error(e);
            throw new DAOException(e);
        }

    }

    /**
     * Find the administrative action via the id.
     *
     * @param id -  the primary key id of the action
     * @return AdministrativeAction - action found
     * @throws DAOException DAOException
     */
    public AdministrativeAction getAdministrativeActionById(Integer id) throws DAOException
    {
        try
        {
            // Loads by primary key through the template's get call, then casts the result to
            // AdministrativeAction.
            AdministrativeAction administrativeAction = (AdministrativeAction) getHibernateTemplate().get(AdministrativeAction.class, id);
            return administrativeAction;
        }
        catch (DataAccessException e)
        {
            stdlog_.error(e);
            throw new DAOException(e);
        }
    }
}
