package org.renvivel.ohs.dal.user;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.user.ActionRole;
import org.renvivel.ohs.domain.user.ActionRoleId;

/**
 * Public, unlike the other user DAOs here. Rows are addressed by the composite ActionRoleId rather
 * than a single integer key.
 */
public interface ActionRoleDAO
{


/**
* Save or Create a new ActionRole
* @param actionrole ActionRole object
* @throws DAOException DAOException
*/
void saveOrUpdate(ActionRole actionrole) throws DAOException;

/**
* Find the actionrole from the database by its primary key.
* <p/>
*
* @return ActionRole The ActionRoleRecord corresponding to the primary key supplied
* @throws DAOException DAOException
*/
ActionRole findById(ActionRoleId id) throws DAOException;

/**
* Delete the ActionRole
*
* @param actionrole
* @throws DAOException DAOException
*/
void delete(ActionRole actionrole) throws DAOException;

/**
* Update the ActionRole
*
* @param actionrole
* @throws DAOException DAOException
*/
void update(ActionRole actionrole) throws DAOException;
}
