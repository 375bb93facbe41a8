/*
 * Wraps credentials in a token for the authentication manager inherited from the acegi base class,
 * and builds login-only Account copies from AccountService data. The authentication manager and
 * accountService must both be set before either method is used.
 */
package org.renvivel.ohs.dal.user;

import org.acegisecurity.Authentication;
import org.acegisecurity.AuthenticationException;
import org.acegisecurity.providers.UsernamePasswordAuthenticationToken;
import org.acegisecurity.providers.rcp.RemoteAuthenticationException;
import org.acegisecurity.providers.rcp.RemoteAuthenticationManagerImpl;
import org.acegisecurity.userdetails.UsernameNotFoundException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.user.Account;

public class EsoAuthenticationManagerImpl extends RemoteAuthenticationManagerImpl implements EsoAuthenticationManager {

  private AccountService accountService;
	
	public Authentication getAuthentication(String username, String password) throws RemoteAuthenticationException {		
		UsernamePasswordAuthenticationToken request = new UsernamePasswordAuthenticationToken(username,password);		
		try {
			// getAuthenticationManager() is inherited, and the manager it returns alone decides
			// the outcome.
			Authentication returnedAuthentication = getAuthenticationManager().authenticate(request);
			return returnedAuthentication;
		} catch (AuthenticationException authEx) {
			// Only the message text is carried into the remote exception; the original exception
			// object is not passed on.
			throw new RemoteAuthenticationException(authEx.getMessage());
		}
	}

    public Account findAccountLight(String username) throws ServiceException {
        Account account = accountService.findAccount(username);

        Account accountLight = new Account();
        // An unknown username fails with UsernameNotFoundException, an unchecked acegi exception,
        // rather than the declared ServiceException or a null.
        if (account == null) {
            throw new UsernameNotFoundException("User not found: " + username);
        } else {
            // Only the id, username and stored password are copied; every other field of the new
            // Account keeps its default.
            accountLight.setId(account.getId());
            accountLight.setUsername(account.getUsername());
            accountLight.setPasswd(account.getPasswd());
        }
        return accountLight;
    }

    public AccountService getAccountService() {
        return accountService;
    }

    public void setAccountService(AccountService accountService) {
        this.accountService = accountService;
    }
}
