/*
 * Authenticates through the remote manager, which must be an EsoAuthenticationManager, and
 * rebuilds a username/password token from the returned principal's name and authorities. Normally
 * the typed password is passed on. When impersonation is requested, it loads the returned user's
 * light account and substitutes that account's stored password. An account whose password contains
 * the INVALID_ marker is rejected, and a ServiceException during the lookup becomes
 * UsernameNotFoundException.
 */
package org.renvivel.ohs.p2pp.gui.springrc.security;

import org.acegisecurity.Authentication;
import org.acegisecurity.AuthenticationException;
import org.acegisecurity.GrantedAuthority;
import org.acegisecurity.providers.UsernamePasswordAuthenticationToken;
import org.acegisecurity.providers.rcp.RemoteAuthenticationException;
import org.acegisecurity.providers.rcp.RemoteAuthenticationProvider;
import org.acegisecurity.userdetails.UserDetails;
import org.acegisecurity.userdetails.UsernameNotFoundException;
import org.apache.commons.lang.StringUtils;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.user.EsoAuthenticationManager;
import org.renvivel.ohs.dal.utils.EsoAuthenticatorUtils;
import org.renvivel.ohs.domain.user.Account;

public class EsoAuthenticationProvider extends RemoteAuthenticationProvider  {

	private final String invalidPrefix = "INVALID_";

	public Authentication authenticate(Authentication authentication) throws AuthenticationException {

		String username = authentication.getPrincipal().toString();
		String password = authentication.getCredentials().toString();
		
		Authentication returnedAuthentication = ((EsoAuthenticationManager) getRemoteAuthenticationManager())
				.getAuthentication(username, password);
		
		GrantedAuthority[] authorities = returnedAuthentication.getAuthorities();
		String returnedUsername = ((UserDetails)returnedAuthentication.getPrincipal()).getUsername();

		boolean isImpersonationRequested = EsoAuthenticatorUtils.isImpersonationRequested(authentication.getName());
		Account accountLight = null;
		// A missing light account, or one with an empty stored password, leaves the typed password
		// in place.
		String returnedPassword = password;
		if (isImpersonationRequested) {
			StringBuffer invalid = new StringBuffer();
			invalid.append(invalidPrefix);
			try {
				accountLight = ((EsoAuthenticationManager) getRemoteAuthenticationManager())
						.findAccountLight(returnedUsername);
				if (accountLight != null && StringUtils.isNotEmpty(accountLight.getPasswd())) {
					returnedPassword = accountLight.getPasswd();
					// The password is swapped before this check, but the check throws, so a marked
					// value is never returned; a stored value of "INVALID_abc" is rejected.
					if (accountLight.getPasswd().contains(invalid)) {
						throw new RemoteAuthenticationException("Invalid username or password");
					}
				}
			} catch (ServiceException e) {
				// DualAuthenticationProvider has no handler for this exception on its remote path,
				// so there it reaches the generic Throwable branch and is only logged.
				throw new UsernameNotFoundException("User not found");
			}
		}
		// Acegi's three-argument constructor marks the token authenticated, carrying the server's
		// username and authorities.
		authentication = new UsernamePasswordAuthenticationToken(returnedUsername,
				returnedPassword, authorities);
		return authentication;
	}
}
