/*
 * Reads Action records and the roles linked to them through named Hibernate queries run on the
 * template that HibernateDAO supplies. This class declares no save, update or delete methods, so
 * those ActionDAO operations must come from HibernateDAO<Action>. Every lookup catches Spring's
 * DataAccessException, logs it and rethrows it wrapped in a DAOException, so callers only ever
 * handle DAOException.
 */
package org.renvivel.ohs.dal.user;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.user.Action;
import org.renvivel.ohs.domain.user.Role;
import org.springframework.dao.DataAccessException;

public class ActionDAOImpl extends HibernateDAO<Action>
        implements ActionDAO

{
    /**
     * One static logger is shared by every instance; each catch block logs the failure here before
     * wrapping it.
     */
    private static Logger stdlog_ = Logger.getLogger(ActionDAOImpl.class);

    /**
     * The no args constructor
     */
    public ActionDAOImpl()
    {
        ;
    }

    /**
     * Find all the actions.
     *
     * @return List - the list of actions
     * @throws DAOException DAOException
     */
    public List findAll() throws DAOException
    {
        try
        {
            // The raw List return type of findAll lets the unchecked list from the named query
            // pass straight through without a cast.
            List<Action> l = getHibernateTemplate().findByNamedQuery("findAllActions");
            return l;
        }
        catch (DataAccessException e)
        {
            stdlog_.error(e);
            throw new DAOException(e);
        }

    }

    public Action find(String actionName) throws DAOException
    {
        Action action = null;

        Object[] params = new Object[1];
        params[0] = actionName;

        try
        {
            List<Action> l = getHibernateTemplate().findByNamedQuery("findAction", params);
            // Only exactly one match yields an Action: zero rows and two or more rows both return
            // null, so a duplicated name looks the same as a missing one.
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
     * Find the action via the id.
     *
     * @param id -  the primary key id of the action
     * @return Action - action found
     * @throws DAOException DAOException
     */
    public Action getActionById(Integer id) throws DAOException
    {
        try
        {
            // Loads by primary key through the template rather than through a named query, so no
            // parameter array is needed here.
            Action action = (Action) getHibernateTemplate().get(Action.class, id);
            return action;
        }
        catch (DataAccessException e)
        {
            stdlog_.error(e);
            throw new DAOException(e);
        }

    }

    public Set<Role> findRolesForAction(String actionName) throws DAOException
    {
        Object[] params = new Object[1];
        params[0] = actionName;

        // Copying the rows into a HashSet removes repeated roles, as judged by Role's equals and
        // hashCode, and a query with no rows gives an empty set rather than null.
        Set<Role> roleList = new HashSet<Role>();
        try
        {
            List<Role> list = (List<Role>) getHibernateTemplate().findByNamedQuery("findRolesForAction", params);
			roleList.addAll(list);
        }
        catch (DataAccessException e)
        {
            stdlog_.error(e);
            throw new DAOException(e);
        }
        return roleList;
    }
}
