/*
 * Single-method contract for deciding whether a username and password pair is accepted;
 * AuthServiceProvider turns a false answer into an authentication failure.
 */
package org.renvivel.ohs.dal.phase2.service;

import org.renvivel.ohs.dal.exceptions.ServiceException;

public interface AuthService {
	
    /**
     * given a username and password, this method checks if the user is authenticate. 
     *
     * @param username     	User received from login.
     * @param passwd 		Password received from login.
     * @return true    		if users is authenticated 
     * @throws ServiceException
     */
    public boolean authenticate(String username, String passwd) 
    	throws ServiceException;
    			
}
