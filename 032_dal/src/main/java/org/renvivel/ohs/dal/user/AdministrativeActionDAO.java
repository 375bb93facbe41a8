package org.renvivel.ohs.dal.user;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.user.AdministrativeAction;

/**
 * Package-private, so only classes in org.renvivel.ohs.dal.user can use it. It offers the same
 * operations as ActionDAO for AdministrativeAction but has no role lookup. find goes by action
 * name and getAdministrativeActionById by primary key; both return one record.
 */
interface AdministrativeActionDAO
{

    /**
     * Find all the administrative actions
     *
     * @return List - the list of administrative actions
     * @throws DAOException DAOException
     */
    List<AdministrativeAction> findAll() throws DAOException;

    /**
     * Save or Create a new administrative action
     * @param administrativeAction AdministrativeAction
     * @throws DAOException DAOException
     */
    void saveOrUpdate(AdministrativeAction administrativeAction) throws DAOException;

    /**
     * Find the administrative action from the database by its name.
     * <p/>
     *
     * @param actionName - The administrative action being searched for
     * @return administrativeAction - The administrativeAction found
     * @throws DAOException DAOException
     */
    AdministrativeAction find(String actionName) throws DAOException;

    /**
     * Delete the administrative action
     *
     * @param administrativeAction
     * @throws DAOException DAOException
     */
    void delete(AdministrativeAction administrativeAction) throws DAOException;

    /**
     * Update the administrative action
     *
     * @param administrativeAction
     * @throws DAOException DAOException
     */
    void update(AdministrativeAction administrativeAction) throws DAOException;
    /**
     * Fint the administrative action by the primary key id of the action.
     * @param id Integer
     * @return AdministrativeAction
     * @throws DAOException DAOException
     */
    public AdministrativeAction getAdministrativeActionById(Integer id) throws DAOException ;
}
