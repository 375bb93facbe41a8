/*
 * Declares the account operations the persistence layer offers: lookups by numeric id or user
 * name, loading an account with its profiles, reading the default profile, and creating, updating,
 * deleting, re-passwording and role-loading an account. Every method declares Spring's unchecked
 * DataAccessException.
 */
package org.renvivel.ohs.persistence.service;

import org.renvivel.ohs.dfs.account.Account;
import org.renvivel.ohs.dfs.account.Profile;
import org.springframework.dao.DataAccessException;

public interface AccountService {
	/**
	 * The two getAccount overloads differ only in the key used, a numeric id or a user name.
	 */
	public Account getAccount(Integer id)
			throws DataAccessException;
	public Account getAccount(String  userName)
			throws DataAccessException;
	public Account getUserAndProfiles(String  userName)
			throws DataAccessException;
	public Profile findDefaultProfile(String  userName) 
			throws DataAccessException;
	public void updateProfile(Profile accProfile) 
			throws DataAccessException;
        
        public void create(Account account) throws DataAccessException;
        
        public void updateAccount(Account account) throws DataAccessException;

	public void changePassword(Account account) throws DataAccessException;
	
	public void delete(Account account) throws DataAccessException ;

	public boolean accountExists(String userName) throws DataAccessException;
	
	public Account getAccountRoles(String userName) 
			throws DataAccessException; 
}
