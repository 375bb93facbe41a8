/*
 * Stand-in for Spring Rich Client (org.springframework.richclient), which no package registry
 * serves: the members this program calls, reading the program's own Spring context.
 */
package org.springframework.richclient.security;

import org.acegisecurity.Authentication;
import org.acegisecurity.AuthenticationException;

/**
 * Signs the user in through an authentication manager and keeps who is signed in.
 */
public interface ApplicationSecurityManager {

	Authentication doLogin(Authentication authentication) throws AuthenticationException;

	Authentication getAuthentication();

	boolean isUserLoggedIn();
}
