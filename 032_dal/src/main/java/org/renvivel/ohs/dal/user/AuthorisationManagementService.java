package org.renvivel.ohs.dal.user;

import java.util.List;
import java.util.Set;

import org.renvivel.ohs.dal.exceptions.DuplicateEntityException;
import org.renvivel.ohs.dal.exceptions.EntityDependencyException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.user.Account;
import org.renvivel.ohs.domain.user.Action;
import org.renvivel.ohs.domain.user.AdministrativeAction;
import org.renvivel.ohs.domain.user.Group;
import org.renvivel.ohs.domain.user.Role;

/**
 * Adds role, action and group administration on top of AuthorisationService.
 * DuplicateEntityException and EntityDependencyException are declared apart from ServiceException,
 * so callers can tell a clash or a blocking dependency from a general failure.
 */
public interface AuthorisationManagementService extends AuthorisationService
{
	/**
	 * Find a List of actions contained in the role
	 *
	 * @param roleName String
	 * @return List<Action> The list of actions found
	 * @throws ServiceException ServiceException
	 */
	public List<Action> findActionsForRole(String roleName) throws ServiceException;

	/**
	 * Find the set of roles associated with an action name
	 *
	 * @param actionName String
	 * @return Set<Role> The set of roles found
	 * @throws ServiceException ServiceException
	 */
	public Set<Role> findRolesForAction(String actionName) throws ServiceException;

	/**
	 * Find all the roles
	 *
	 * @return List<Role> The list of roles
	 * @throws ServiceException ServiceException
	 */
	public List<Role> findAllRoles() throws ServiceException;

	/**
	 * Find all the actions
	 *
	 * @return List<Action> The list of actions found
	 * @throws ServiceException ServiceException
	 */
	public List<Action> findAllActions() throws ServiceException;

	/**
	 * Find all the administrative actions
	 *
	 * @return List<AdministrativeAction> The list of administrative actions found
	 * @throws ServiceException ServiceException
	 */
	public List<AdministrativeAction> findAllAdministrativeActions() throws ServiceException;

	/**
	 * Create a Role
	 *
	 * @param role Role
	 * @throws ServiceException ServiceException
	 */
	public void createRole(Role role) throws ServiceException, DuplicateEntityException;

	/**
	 * Declares DuplicateEntityException, so an action that clashes with an existing one is
	 * reported apart from other failures.
	 */
	public void createAction(Action action) throws ServiceException, DuplicateEntityException;

	/**
	 * An update can also raise DuplicateEntityException, for example when the changed values clash
	 * with another action.
	 */
	public void updateAction(Action action) throws ServiceException, DuplicateEntityException;

	/**
	 * Delete a Role
	 *
	 * @param role Role
	 * @throws ServiceException ServiceException
	 * @throws EntityDependencyException EntityDependencyException
	 */
	public void deleteRole(Role role) throws ServiceException, EntityDependencyException;

	/**
	 * Undate a role
	 *
	 * @param role Role
	 * @throws ServiceException ServiceException
	 */
	public void updateRole(Role role) throws ServiceException, DuplicateEntityException;

	/**
	 * To find a role associated with name
	 *
	 * @param roleName String
	 * @return Role
	 * @throws ServiceException ServiceException
	 */
	public Role findRole(String roleName) throws ServiceException;


	/**
	 * To get a role associated with primary key
	 * @param id Integer
	 * @return Role
	 * @throws ServiceException ServiceException
	 */
	public Role getRoleById(Integer id) throws ServiceException;

	/**
	 * To get a action associated with primary key
	 * @param id Integer
	 * @return Action
	 * @throws ServiceException ServiceException
	 */
	public Action getActionById(Integer id) throws ServiceException;


	/**
	 * EntityDependencyException signals that the action cannot be removed while something still
	 * depends on it.
	 */
	public void deleteAction(Action action) throws ServiceException,EntityDependencyException;

	/**
	 * Declares no duplicate or dependency exception; only ServiceException is raised.
	 */
	public void deleteActionFromRole(Role role,Action action) throws ServiceException;

	/**
	 * Find a List of actions associated with an action label(description)
	 *
	 * @param actionName String
	 * @return List<Action> The list of actions found
	 * @throws ServiceException ServiceException
	 */
	public List<Action> findActions(String actionName) throws ServiceException;


	/**
	 * Looks up a single action by name, unlike findActions, which returns a list.
	 */
	public Action findAction(String actionName) throws ServiceException;

	/**
	 * Same name lookup for administrative actions.
	 */
	public AdministrativeAction findAdministrativeAction(String actionName) throws ServiceException;
	/**
	 * @param role Role
	 * @param action Action
	 * @throws ServiceException ServiceException
	 * @throws DuplicateEntityException Duplicate entity exception
	 */

	public void addActionToRole(Role role, Action action) throws ServiceException, DuplicateEntityException;

	/**
	 * @param acc Account
	 * @param r Role
	 * @throws ServiceException ServiceException
	 */
	public void assignRoleToUser(Account acc, Role r) throws ServiceException;

	/**
	 * @param acc Account
	 * @param r Role
	 * @throws ServiceException ServiceException
	 */
	public void revokeRoleToUser(Account acc, Role r) throws ServiceException;

	/**
	 * Group methods raise only ServiceException; no duplicate or dependency case is declared for
	 * them.
	 */
	public Group findGroup(String groupName) throws ServiceException;

	public void updateGroup(Group gr) throws ServiceException;

	public void deleteGroup(Group gr) throws ServiceException;

	public void createGroup(Group newGroup) throws ServiceException;

	public void addAccountToGroup(Account acc, Group grp) throws ServiceException;
	public void deleteAccountFromGroup(Account acc, Group grp) throws ServiceException;

	/**
	 * Takes the role's primary key, not its name.
	 */
	public List<Account> findAccountsWithRoleID(Integer id) throws ServiceException;
}
