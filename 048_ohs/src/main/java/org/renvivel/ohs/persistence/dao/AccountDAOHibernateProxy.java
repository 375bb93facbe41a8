/*
 * Implements account persistence on a Spring HibernateTemplate. Plain saves, updates and deletes
 * go straight to the template, and lookups by account name run HQL with positional parameters.
 * Work that must touch lazy collections runs in a HibernateCallback inside one session. Before a
 * write, setTitle and setInstitution replace each profile's Title, Institution and Country with
 * stored instances, creating the Title or Institution when none matches.
 */
package org.renvivel.ohs.persistence.dao;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.renvivel.ohs.dfs.AccountInterface;
import org.renvivel.ohs.dfs.AccountProfile;
import org.renvivel.ohs.dfs.Country;
import org.renvivel.ohs.dfs.Institution;
import org.renvivel.ohs.dfs.Title;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * Hibernate implementation of the persistence layer for the persistent object 'Account'
 */
public class AccountDAOHibernateProxy implements AccountDAOProxy {
  /**
   * The default template is built without a SessionFactory, so setHibernateTemplate must supply a
   * configured one before any data call.
   */
  private HibernateTemplate hibernateTemplate = new HibernateTemplate();

  /**
   * Retrieve the persistent instance using the supplied identifier
   * 
   * @param id the identity of the object to load
   */
  
  public AccountInterface getAccount(Integer id) throws DataAccessException {
		// load may return an uninitialised proxy and fails only on first access if the id does
		// not exist.
		return (AccountInterface)hibernateTemplate.load(org.renvivel.ohs.dfs.AccountTarget.class, id);
}
  
  // Resolves each profile's Title and Institution (with its Country) to persistent
  // instances before the account itself is saved.
  public void create(AccountInterface account) throws DataAccessException {
      // The profile collection must be non-null. Each element must be an AccountProfile with a
      // Title and an Address whose Institution has a Country.
      Collection c = account.getAccountProfile();
      Iterator iterator = c.iterator();
      while(iterator.hasNext()) {
          AccountProfile profile = (AccountProfile)iterator.next();
          setTitle(profile);
          setInstitution(profile);
      }
      // saveOrUpdate inserts when the account has no id yet and updates it otherwise.
      hibernateTemplate.saveOrUpdate(account);
  }

  /**
   * Update the state of the supplied object
   *
   * @param account the object to update
   */
  public void updateAccount(AccountInterface account) throws DataAccessException {
      hibernateTemplate.update(account);
  }
  /**
   * A convenience method that allows templating and subclassing.
   * 
   * @return the currently configured hibernate template
   */
  public HibernateTemplate getHibernateTemplate() throws DataAccessException {
    return hibernateTemplate;
  }

  /**
   * Set the hibernate template against which we wish to persist data.
   * 
   * @param hibernateTemplate the configured hibernate template
   */
  public void setHibernateTemplate(HibernateTemplate hibernateTemplate) {
      this.hibernateTemplate = hibernateTemplate;
  }
  /**
   * Fetch User Details
   * @param userName
   * @return User
   */
  public AccountInterface getFullAccountDatails(final String userName) throws IllegalArgumentException, DataAccessException {
      String[] tokens =  {userName};
      // The name is bound as the single positional parameter. More than one match throws
      // IllegalArgumentException, and no match makes get(0) throw IndexOutOfBoundsException, so
      // the name must exist.
      List l = hibernateTemplate.find("from Account Account where Account.accountName = ?", tokens);
      if(l.size() >  1) throw new IllegalArgumentException("Duplicate username in system");
      AccountInterface user = (AccountInterface)l.get(0);
      return user;
   }

  public AccountInterface getAccount(String userName) throws DataAccessException {
      String[] tokens =  {userName};
      // Same query and checks as getFullAccountDatails, returning the one matching account.
      List l = hibernateTemplate.find("from Account Account where Account.accountName = ?", tokens);
      if(l.size() >  1) throw new IllegalArgumentException("Duplicate username in system");
      AccountInterface user = (AccountInterface)l.get(0);
      return user;
   }

	public AccountInterface getUserAndProfiles(final String name) throws DataAccessException{
		HibernateCallback callback = new HibernateCallback() {
			public Object doInHibernate(Session session) throws HibernateException {
				AccountInterface account = null;
				String query = "from Account Account where Account.accountName=?";
				Query queryObject = session.createQuery(query);
				queryObject.setParameter(0,name);
				account = (AccountInterface)queryObject.list().get(0);
				// initializes the lazy profile collection inside the session
				account.getAccountProfile().size();
			    return account;
			}
		};
		// execute runs the callback with a template-managed session, so the profiles touched
		// inside it are already loaded when the call returns.
		return (AccountInterface)getHibernateTemplate().execute(callback);
	}  
  
