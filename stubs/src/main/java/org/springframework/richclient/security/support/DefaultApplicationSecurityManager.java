/*
 * Stand-in for Spring Rich Client (org.springframework.richclient), which no package registry
 * serves: the members this program calls, reading the program's own Spring context.
 */
package org.springframework.richclient.security.support;

import org.acegisecurity.Authentication;
import org.acegisecurity.AuthenticationException;
import org.acegisecurity.AuthenticationManager;
import org.acegisecurity.context.SecurityContextHolder;
import org.springframework.richclient.security.ApplicationSecurityManager;

/**
 * Asks the context's authentication manager; a refused sign-in keeps the earlier one.
 */
public class DefaultApplicationSecurityManager implements ApplicationSecurityManager {

	private AuthenticationManager authenticationManager;

	private Authentication authentication;

	public void setAuthenticationManager(AuthenticationManager authenticationManager) {
		this.authenticationManager = authenticationManager;
	}

	public Authentication doLogin(Authentication request) throws AuthenticationException {
		Authentication result = authenticationManager.authenticate(request);
		authentication = result;
		SecurityContextHolder.getContext().setAuthentication(result);
		return result;
	}

	public Authentication getAuthentication() {
		return authentication;
	}

	public boolean isUserLoggedIn() {
		return authentication != null && authentication.isAuthenticated();
	}
}
