/*
 * Remote authentication contract that adds a direct username/password check and a lookup returning
 * a stripped-down Account.
 */
package org.renvivel.ohs.dal.user;

import org.acegisecurity.Authentication;
import org.acegisecurity.providers.rcp.RemoteAuthenticationManager;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.user.Account;

public interface EsoAuthenticationManager extends RemoteAuthenticationManager {

  /**
   * In EsoAuthenticationManagerImpl a rejected login surfaces as an unchecked
   * RemoteAuthenticationException, not as a null result.
   */
  Authentication getAuthentication(String username, String password);

  /**
   * Find an account, build it from the persisted information but only set the minimum
   * information (id, username and password).
   *
   * @param accountName The name of the account to find
   * @return The account
   * @throws ServiceException
   */
  public Account findAccountLight(String accountName) throws ServiceException;

}
