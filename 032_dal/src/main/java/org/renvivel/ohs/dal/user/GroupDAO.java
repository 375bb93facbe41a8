/*
 * DAO contract for groups and for account membership in them. GroupDAOImpl implements it with
 * HibernateTemplate, and AuthorisationManagementServiceImpl calls it.
 */
package org.renvivel.ohs.dal.user;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.user.Account;
import org.renvivel.ohs.domain.user.Group;

/**
 * It has no public modifier, so only types in org.renvivel.ohs.dal.user can use it. Every method
 * reports failure through the checked DAOException.
 */
interface GroupDAO {

	/**
	 * @param account
	 * @param group
	 * @throws DAOException
	 */
	void deleteAccountFromGroup(Account account, Group group) throws DAOException;
	
	/**
	 * @param account
	 * @param group
	 * @throws DAOException
	 */
	void addAccountToGroup(Account account, Group group) throws DAOException ;
	
	/**
	 * @return
	 * @throws DAOException
	 */
	List<Group> findAll() throws DAOException;
	
	/**
	 * @param group
	 * @throws DAOException
	 */
	void saveOrUpdate(Group group) throws DAOException;


  /**
   * Find the group corresponding to the name provided in the argument.  Return null if no group found.
   * @param groupName  - the group name to match
	 * @return the matching group, or null
   */
  Group find(String groupName) throws DAOException;

	/**
	 * @param group
	 * @throws DAOException
	 */
	void delete(Group group) throws DAOException;

	/**
	 * @param group 
	 * @throws DAOException
	 */
	void update(Group group) throws DAOException;

}
