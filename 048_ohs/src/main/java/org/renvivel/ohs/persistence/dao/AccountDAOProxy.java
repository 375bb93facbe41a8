package org.renvivel.ohs.persistence.dao;

import org.renvivel.ohs.dfs.AccountInterface;
import org.renvivel.ohs.dfs.AccountProfile;
import org.springframework.dao.DataAccessException;

/**
 * Basic persistent interface for the object 'Account'
 */
public interface AccountDAOProxy {
  /**
   * Retrieve the persistent instance using the supplied identifier
   * 
   * @param id the identity of the object to load
   */
  AccountInterface getAccount(Integer id) throws DataAccessException;
  /**
   * Fails if no account has the name, and with IllegalArgumentException if several do.
   */
  AccountInterface getAccount(String accountName) throws DataAccessException;
  /**
   * Returns the account with its profiles already loaded, for use outside a session.
   */
  AccountInterface getUserAndProfiles(String accountName) throws DataAccessException;
  /**
   * The account's profile flagged as default; there must be one.
   */
  AccountProfile getDefaultProfile(String accountName) throws DataAccessException;
  void updateProfile(AccountProfile accProfile)  throws DataAccessException;
  
  /**
   * Saves the transient persistent object.
   * (First stores 'Title' if it is not yet existing.)
   *
   * @param account the transient object to save
   */
  void create(AccountInterface account) throws DataAccessException;

  /**
   * Update the state of the supplied object
   *
   * @param account the object to update
   */
  void updateAccount(AccountInterface account) throws DataAccessException;

  /**
   * Writes the whole account, not the password alone.
   */
  void changePassword(AccountInterface account) throws DataAccessException;

  /**
   * Delete the persistent state represented by the supplied object
   *
   * @param account the persistent object to delete
   */
  void delete(AccountInterface account) throws DataAccessException;


  /**
   * True when at least one account has the name.
   */
  boolean accountExists(String accountName)  throws DataAccessException;
  AccountProfile getDefaultProfile(AccountInterface account) throws DataAccessException;
  
}
