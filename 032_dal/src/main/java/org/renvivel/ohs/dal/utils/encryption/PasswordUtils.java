/*
 * Hashes passwords with MD5 through one Acegi encoder built once in the static block, mixing in a
 * single fixed salt string so the same password always gives the same encoded value.
 */
package org.renvivel.ohs.dal.utils.encryption;

import org.acegisecurity.providers.dao.salt.SystemWideSaltSource;
import org.acegisecurity.providers.encoding.Md5PasswordEncoder;
import org.apache.log4j.Logger;

public class PasswordUtils {

private static final Logger logger = Logger.getLogger(PasswordUtils.class);
	
	/**
	 * Public so other code can share the salt, and changing it changes every hash this class
	 * produces, so previously stored values would stop matching.
	 */
	public static final String saltSourceString = "SALT_PLACEHOLDER";
	
	private static final SystemWideSaltSource systemWideSaltSource;
	
	private static final Md5PasswordEncoder md5PasswordEncoder;
	
	static	{
		systemWideSaltSource = new SystemWideSaltSource();
		systemWideSaltSource.setSystemWideSalt(saltSourceString);
		md5PasswordEncoder = new Md5PasswordEncoder();
	}

	
/**
 * Performs one way encoding of the text in {@code password} with the MD5 algorithm.
 * 
 * @param password	the text to encode
 * @return the encoded text
 */
	public static String hash (String password) {

		// Neither debug message includes the password or its encoded form.
		if (logger.isDebugEnabled()) {
			logger.debug("PasswordUtils --> : encoding password");
		}
		String encodedPassword = md5PasswordEncoder.encodePassword(password, saltSourceString);
		if (logger.isDebugEnabled()) {
			logger.debug("PasswordUtils --> : encodedpassword computed");
		}
		return encodedPassword;
	} 
}
