/*
 * Accepts only one fixed, case-sensitive username and password pair and rejects all others; a null
 * username throws NullPointerException.
 */
package org.renvivel.ohs.dal.phase2.service;

import org.renvivel.ohs.dal.exceptions.ServiceException;

/**
 * AuthServiceMock is a mock object.
 *
 */
public class AuthServiceMock implements AuthService {

	@Override
	public boolean authenticate(String username, String passwd) throws ServiceException {
		if (username.equals("tutorial") && passwd.equals("tutorial")) {
			return true;
		}
		else
			return false;
	}

}
