package org.renvivel.ohs.utilities;

/**
 * Class holding constants for some Sybase 
 * errors.  
 */
public class SybaseErrorCodes  {

	/** Return code for logins returning an invalid login identifier or 
	 * incorrect password. */
	public static final int REMOTE_LOGIN_FAILED = 4002;
};
