/*
 * Acegi password encoder that hands verification to Authenticator.matchPasswords and never
 * produces an encoded password itself.
 */
package org.renvivel.ohs.dal.user;

import org.acegisecurity.providers.encoding.BasePasswordEncoder;
import org.renvivel.ohs.esoAuthenticator.Authenticator;
import org.springframework.dao.DataAccessException;

public class BCryptPasswordEncoder extends BasePasswordEncoder { 
    
    /**
     * Markers checked against the raw password only after the matcher has already rejected it.
     */
    private final String encryptedPrefix = "ENCRYPTED_";
    private final String obsoletePrefix = "OBSOLETE_";
    
    
    public String encodePassword(String rawPass, Object salt) throws DataAccessException {
        /*
         * do nothing; encoding is not done by this encoder.
         */
        return null;     
    }
    
    public boolean isPasswordValid(String encPass, String rawPass, Object salt) throws DataAccessException {
       
        // A new Authenticator is built for each check, so calls share no state. The raw password
        // goes first and the stored value second, the reverse of this method's parameter order.
        Authenticator authenticator = new Authenticator();       
        boolean isPasswordValid = authenticator.matchPasswords(rawPass, encPass);
        if (isPasswordValid == false) {          
          // passwords carrying the obsolete or encrypted prefix are not accepted as plain text
          StringBuffer obsolete = new StringBuffer();
          obsolete.append(obsoletePrefix); 
          StringBuffer encrypted = new StringBuffer();
          encrypted.append(encryptedPrefix);
          if (rawPass.contains(encrypted) || rawPass.contains(obsolete)) {
              isPasswordValid = false;
          }
       }
       return isPasswordValid;       
  }

 }
