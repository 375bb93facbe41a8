/*
 * Hibernate-backed AccountDAO that hands its persistence calls to an injected HibernateTemplate,
 * so setHibernateTemplate must run before any other method. Simple writes map straight onto
 * saveOrUpdate, update and delete, while name lookups run HQL with positional parameters.
 * findProfiles and getAccountRoles work inside a HibernateCallback so a lazy collection is loaded
 * while the session is still open, letting callers read it afterwards. Lookups that read l.get(0)
 * expect at least one match: an empty result throws IndexOutOfBoundsException.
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

public class AccountDAOHibernate implements AccountDAO
{
	private HibernateTemplate hibernateTemplate;
	
	public Account find(Integer id) throws DataAccessException
	{
		// load expects the row to exist; Hibernate may hand back an uninitialized proxy, so a
		// missing id shows up as an exception rather than null.
		Account account = (Account) hibernateTemplate.load(Account.class, id);

		return account;
	}
	
	public void create(Account account) throws DataAccessException
	{
		// saveOrUpdate inserts a new account and updates one that already has an identifier, so
		// create also accepts existing accounts.
		hibernateTemplate.saveOrUpdate(account);
	}

	public void updateAccount(Account account) throws DataAccessException
	{
		hibernateTemplate.update(account);
	}

	
	public HibernateTemplate getHibernateTemplate() throws DataAccessException
	{
		return hibernateTemplate;
	}
	
	public void setHibernateTemplate(HibernateTemplate hibernateTemplate)
	{
		this.hibernateTemplate = hibernateTemplate;
	}
	
	public Account getFullAccountDatails(String userName) throws IllegalArgumentException, DataAccessException
	{
		Object[] tokens = {userName};
		
		List l = hibernateTemplate.find("from Account Account where Account.accountName = ?", tokens);
		
		// More than one row for the same accountName is rejected; zero rows fall through to
		// get(0), which throws.
		if(l.size() > 1) throw new IllegalArgumentException("Duplicate username in system");
		
		Account user = (Account) l.get(0);
		
		return user;
	}

	/**
	 * Same query and checks as getFullAccountDatails, matching on accountName.
	 */
	public Account find(String userName) throws DataAccessException
	{
		Object[] tokens = {userName};
		
		List l = hibernateTemplate.find("from Account Account where Account.accountName = ?", tokens);
		
		if(l.size() > 1) throw new IllegalArgumentException("Duplicate username in system");
		
		Account user = (Account) l.get(0);
		
		return user;
	}
	
	public Account findProfiles(final String name) throws DataAccessException {
	
		HibernateCallback callback = new HibernateCallback() { 
		
		public Object doInHibernate(Session session)	throws HibernateException {
			Account account = null;
			Object[] tokens = {name};
			// Matches on the username property, not accountName as the other name lookups do.
			String query = "from Account Account where Account.username=?";
		
			Query queryObject = session.createQuery(query); 
			queryObject.setParameter(0, name); 
			List l = queryObject.list(); 
			account = (Account)l.get(0);
			// initialize the lazy profile collection while the session is open
			account.getProfile().size();
			return account; 
			}
		}; 
		return (Account) getHibernateTemplate().execute(callback);
	}
	
	public void delete(Account account) throws DataAccessException
	{
		hibernateTemplate.delete(account);
	}
	
	public void changePassword(Account account) throws DataAccessException
	{
		hibernateTemplate.update(account);
	}	
	
	public boolean accountExists(String userName) throws DataAccessException
	{
		Object[] tokens = {userName};
		List l = hibernateTemplate.find("from Account Account where Account.accountName = ?", tokens);
		
		// Any match counts, so duplicate names also give true.
		if(l.size() > 0) return true;
		
		return false;
	}
	
	@Override
	public Profile findDefaultProfile(String userName)
			throws DataAccessException {
		Profile accountProfile = null;
		// Positional order matters: TRUE binds to defaultProfile, then userName to username.
		Object[] tokens = {Boolean.TRUE, userName};
		String query ="select A,AP,T from Account A " 
			  + " join A.profile AP "
			  + " join AP.title T "
			  + " where AP.defaultProfile=? and A.username=?";
		
		List l = hibernateTemplate.find(query, tokens);
		
		// Each row is an Object[] in select order {Account, Profile, title}, so index 1 is the
		// profile; only the first row is used.
		Object[] l2 = (Object[]) l.get(0);
		accountProfile = (Profile) l2[1];
		
		return accountProfile;
	}

	@Override
	public void updateProfile(Profile accProfile) throws DataAccessException {
		hibernateTemplate.update(accProfile);
	}

	@Override
	public Account getAccountRoles(final String userName)
			throws DataAccessException {	
		
		HibernateCallback callback = 
				new HibernateCallback() { 

				public Object doInHibernate(Session session)	throws HibernateException {
					Account account = null;
					// Looks up by accountName, unlike findProfiles, which uses username.
					String query = "from Account Account where Account.accountName=?";
				
					Query queryObject = session.createQuery(query);
					queryObject.setParameter(0, userName);
					
					List l = queryObject.list();
					
					account = (Account)l.get(0);
					// initialize the lazy role collection while the session is open
					account.getRoleInfoMany().size();
					return account;
				}
			}; 
		return (Account) getHibernateTemplate().execute(callback);
		
	}

}
