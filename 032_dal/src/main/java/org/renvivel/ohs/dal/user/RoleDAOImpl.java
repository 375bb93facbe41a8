/*
 * Manages roles, their actions and their account assignments through Hibernate. Finders run named
 * queries or a primary-key get, logging any DataAccessException before wrapping it in
 * DAOException. The link methods build ActionRole or AccountRole join objects with composite keys
 * and save or delete them, wrapping failures without logging. saveOrUpdate, delete and update for
 * Role itself are inherited from HibernateDAO.
 */
package org.renvivel.ohs.dal.user;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.user.Account;
import org.renvivel.ohs.domain.user.AccountRole;
import org.renvivel.ohs.domain.user.AccountRoleId;
import org.renvivel.ohs.domain.user.Action;
import org.renvivel.ohs.domain.user.ActionRole;
import org.renvivel.ohs.domain.user.ActionRoleId;
import org.renvivel.ohs.domain.user.Role;
import org.springframework.dao.DataAccessException;

public class RoleDAOImpl extends HibernateDAO<Role> implements RoleDAO {
	private static Logger stdlog_ = Logger.getLogger(RoleDAOImpl.class);

	public List findAll() throws DAOException {
		try {
			List<Role> l = getHibernateTemplate().findByNamedQuery(
					"findAllRoles");
			return l;
		} catch (DataAccessException e) {
			stdlog_.error(e);
			throw new DAOException(e);
		}
	}

	public Role find(String roleName) throws DAOException {
		Role role = null;
		Object[] params = new Object[1];
		List<Role> l;

		params[0] = roleName;
		try {
			l = (getHibernateTemplate().findByNamedQuery("findRole", params));
			// A role name matching no rows or more than one row returns null.
			if (l != null && l.size() == 1) {
				role = l.get(0);
			}
			return role;
		} catch (DataAccessException e) {
			stdlog_.error(e);
			throw new DAOException(e);
		}
	}

	public List<Action> findActionsForRole(String roleName) throws DAOException {
		Object[] params = new Object[1];

		params[0] = roleName;
		// The empty list is replaced by the query result whenever the query succeeds and a failure
		// throws, so it is never returned itself.
		List<Action> actionList = new ArrayList<Action>();
		try {
			actionList = getHibernateTemplate().findByNamedQuery(
					"findActionsForRole", params);
			return actionList;
		} catch (DataAccessException e) {
			stdlog_.error(e);
			throw new DAOException(e);
		}
	}

	public void addActionToRole(Role role, Action action) throws DAOException {
		try {
			ActionRole actRole = new ActionRole(role, action);
			// The composite key is role id then action id; deleteActionFromRole builds it the same
			// way so both address the same row.
			ActionRoleId actRoleId = new ActionRoleId(role.getId(), action
					.getId());
			actRole.setId(actRoleId);
			getHibernateTemplate().saveOrUpdate(actRole);

		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
	}

	public void deleteActionFromRole(Role role, Action action)
			throws DAOException {

		try {
			// Deletes by building a new join object with the same composite key rather than
			// loading the stored one.
			ActionRole actRole = new ActionRole(role, action);
			ActionRoleId actRoleId = new ActionRoleId(role.getId(), action
					.getId());
			actRole.setId(actRoleId);

			getHibernateTemplate().delete(actRole);
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
	}

	public void addRoleToAccount(Account account, Role role)
			throws DAOException {

		try {
			// A null account is reported on standard output and the method returns normally
			// without saving; a null role still fails when role.getId() is called.
			if (account != null) {
				AccountRole accountRole = new AccountRole(account, role);
				// Role id comes first, then account id, matching the key built in
				// deleteRoleFromAccount.
				AccountRoleId accountRoleId = new AccountRoleId(role.getId(),
						account.getId());
				accountRole.setId(accountRoleId);
				getHibernateTemplate().saveOrUpdate(accountRole);

			} else
				System.out.println("error. Account empty");

		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
	}

	public void deleteRoleFromAccount(Account account, Role role)
			throws DAOException {

		try {
			// No null check here, so a null account or role raises NullPointerException instead of
			// DAOException.
			AccountRole accountRole = new AccountRole(account, role);
			AccountRoleId accountRoleId = new AccountRoleId(role.getId(),
					account.getId());
			accountRole.setId(accountRoleId);
			getHibernateTemplate().delete(accountRole);
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}

	}
	
	public List<Role> findDefaultRoles() throws DAOException {
		try {
			List<Role> roleList = getHibernateTemplate().findByNamedQuery(
					"findDefaultRoles");
			return roleList;
		} catch (DataAccessException e) {
			stdlog_.error(e);
			throw new DAOException(e);
		}
	}
	
	public Role getRoleById(Integer id) throws DAOException {
		try {
			// Hibernate get returns null when no role has this id.
			Role role = (Role) getHibernateTemplate().get(
					Role.class, id);
			return role;
		} catch (DataAccessException e) {
			stdlog_.error(e);
			throw new DAOException(e);
		}
	}
	
	public List<Account> findAccountsWithRoleID(Integer id) throws DAOException {
		Object[] params = new Object[1];
		params[0] = id;

		List<Account> account = new ArrayList<Account>();
		try {
			List<Account> accountObj = getHibernateTemplate().findByNamedQuery(
					"findAccountsWithRoleID", params);
			// Copies the query result into a new ArrayList that is returned to the caller.
			for(Account nextAccount:accountObj) {
				account.add(nextAccount);
			}
			return account;
		} catch (DataAccessException e) {
			stdlog_.error(e);
			throw new DAOException(e);
		}
	}

}
