/*
 * Implements the account operations on Hibernate through Spring's HibernateTemplate, finding
 * accounts by accountName with HQL. Before writing, create and updateProfile swap the titles,
 * institutions, countries and roles held by the new objects for the matching database rows, saving
 * a title only when none exists. Reads that must return a filled collection run inside a
 * HibernateCallback and touch that collection before the session closes. setHibernateTemplate must
 * be called before any other method.
 */
package org.renvivel.ohs.persistence.account.dao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.renvivel.ohs.dfs.account.Account;
import org.renvivel.ohs.dfs.account.AccountProfile;
import org.renvivel.ohs.dfs.account.Country;
import org.renvivel.ohs.dfs.account.Institution;
import org.renvivel.ohs.dfs.account.Roles;
import org.renvivel.ohs.dfs.account.Title;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.HibernateTemplate;

public class AccountDAOHibernate  implements AccountDAO{

	/**
	 * Stays null until setHibernateTemplate runs; every method goes through it.
	 */
	private HibernateTemplate hibernateTemplate;
	
	public Account getAccount(Integer id) throws DataAccessException{
		// load may return an uninitialised proxy, so a missing id can surface only when the result
		// is first read.
		return  (Account) hibernateTemplate.load(Account.class, id);  
	}
	
	public void create(Account account) throws DataAccessException {
		/*
		 * Resolve the related Title, Institution and Roles
		 * against the database before saving the account.
		 */
		Collection accountProfiles = account.getAccountProfile();
		// Titles and institutions are resolved for every profile before the roles, so an unknown
		// role throws from setRoles and saveOrUpdate is never reached.
		Iterator accountIterator = accountProfiles.iterator();		
		while(accountIterator.hasNext()){
			
			AccountProfile profile = (AccountProfile)accountIterator.next(); 
			setTitle(profile);
			setInstitution(profile);			
		}
		setRoles(account);
		hibernateTemplate.saveOrUpdate(account);
	}

	public void updateAccount(Account account) throws DataAccessException {
		hibernateTemplate.update(account);
	}

	public HibernateTemplate getHibernateTemplate() throws DataAccessException{
		return this.hibernateTemplate;
	}

	public void setHibernateTemplate(HibernateTemplate hibernateTemplate) {
		this.hibernateTemplate = hibernateTemplate;
	}

	public Account getFullAccountDatails(String accountName) throws IllegalArgumentException, DataAccessException{
		String queryString = "from Account Account where Account.accountName = ?";
		Account user;
		String[] accountNames = {accountName};
		List result = hibernateTemplate.find(queryString, accountNames);
		// More than one match throws IllegalArgumentException; no match makes result.get(0) throw
		// IndexOutOfBoundsException.
		if (result.size() > 1){
			throw new IllegalArgumentException("Duplicate username in system");
		}
		
		user = (Account) result.get(0);
		return user;		
	}
	
	/**
	 * Same query and one-row rule as getFullAccountDatails.
	 */
	public Account getAccount(String accountName) throws DataAccessException{
		String queryString = "from Account Account where Account.accountName = ?";
		Account user;
		String[] accountNames = {accountName};
		List result = hibernateTemplate.find(queryString, accountNames);
		if (result.size() > 1){
			throw new IllegalArgumentException("Duplicate username in system");
		}
		
		user = (Account) result.get(0);
		return user;		
	}	
	
	public Account getUserAndProfiles(final String accountName) throws DataAccessException{
		HibernateCallback callback = new HibernateCallback(){
			public Object doInHibernate(Session session) throws HibernateException{
				Account account=null;
				String hqlQuery = "from Account Account where Account.accountName=?";
				Query queryObject = session.createQuery(hqlQuery);
				queryObject.setParameter(0, accountName);
				// As with the name lookups, an unknown name makes get(0) throw
				// IndexOutOfBoundsException.
				account = (Account)queryObject.list().get(0);
				// size() forces the profiles to load while the session is open, so the caller can
				// read them after execute returns.
				account.getAccountProfile().size();
				return account;
			}
		};
		return (Account)getHibernateTemplate().execute(callback);	
	}
	
	/*
	 * Set the title
	 */
	private void setTitle(AccountProfile profile) {
		String queryString = "from Title Title where Title.title = ?";
		String[] titleName = {profile.getTitleId().getTitle()};
		List result = hibernateTemplate.find(queryString, titleName);
		// A title with no row is saved from the profile's own Title; the query is rerun so the
		// profile always ends up holding the persisted instance, and a second profile with the
		// same title reuses that row.
		if (result.size() == 0){
			hibernateTemplate.save(profile.getTitleId());
		}
		result = hibernateTemplate.find(queryString, titleName);
		Title title = (Title)result.get(0);
		profile.setTitleId(title);
	}

