/*
 * Password scheme with no transformation: the stored form is the plain text, and checking is
 * exact, case-sensitive equality.
 */
package org.renvivel.ohs.esoAuthenticator;

public class Plain implements EncryptionAlgorithm {

	@Override
	public boolean isPasswordCorrect(final String plainPassword,
			final String storedPassword) {


		boolean isPasswordCorrect = false;
		
		// A null plainPassword throws NullPointerException; a null stored password simply yields
		// false.
		if (plainPassword.equals(storedPassword)) {

			isPasswordCorrect = true;
		}

		return isPasswordCorrect;
	}

	@Override
	public String getEncryptedPassword(String plainPassword) {
            	
		return plainPassword;
	}
}
