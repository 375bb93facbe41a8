package org.renvivel.ohs.dal.utils;

import org.acegisecurity.userdetails.UsernameNotFoundException;
import org.renvivel.ohs.dal.user.ESOAuthenticationHandler;
import org.renvivel.ohs.esoAuthenticator.Authenticator;

/**
 * Utility class to communicate with the ESO Authenticator.
 */
public class EsoAuthenticatorUtils {

    /**
     * Static field written by an instance setter; it is shared by all instances and null until
     * that setter runs.
     */
    private static ESOAuthenticationHandler esoAuthHandler;

    /**
     * Checks if the username exists in the ESO Authenticator.
     * @param username The username to be searched.
     * @return Authenticator with the user details.
     */
    public static Authenticator checkESOAuthorization(String username) {

        Authenticator authenticator = new Authenticator();
        try {

            authenticator.setUrl(esoAuthHandler.getDbUrl());
            authenticator.setDbUsername(esoAuthHandler.getDbUsername());
            authenticator.setDbPassword(esoAuthHandler.getDbPassword());
            authenticator.setUsername(username);
            authenticator.checkAuthorization();

        } catch (Exception e) {
            // Any failure, including a missing handler, is reported as an unknown user.
            throw new UsernameNotFoundException("User not found: " + username);
        }

        return authenticator;
    }

    /**
     * Checks if ESO Authenticator has requested impersonation on user's behalf.
     * @param username The username to be searched.
     * @return boolean indicating if impersonation has been requested.
     */
    public static boolean isImpersonationRequested(String username) {

        // No connection settings are set here, unlike checkESOAuthorization.
        Authenticator authenticator = new Authenticator();
        try {
            authenticator.setUsername(username);
        } catch (Exception e) {
            throw new UsernameNotFoundException("User not found: " + username);
        }

        return authenticator.isImpersonationRequested();

    }

    /**
     * @return the ESOAuthenticationHandler
     */
    public ESOAuthenticationHandler getEsoAuthHandler() {
        return esoAuthHandler;
    }

    /**
     * Sets the ESO authentication handler.  Handler has the configuration of DB connection.
     * @param esoAuthHandler the ESOAuthenticationHandler to set
     */
    public void setEsoAuthHandler(ESOAuthenticationHandler esoAuthHandler) {
        // Writes the shared static field, which affects every caller of the static methods.
        EsoAuthenticatorUtils.esoAuthHandler = esoAuthHandler;
    }

}