	/*
	 * Set the roles
	 */
	private void setRoles(Account account) {
		String queryString= "from Roles Roles where Roles.roleName = ?";
		String[] name = {null};
		Collection roles = account.getRolesMany();
		Collection rolesDB = new ArrayList();
		Iterator rolesIterator = roles.iterator();
		
		while(rolesIterator.hasNext()){
			Roles role = (Roles)rolesIterator.next();			
			name[0] = role.getRoleName();
			List result = hibernateTemplate.find(queryString, name);
			// Each role is swapped for the first row with its roleName; an unknown name throws
			// IllegalArgumentException naming it, before the account's roles change.
			if (result.size() > 0){
				Roles roleDB = (Roles)result.get(0);
				rolesDB.add(roleDB);
			}else{
				throw new IllegalArgumentException ("Roles does not exist on database " + name[0]);
			}
		}	
		// The roles become a new list of database instances, in the order the account held them.
		account.setRolesMany(rolesDB);
	}

	/*
	 * Set the country
	 */
	private void setCountry(Institution institution){
		String queryString = "from Country Country where Country.country = ?";
		// The name is trimmed before matching; a name with no row makes get(0) throw
		// IndexOutOfBoundsException.
		String[] country = {institution.getCountry().getCountry().trim()};
		List result = hibernateTemplate.find(queryString, country);
		Country countryVar = (Country)result.get(0);
		institution.setCountry(countryVar);
	}
	
	/*
	 * Set the institution
	 */
	private void setInstitution(AccountProfile profile){		
		Institution institution = profile.getAddress().getInstitution();
		String queryString = "from Institution Institution where Institution.institutionName = ? AND Institution.country.country = ?";
		// Matches name and country together, so one name under two countries stays two
		// institutions.
		Object[] institutionName = {institution.getInstitutionName(), institution.getCountry().getCountry()};
		List result = hibernateTemplate.find(queryString, institutionName);
		// An unknown institution stays the profile's own object with only its country swapped for
		// the database row; a known one replaces it outright.
		if (result.size() == 0){
			institution = profile.getAddress().getInstitution();
			setCountry(institution);
		}else{
			Institution inst = (Institution)result.get(0);
			profile.getAddress().setInstitution(inst);
		}
	}

	public void delete(Account account) throws DataAccessException {
		hibernateTemplate.delete(account);
	}

	public void changePassword(Account account) throws DataAccessException {
		hibernateTemplate.update(account);		
	}

	public boolean accountExists(String accountName) throws DataAccessException {
		boolean hasAccount = false;
		String queryString = "from Account Account where Account.accountName = ?";
		String[] accName = {accountName};
		List result = hibernateTemplate.find(queryString, accName);
		if(result.size() > 0){
			hasAccount = true;
		}
		return hasAccount;
	}
	
	public AccountProfile getDefaultProfile(final String accountName) throws DataAccessException{
		HibernateCallback callback = new HibernateCallback(){
			public Object doInHibernate(Session session) throws HibernateException{
			    Query q = session.createQuery("from Account as account inner join account.accountProfile as defaultProfileItem where defaultProfileItem.defaultProfile = :defProfile  AND account.accountName = :accName");
			    q.setBoolean( "defProfile", true );
			    q.setString( "accName", accountName );
			    List filterAccProfile = q.list();
			    Iterator filterAccIterator = filterAccProfile.iterator();
			    // Each row is an Object[] of the joined account and profile, so pair[1] is the
			    // profile; only the first default is returned, and none makes next() throw
			    // NoSuchElementException.
			    Object[] pair = (Object[]) filterAccIterator.next();
			    AccountProfile accountProfile = (AccountProfile) pair[1];
			 	return accountProfile;
			}
		};
		return (AccountProfile)getHibernateTemplate().execute(callback);
	}
	
	public AccountProfile getDefaultProfile(final Account account) throws DataAccessException{
		HibernateCallback callback = new HibernateCallback(){
			public Object doInHibernate(Session session) throws HibernateException{						
				Account accountTemp = getUserAndProfiles(account.getAccountName()); 
				session.createFilter( accountTemp.getAccountProfile(), "where this.defaultProfile = ?" ).setParameter( 0, Boolean.TRUE ).list();
				return  null;
			}
		};
		return (AccountProfile)getHibernateTemplate().execute(callback);
	}	
	
	public void updateProfile(AccountProfile accProfile) throws DataAccessException {
		// Resolves title and institution as create does, so the update refers to persisted
		// reference rows.
		setTitle(accProfile);
		setInstitution(accProfile);
		hibernateTemplate.update(accProfile);
	}
	
	public Account getAccountRoles(final String userName) throws DataAccessException{
		HibernateCallback callback = new HibernateCallback(){
			public Object doInHibernate(Session session) throws HibernateException{
				Account account=null;
				String hqlQuery = "from Account Account where Account.accountName=?";
				Query queryObject = session.createQuery(hqlQuery);
				queryObject.setParameter(0, userName);
				account = (Account)queryObject.list().get(0);
				// Same as getUserAndProfiles but forces the roles collection to load instead.
				account.getRolesMany().size();
				return account;
			}
		};
		return (Account)getHibernateTemplate().execute(callback);
	}
}
