package org.renvivel.ohs.dal.user;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.user.Account;
import org.renvivel.ohs.domain.user.Action;
import org.renvivel.ohs.domain.user.Role;

/**
 * Data access for roles, their actions and the roles assigned to accounts.
 */
public interface RoleDAO {

	/**
	 * Removes the link between an account and a role.
	 */
	public void deleteRoleFromAccount(Account account, Role role) throws DAOException;
	public void addRoleToAccount(Account account, Role role) throws DAOException;

	public void deleteActionFromRole(Role role, Action action)throws DAOException;
	public void addActionToRole(Role role, Action action) throws DAOException;

	/**
	 * Returns a List of Actions associated with a role.
	 * 
	 */
	public List<Action> findActionsForRole(String roleName) throws DAOException;

	/**
	 * Returns all the roles.
	 * 
	 * @throws DAOException
	 */
	public List<Role> findAll() throws DAOException; 
	/**
	 * Returns the roles marked as default.
	 */
	public List<Role> findDefaultRoles() throws DAOException;
	
	/**
	 * Persist a Role.
	 * 
	 */
	public void saveOrUpdate(Role role) throws DAOException;

	/**
	 * Retrieve a Role using the name.
	 * 
	 */
	public Role find(String roleName) throws DAOException;
	
	/**
	 * Deletes a role.
	 * 
	 */
	public void delete(Role role) throws DAOException;
	
	/**
	 * 
	 * Updates a role.
	 * 
	 */
	public void update(Role role) throws DAOException;

	/**
	 * Retrieves a role.
	 * 
	 */
	public Role getRoleById(Integer id) throws DAOException;

	/**
	 * Find all assigned accounts to a role.
	 * 
	 */
	public List<Account> findAccountsWithRoleID(Integer id) throws DAOException;
}