  private void setTitle(AccountProfile profile) {
      String[] tokens =  {profile.getTitleId().getTitle() };
      // Example: a profile titled "Dr" with no stored "Dr" row has its transient Title saved. The
      // second query then finds that row, or the one that already existed, and its first result
      // replaces the profile's Title.
      List l = hibernateTemplate.find("from Title Title where Title.title = ?", tokens); 
      if(l.size() ==  0)  hibernateTemplate.save(profile.getTitleId());
      
      l = hibernateTemplate.find("from Title Title where Title.title = ?", tokens);
      Title title = (Title) l.get(0);
      profile.setTitleId(title);
  }
  
  private void setCountry(Institution institution) {
      String[] tokens =  { institution.getCountry().getCountry() };
      // Countries are never created here. The name must already be stored, or get(0) throws
      // IndexOutOfBoundsException; the first match replaces the institution's Country.
      List l = hibernateTemplate.find("from Country Country where Country.country = ?", tokens);
      Country country = (Country) l.get(0);
      institution.setCountry(country);      
  }
  private void setInstitution(AccountProfile profile) {
      Institution institution = profile.getAddress().getInstitution();
      Object[] tokens = new Object[2];
      // The Country is resolved first because its stored countryId is the second query parameter,
      // so an institution is matched by both name and country.
      setCountry(institution);
      tokens[0] = institution.getInstitutionName();
      tokens[1] = institution.getCountry().getCountryId();
      List l = hibernateTemplate.find("from Institution Institution where Institution.institutionName = ? AND Institution.country.countryId = ?", tokens);
      // With no match, the profile's own Institution is saved as a new row. Otherwise the stored
      // one replaces it on the Address.
      if(l.size() ==  0) {
          institution = profile.getAddress().getInstitution();
          setCountry(institution);
          hibernateTemplate.save(profile.getAddress().getInstitution());
      } else {
          Institution inst = (Institution)l.get(0);
          profile.getAddress().setInstitution(inst);
      }
  }
  public void delete(AccountInterface account) throws DataAccessException {
      hibernateTemplate.delete(account);
  }

  public void changePassword(AccountInterface account) throws DataAccessException {
      // Identical to updateAccount: the account must already carry the new password, which update
      // writes along with every other property.
      hibernateTemplate.update(account);
  }
  public boolean accountExists(String userName)  throws DataAccessException {
      String[] tokens =  {userName};
      List l = hibernateTemplate.find("from Account Account where Account.accountName = ?", tokens);
      // Returns true for one or more matching rows, so duplicate names still count as existing.
      if(l.size() >  0) return  true;
      return false;
  }
  public AccountProfile getDefaultProfile(final String userName)  throws DataAccessException {
      HibernateCallback callback = new HibernateCallback() {
          public Object doInHibernate(Session session) throws HibernateException {
              Query q= session.createQuery (
              "from Account as account inner join account.accountProfile as defaultProfileItem where defaultProfileItem.defaultProfile = :defProfile  AND account.accountName = :accName");
              q.setBoolean("defProfile", true);
              q.setString("accName", userName);
              java.util.List filterAccProfile = q.list();
              Iterator filterAccIterator = filterAccProfile.iterator();
              // Each row of the inner join is an Object array of the account and the joined
              // profile, so index 1 is the profile. Only the first row is used, and a missing
              // default profile makes next throw NoSuchElementException.
              java.lang.Object[] pair = (java.lang.Object[])filterAccIterator.next();
              AccountProfile accountProfile = (AccountProfile) pair[1];
              return accountProfile;
         }
      };
      return (AccountProfile)getHibernateTemplate().execute(callback);
  }
 
  
  public AccountProfile getDefaultProfile(final AccountInterface account) throws DataAccessException {
      HibernateCallback callback = new HibernateCallback() {
          public Object doInHibernate(Session session) throws HibernateException {
              AccountInterface accountTemp = getUserAndProfiles(account.getAccountName());
              session.createFilter(accountTemp.getAccountProfile(), "where this.defaultProfile = ?").setParameter(0, Boolean.TRUE).list();
              return null;
         }
      };
      return (AccountProfile)getHibernateTemplate().execute(callback);
  }
  public void updateProfile(AccountProfile accProfile) throws DataAccessException {
      // Title and Institution are resolved first, as in create, so the updated profile references
      // stored rows.
      setTitle(accProfile);
      setInstitution(accProfile);
      hibernateTemplate.update(accProfile);
  }
}
