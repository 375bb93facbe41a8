/*
 * Stand-in for Spring Rich Client (org.springframework.richclient), which no package registry
 * serves: the members this program calls, reading the program's own Spring context.
 */
package org.springframework.richclient.security;

import org.acegisecurity.Authentication;
import org.acegisecurity.providers.UsernamePasswordAuthenticationToken;
import org.springframework.rules.constraint.property.PropertyConstraint;

/**
 * User name and password typed in the login form; both must be given.
 */
public class LoginDetails {

	public static final String PROPERTY_USERNAME = "username";

	public static final String PROPERTY_PASSWORD = "password";

	private String username = "";

	private String password = "";

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public PropertyConstraint getPropertyConstraint(final String propertyName) {
		return new PropertyConstraint() {
			public String getPropertyName() {
				return propertyName;
			}

			public boolean test(Object value) {
				return value != null && value.toString().trim().length() > 0;
			}
		};
	}

	public Authentication createAuthenticationToken() {
		return new UsernamePasswordAuthenticationToken(getUsername(), getPassword());
	}
}
