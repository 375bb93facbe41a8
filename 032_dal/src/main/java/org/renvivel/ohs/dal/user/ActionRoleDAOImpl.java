package org.renvivel.ohs.dal.user;

import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.user.ActionRole;
import org.renvivel.ohs.domain.user.ActionRoleId;

/**
 * saveOrUpdate, delete and update are not declared here, so they come from HibernateDAO or its
 * superclasses.
 */
public class ActionRoleDAOImpl extends HibernateDAO<ActionRole> implements ActionRoleDAO
{

/**
* The no args constructor
*/
public ActionRoleDAOImpl()
{
;
}

/**
* Lookup by primary key is not implemented; always returns null.
*
* @return actionRole - always null
* @throws DAOException DAOException
*/
public ActionRole findById(ActionRoleId id) throws DAOException
{
return null;
}
}
