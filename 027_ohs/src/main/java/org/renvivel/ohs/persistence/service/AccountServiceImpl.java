/*
 * Passes each AccountService call straight to an AccountDAO, adding one step of its own: create
 * also sends an account email through AccountEmail once the account is stored. Both collaborators
 * arrive through setters and must be set before any service method runs, or the call fails with a
 * NullPointerException.
 */
package org.renvivel.ohs.persistence.service;

import org.renvivel.ohs.dfs.account.Account;
import org.renvivel.ohs.dfs.account.Profile;
import org.renvivel.ohs.persistence.dao.AccountDAO;
import org.renvivel.ohs.persistence.dao.AccountEmail;
import org.springframework.dao.DataAccessException;
import org.springframework.mail.MailException;

public class AccountServiceImpl implements AccountService {
	/**
	 * Set through setAccountDAO; every service method delegates to it.
	 */
	private AccountDAO accountDAO;
	/**
	 * Set through setAccountEmail; only create uses it.
	 */
	private AccountEmail accountEmail;

	public Account getAccount(Integer id) throws DataAccessException {
		return accountDAO.find(id);
	}

	public Account getAccount(String  userName) 
			throws DataAccessException {
		return accountDAO.find(userName);				
	}

	public Account getUserAndProfiles(String  userName) 
			throws DataAccessException {
		return accountDAO.findProfiles(userName);				
	}

	public Profile findDefaultProfile(String  userName) 
			throws DataAccessException {
		return accountDAO.findDefaultProfile(userName);
	}

	public void updateProfile(Profile accProfile) 
			throws DataAccessException {
		accountDAO.updateProfile(accProfile);
	}

	@Override
	public void create(Account account) throws DataAccessException, MailException{

                // The store runs first, so no email is sent when it throws. If the email then
                // fails, MailException propagates while the account stays stored, since nothing
                // here undoes the create. MailException can be added to the throws clause because
                // it is unchecked.
                accountDAO.create(account);
                accountEmail.sendAccountEmail(account);
                
        }

	@Override
	public void updateAccount(Account account) throws DataAccessException {
                accountDAO.updateAccount(account);
        }


	@Override
	public void changePassword(Account account) throws DataAccessException {
		accountDAO.changePassword(account);
	}
	
	@Override
	public void delete(Account account) throws DataAccessException {
		accountDAO.delete(account);
	}	

	@Override
	public boolean accountExists(String userName) throws DataAccessException {
		return accountDAO.accountExists(userName);
	}	

	@Override
	public Account getAccountRoles(String userName) throws DataAccessException {
		return accountDAO.getAccountRoles(userName);
	}
	

	/**
	 * @return the accountDAO
	 */
	public AccountDAO getAccountDAO() {
		return accountDAO;
	}

	/**
	 * @param accountDAO the accountDAO to set
	 */
	public void setAccountDAO(AccountDAO accountDAO) {
		// Replacing the DAO affects every later call, because no method keeps its own reference.
		this.accountDAO = accountDAO;
	}

	/**
	 * @return the accountEmail
	 */
	public AccountEmail getAccountEmail() {
		return accountEmail;
	}

	/**
	 * @param accountEmail the accountEmail to set
	 */
	public void setAccountEmail(AccountEmail accountEmail) {
		this.accountEmail = accountEmail;
	}
	
	

}
