/*
 * Implements AccountService by passing each call unchanged to an AccountDAO and returning its
 * result, adding no checks or logic of its own.
 */
package org.renvivel.ohs.persistence.account.service;

import org.renvivel.ohs.dfs.account.Account;
import org.renvivel.ohs.dfs.account.AccountProfile;
import org.renvivel.ohs.persistence.account.dao.AccountDAO;
import org.renvivel.ohs.persistence.account.dao.AccountDAOHibernate;
import org.springframework.dao.DataAccessException;

public class AccountServiceImpl implements AccountService{
	
	/**
	 * Target of every delegated call; replaced through setAccountDAO.
	 */
	private AccountDAO accountDAO;

	public AccountServiceImpl() {
		super();
		// The DAO built here starts without a HibernateTemplate, so any database call through it
		// fails until a configured DAO is set through setAccountDAO.
		this.accountDAO = new AccountDAOHibernate();
	}

	public Account getAccount(Integer id) throws DataAccessException {
		// Returns whatever the DAO's load gives, which may be a proxy not yet read from the
		// database.
		return accountDAO.getAccount(id);
	}

	public Account getAccount(String accountName) throws DataAccessException {
		return accountDAO.getAccount(accountName);
	}	

	public Account getUserAndProfiles(String accountName) throws DataAccessException{
		return accountDAO.getUserAndProfiles(accountName);
	}
	
	public AccountProfile getDefaultProfile(String accountName) throws DataAccessException{
		return accountDAO.getDefaultProfile(accountName);
	}	

	public void create(Account account) throws DataAccessException {
		accountDAO.create(account);
	}

	public void updateAccount(Account account) throws DataAccessException {
		accountDAO.updateAccount(account);
	}

	public void changePassword(Account account) throws DataAccessException {
		accountDAO.changePassword(account);
	}

	public void delete(Account account) throws DataAccessException {
		accountDAO.delete(account);		
	}

	public boolean accountExists(String accountName) throws DataAccessException{
		return accountDAO.accountExists(accountName);
	}
	
	public AccountProfile getDefaultProfile(Account acc) throws DataAccessException{
		return accountDAO.getDefaultProfile(acc);
	}
	
	public void updateProfile(AccountProfile accProfile) throws DataAccessException {
		accountDAO.updateProfile(accProfile);
	}
	
	public Account getAccountRoles(String userName) throws DataAccessException{
		return accountDAO.getAccountRoles(userName);
	}

	public AccountDAO getAccountDAO() {
		return accountDAO;
	}

	/**
	 * Replaces the DAO built by the constructor; all later calls go to the new one.
	 */
	public void setAccountDAO(AccountDAO accountDAO) {
		this.accountDAO = accountDAO;
	}	
}
