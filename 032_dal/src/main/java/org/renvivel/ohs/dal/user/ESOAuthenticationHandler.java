/*
 * Holds the three settings as plain bean properties with no checks or defaults, so each stays null
 * until Spring calls its setter.
 */
package org.renvivel.ohs.dal.user;

/**
 * Connection settings of the database the ESO Authenticator reads (its users and their
 * impersonation requests). Set in the Spring context and handed to
 * {@link org.renvivel.ohs.dal.utils.EsoAuthenticatorUtils}.
 */
public class ESOAuthenticationHandler {

    /**
     * Handed on as is; this class never opens a connection itself.
     */
    private String dbUrl;

    private String dbUsername;

    private String dbPassword;

    public String getDbUrl() {
        return dbUrl;
    }

    public void setDbUrl(String dbUrl) {
        this.dbUrl = dbUrl;
    }

    public String getDbUsername() {
        return dbUsername;
    }

    public void setDbUsername(String dbUsername) {
        this.dbUsername = dbUsername;
    }

    public String getDbPassword() {
        return dbPassword;
    }

    public void setDbPassword(String dbPassword) {
        this.dbPassword = dbPassword;
    }
}
