package org.renvivel.ohs.dal.user;

import java.util.List;
import java.util.Set;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.user.Action;
import org.renvivel.ohs.domain.user.Role;

/**
 * Package-private, so only code in org.renvivel.ohs.dal.user can use this type. Lookups by name and by
 * id each return a single Action.
 */
interface ActionDAO
{

    /**
     * Find all the actions
     *
     * @return List - the list of actions
     * @throws DAOException DAOException
     */
    List<Action> findAll() throws DAOException;

    /**
     * Save or Create a new Action
     * @param contact Action object
     * @throws DAOException DAOException
     */
    void saveOrUpdate(Action contact) throws DAOException;

    /**
     * Find the action from the database by its name.
     * <p/>
     *
     * @param actionName - The action being searched for
     * @return Action - The action found
     * @throws DAOException DAOException
     */
    Action find(String actionName) throws DAOException;

    /**
     * Delete the action
     *
     * @param action
     * @throws DAOException DAOException
     */
    void delete(Action action) throws DAOException;

    /**
     * Update the action
     *
     * @param action
     * @throws DAOException DAOException
     */
    void update(Action action) throws DAOException;

    /**
     * Fint the action by the primary key id of the action.
     * @param id Integer
     * @return Action
     * @throws DAOException DAOException
     */
    public Action getActionById(Integer id) throws DAOException;

    /**
     * Returns a Set, so a role linked to the action more than once appears only once.
     */
    public Set<Role> findRolesForAction(String actionName) throws DAOException;
}
