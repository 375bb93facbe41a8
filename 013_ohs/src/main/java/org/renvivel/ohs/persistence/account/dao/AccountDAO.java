/*
 * Declares the account persistence operations: loading an account by id or by name, loading it
 * with its profiles or roles, finding its default profile, updating a profile, and creating,
 * updating, deleting and checking for accounts. Every method may throw Spring's unchecked
 * DataAccessException, so callers need no checked-exception handling.
 */
package org.renvivel.ohs.persistence.account.dao;

import org.renvivel.ohs.dfs.account.Account;
import org.renvivel.ohs.dfs.account.AccountProfile;
import org.springframework.dao.DataAccessException;

public interface AccountDAO{
	
	public Account getAccount(Integer id) throws DataAccessException;

	public Account getAccount(String accountName) throws DataAccessException;

	public Account getUserAndProfiles(String accountName) throws DataAccessException;
	
	public AccountProfile getDefaultProfile(String accountName) throws DataAccessException;
	
	public void updateProfile(AccountProfile prof) throws DataAccessException;	
	
	public void create(Account account) throws DataAccessException;

	public void updateAccount(Account account) throws DataAccessException;

	public void changePassword(Account account) throws DataAccessException;
	
	public void delete(Account account) throws DataAccessException;

	public boolean accountExists(String accountName) throws DataAccessException;
	
	/**
	 * Overload that takes the account object itself rather than its name.
	 */
	public AccountProfile getDefaultProfile(Account acc) throws DataAccessException;
	
	public Account getAccountRoles(String userName) throws DataAccessException;
}
