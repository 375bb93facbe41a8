/*
 * Reads and writes Account rows and their Profile records through an injected Spring
 * HibernateTemplate, which setHibernateTemplate must supply before any other call. Name lookups
 * run HQL with one positional parameter. The two callback methods instead open a session through
 * execute, so a lazy collection on the fetched Account is loaded before that session ends. Writes
 * hand the entity straight to the template's saveOrUpdate, update or delete.
 */
package org.renvivel.ohs.persistence.dao;

import java.util.List;

import org.renvivel.ohs.dfs.account.Account;
import org.renvivel.ohs.dfs.account.Profile;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.HibernateTemplate;

public class AccountDAOHibernate implements AccountDAO {
	private HibernateTemplate hibernateTemplate;
	public Account find(Integer id) throws DataAccessException {
		// load may hand back a proxy without querying; a missing id then shows up as an exception
		// only when the proxy is first used.
		return (Account) hibernateTemplate.load(Account.class, id);
	}

	public void create(Account account) throws DataAccessException {
		// saveOrUpdate inserts an account that has no identifier yet and updates one that has, so
		// create also accepts existing accounts.
		hibernateTemplate.saveOrUpdate(account);
	}

	public void updateAccount(Account account) throws DataAccessException {
		hibernateTemplate.update(account);
	}

	public HibernateTemplate getHibernateTemplate() throws DataAccessException {
		return hibernateTemplate;
	}

	public void setHibernateTemplate(HibernateTemplate hibernateTemplate) {
		this.hibernateTemplate = hibernateTemplate;
	}

	public Account getFullAccountDatails(String userName)
			throws IllegalArgumentException, DataAccessException {
		String[] tokens = new String[1];
		tokens[0] = userName;
		List l = hibernateTemplate.find(
				"from Account Account where Account.accountName = ?", tokens);
		// More than one match is refused rather than picking one; with no match at all, get(0)
		// throws IndexOutOfBoundsException.
		if (l.size() > 1)
			throw new IllegalArgumentException("Duplicate username in system");
		Account user = (Account) l.get(0);
		return user;
	}

	public Account find(String userName) throws DataAccessException {
		String[] tokens = new String[1];
		tokens[0] = userName;
		List l = hibernateTemplate.find(
				"from Account Account where Account.accountName = ?", tokens);
		if (l.size() > 1)
			throw new IllegalArgumentException("Duplicate username in system");
		Account user = (Account) l.get(0);
		return user;
	}

	public Account findProfiles(final String name) throws DataAccessException {
		final class MyHibernateCallback implements HibernateCallback {

			public MyHibernateCallback() {
			}

			public Object doInHibernate(Session session)
					throws HibernateException {
				Account account = null;
				String[] tokens = new String[1];
				tokens[0] = name;
				String query = "from Account Account where Account.username=?";
				Query queryObject = session.createQuery(query);
				queryObject.setParameter(
						0,
						name);
				account = (Account) queryObject.list().get(0);
				// initialize profile
				account.getProfile().size();

				return account;
			}
		}

		// execute runs the callback in a session managed by the template and returns the Account
		// it produced.
		return (Account) getHibernateTemplate().execute(
				new MyHibernateCallback());
	}

	public void delete(Account account) throws DataAccessException {
		hibernateTemplate.delete(account);
	}

	public void changePassword(Account account) throws DataAccessException {
		hibernateTemplate.update(account);
	}

	public boolean accountExists(String userName) throws DataAccessException {
		String[] tokens = new String[1];
		tokens[0] = userName;
		List l = hibernateTemplate.find(
				"from Account Account where Account.accountName = ?", tokens);
		// True when one or more accounts carry the name; duplicates make no difference here.
		if (l.size() > 0)
			return true;
		return false;
	}

	public Profile findDefaultProfile(String userName)
			throws DataAccessException {
		Profile accountProfile = null;
		Object[] tokens = new Object[2];
		tokens[0] = Boolean.TRUE;
		tokens[1] = userName;
		// Each result row is an Object[] of Account, Profile and Title in select order; TRUE binds
		// to defaultProfile and the name binds to username.
		String query = "select A,AP,T from Account A  join A.profile AP  join AP.title T "
				+ " where AP.defaultProfile=? and A.username=?";
		List l = hibernateTemplate.find(query, tokens);
		Object[] objectArray = (Object[]) l.get(0);
		// Index 1 takes the Profile from the first row only.
		accountProfile = (Profile) objectArray[1];

		return accountProfile;
	}

	public void updateProfile(Profile accProfile) throws DataAccessException {
		hibernateTemplate.update(accProfile);
	}

	public Account getAccountRoles(final String userName)
			throws DataAccessException {
		final class MyHibernateCallback implements HibernateCallback {

			public MyHibernateCallback() {
			}

			public Object doInHibernate(Session session)
					throws HibernateException {
				Account account = null;
				String query = "from Account Account where Account.accountName=?";
				Query queryObject = session.createQuery(query);
				queryObject.setParameter(
						0,
						userName);
				account = (Account) queryObject.list().get(0);
				// initialize roleinfo
				account.getRoleInfoMany().size();

				return account;
			}
		}

		return (Account) getHibernateTemplate().execute(
				new MyHibernateCallback());
	}
}
