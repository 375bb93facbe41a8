/*
 * Contract for checking a plain password against a stored form and producing that form.
 */
package org.renvivel.ohs.esoAuthenticator;

public interface EncryptionAlgorithm {

	   public boolean isPasswordCorrect(String plainPassword,
               String storedPassword);
	   
	   public String getEncryptedPassword(String plainPassword);
}
