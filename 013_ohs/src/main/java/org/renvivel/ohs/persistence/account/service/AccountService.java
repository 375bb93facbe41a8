/*
 * Declares the account operations offered above the persistence layer. Its methods mirror
 * AccountDAO one for one, with the same names, parameters and DataAccessException, so an
 * implementation can pass each call straight to a DAO.
 */
package org.renvivel.ohs.persistence.account.service;

import org.renvivel.ohs.dfs.account.Account;
import org.renvivel.ohs.dfs.account.AccountProfile;
import org.springframework.dao.DataAccessException;

public interface AccountService {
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
	 * Takes the account object rather than its name to find its default profile.
	 */
	public AccountProfile getDefaultProfile(Account acc) throws DataAccessException;
	public Account getAccountRoles(String userName) throws DataAccessException;
}
