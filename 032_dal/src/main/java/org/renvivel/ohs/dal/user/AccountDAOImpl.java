/*
 * Runs every lookup as a named Hibernate query through findList, which logs and wraps failures,
 * while findOne narrows a result list to one account. The role lookup reuses find, and the name
 * lookups differ only in the query they name and, for the case-insensitive one, in an upper-cased
 * argument. Saving and updating come from HibernateDAO.
 */
package org.renvivel.ohs.dal.user;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.user.Account;
import org.renvivel.ohs.domain.user.Role;
import org.renvivel.ohs.domain.user.UserSummary;
import org.springframework.dao.DataAccessException;

/**
 * Implementation for persisting Account objects to the underlying datasource, through named
 * Hibernate queries. A single lookup returns null unless exactly one account matches; failures
 * are logged and rethrown as DAOException.
 */
public class AccountDAOImpl extends HibernateDAO<Account> implements AccountDAO {
	/**
	 * Shared by all instances and used only to log query failures.
	 */
	private static Logger stdlog_ = Logger.getLogger(AccountDAOImpl.class);

	public Account find(String accountName) throws DAOException {
		return findOne("findAccount", accountName);
	}

	public Account findCaseSensitive(String accountName) throws DAOException {
		return findOne("findAccountCaseSensitive", accountName);
	}

	public Account findCaseInsensitive(String accountName) throws DAOException {
		// Only the argument is upper-cased; a null name throws NullPointerException before any
		// query runs.
		return findOne("findAccountCaseInsensitive", accountName.toUpperCase());
	}

	public Account getAccountById(Integer accountId) throws DAOException {
		return findOne("findAccountById", accountId);
	}

	public Account findFromActivationCode(String activationCode) throws DAOException {
		return findOne("findAccountFromActivationCode", activationCode);
	}

	public Account findFromPasswordCode(String passwordCode) throws DAOException {
		return findOne("findAccountFromPasswordCode", passwordCode);
	}

	public Account findAccountByProfileId(Integer profileId) throws DAOException {
		return findOne("findAccountByProfileId", profileId);
	}

	public List<Account> findAllAccount() throws DAOException {
		return findList("findAllAccounts");
	}

	public List<Account> findRefereeAccountsByCycleLabel(String cycleLabel) throws DAOException {
		return findList("findRefereeAccountsByCycleLabel", cycleLabel);
	}

	/**
	 * The roles of the account with this name; none when there is no such account.
	 */
	public Set<Role> findRolesForAccount(String accountName) throws DAOException {
		Account account = find(accountName);
		if (account == null) {
			// Returns a new empty set on each call, so callers always get a set.
			return new HashSet<Role>();
		}
		return account.getAccountRoles();
	}

	public List<UserSummary> getAllActiveAccounts() throws DAOException {
		return findList("findAllActiveAccounts");
	}

	public String findProfileLastNameById(Integer profileId) throws DAOException {
		List<String> l = findList("findProfileLastNameById", profileId);
		// Returns null for zero rows and also for two or more.
		return (l.size() == 1) ? l.get(0) : null;
	}

	/**
	 * Hibernate hands back a raw List, so the element type T is whatever the caller assigns and is
	 * never checked.
	 */
	@SuppressWarnings("unchecked")
	private <T> List<T> findList(String queryName, Object... params) throws DAOException {
		try {
			return getHibernateTemplate().findByNamedQuery(queryName, params);
		} catch (DataAccessException e) {
			// Logged here before wrapping, so each failure shows once in this class's log even
			// when callers swallow the DAOException.
			stdlog_.error(e);
			throw new DAOException(e);
		}
	}

	private Account findOne(String queryName, Object param) throws DAOException {
		List<Account> l = findList(queryName, param);
		// Example: a query matching 0 or 2 accounts yields null, so duplicates look the same as no
		// match.
		return (l.size() == 1) ? l.get(0) : null;
	}
}
