/*
 * Plugs an AuthService into Acegi as an AuthenticationProvider. A true answer yields a new
 * authenticated token carrying the caller's principal and credentials with the single authority
 * ROLE_ADMIN, and a false answer raises BadCredentialsException.
 */
package org.renvivel.ohs.dal.phase2.service;

import org.acegisecurity.Authentication;
import org.acegisecurity.AuthenticationException;
import org.acegisecurity.BadCredentialsException;
import org.acegisecurity.GrantedAuthority;
import org.acegisecurity.GrantedAuthorityImpl;
import org.acegisecurity.providers.AuthenticationProvider;
import org.acegisecurity.providers.ProviderNotFoundException;
import org.acegisecurity.providers.UsernamePasswordAuthenticationToken;
import org.renvivel.ohs.dal.exceptions.ServiceException;

public class AuthServiceProvider implements AuthenticationProvider {

	/** authService */
	private AuthService authService;
	
	public Authentication authenticate(Authentication authentication) throws AuthenticationException {
		boolean authenticated;
	    // Principal and credentials must be Strings, otherwise these casts throw
	    // ClassCastException.
	    String user = (String) authentication.getPrincipal();
	    String pass = (String) authentication.getCredentials();
	    try {
			authenticated = authService.authenticate(user, pass);
			if (!authenticated) {
				throw new BadCredentialsException("Bad credentials");
			}
	        return new UsernamePasswordAuthenticationToken(
	        		authentication.getPrincipal(), authentication.getCredentials(), 
	        	new GrantedAuthority[] {new GrantedAuthorityImpl("ROLE_ADMIN")});
		} catch (ServiceException e) {
			// Service failures surface as ProviderNotFoundException with the exception's text,
			// kept apart from a rejected password.
			throw new ProviderNotFoundException(e.toString());
		}
	}
					
	public boolean supports(Class clazz) {
	    // Claims every authentication class, so the String casts in authenticate are the only type
	    // check.
	    return true;
	}

	public AuthService getAuthService() {
		return authService;
	}

	public void setAuthService(AuthService authService) {
		this.authService = authService;
	}
}
