/*
 * Declares account persistence: looking accounts up by numeric id or login, loading an account
 * with its profiles or roles, reading and saving a default profile, checking whether a name
 * exists, and creating, updating, changing the password of and deleting accounts; every method may
 * throw Spring's DataAccessException.
 */
package org.renvivel.ohs.persistence.dao;

import org.renvivel.ohs.dfs.account.Account;
import org.renvivel.ohs.dfs.account.Profile;
import org.springframework.dao.DataAccessException;

public interface AccountDAO
{
	public Account find(Integer id) throws DataAccessException;
	
	public Account find(String login) throws DataAccessException;

	public Account findProfiles(String login) throws DataAccessException;
	
	public Profile findDefaultProfile(String login) throws DataAccessException;
	
	public void updateProfile(Profile p) throws DataAccessException;
	
	public void create(Account account) throws DataAccessException;

	public void updateAccount(Account account) throws DataAccessException;

	public void changePassword(Account account) throws DataAccessException;
	
	public void delete(Account account) throws DataAccessException;
	
	public boolean accountExists(String accountName) throws DataAccessException;
	
	public Account getAccountRoles(String userName) throws DataAccessException;
	
}
