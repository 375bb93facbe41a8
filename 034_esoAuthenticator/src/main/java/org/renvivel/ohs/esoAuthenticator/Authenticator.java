/*
 * Callers set the user's name and password and the database's URL and account, then call
 * checkAuthentication or checkAuthorization. Both go through readPassword, and only the first also
 * compares the stored value with the given password through the EncryptionAlgorithm. Impersonation
 * is a separate query, run on each call of isImpersonationRequested, which records its answer in
 * otherUser. getAuthenticatedUser and getOtherUser read that field, so getOtherUser means
 * something only after one of the other two has run.
 */
package org.renvivel.ohs.esoAuthenticator;

import org.apache.log4j.Logger;

/**
 * Checks a user's name and password against the accounts of the
 * authentication database, and tells whether an impersonation was requested
 * for the user: a user (the logged-in user) may act as another user, whose
 * name then is the authenticated user.
 * <p>
 * The database is reached through DBdataHelper; the URL, database user and
 * password given to the first Authenticator that connects are kept for the
 * others.
 */
public class Authenticator {

    private static Logger stdlog_ = Logger.getLogger(Authenticator.class);

    /** The stored password of a user. */
    private static final String SELECT_PASSWORD =
        "SELECT password FROM users WHERE username = ?";

    /** The user another user acts as, when an impersonation was requested. */
    private static final String SELECT_OTHER_USER =
        "SELECT other_user FROM impersonations WHERE username = ?";

    /**
     * Where the authentication database is: its JDBC URL and the account
     * to connect with.
     */
    public static class DatabaseContainer {

        /**
         * The container's fields are private and have getters only; the enclosing class's setters
         * write them directly, which Java allows within one top-level class.
         */
        private String url = null;

        private String dbUsername = null;

        private String dbPassword = null;

        public String getUrl() {
            return url;
        }

        public String getDbUsername() {
            return dbUsername;
        }

        public String getDbPassword() {
            return dbPassword;
        }
    }

    private String username = null;

    private String password = null;

    private DatabaseContainer database = new DatabaseContainer();

    /**
     * Null until isImpersonationRequested finds a non-empty row, and cleared again at the start of
     * every such call.
     */
    private String otherUser = null;

    private EncryptionAlgorithm algorithm = new Plain();

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUrl(String url) {
        database.url = url;
    }

    public void setDbUsername(String dbUsername) {
        database.dbUsername = dbUsername;
    }

    public void setDbPassword(String dbPassword) {
        database.dbPassword = dbPassword;
    }

    /**
     * Returns true when the plain password raw matches the stored
     * password enc.
     */
    public boolean matchPasswords(String raw, String enc) {
        return algorithm.isPasswordCorrect(raw, enc);
    }

    /**
     * Checks that the user exists and that the password is the user's.
     *
     * @throws ObjectIOException if the user is unknown, the password wrong
     *         or the database cannot be read
     */
    public void checkAuthentication() throws ObjectIOException {
        // readPassword throws for an unknown user before this point, so the stored value compared
        // is never null or empty.
        String stored = readPassword();
        if (!matchPasswords(password, stored)) {
            throw new ObjectIOException("Invalid username or password");
        }
    }

    /**
     * Checks that the user exists.
     *
     * @throws ObjectIOException if the user is unknown or the database
     *         cannot be read
     */
    public void checkAuthorization() throws ObjectIOException {
        // The password that is read is discarded; only the existence of the user matters here.
        readPassword();
    }

    private String readPassword() throws ObjectIOException {
        String stored;
        try {
            stored = DBdataHelper.getInstance(database).readString(SELECT_PASSWORD, username);
        } catch (ObjectIOException e) {
            // An ObjectIOException passes through unchanged so that its message stays; this catch
            // must come before the general one, which would otherwise make it unreachable and the
            // class would not compile.
            throw e;
        } catch (Exception e) {
            throw new ObjectIOException(e);
        }
        // No row and an empty stored password both count as an unknown user.
        if (stored == null || stored.length() == 0) {
            throw new ObjectIOException("User not found: " + username);
        }
        return stored;
    }

    /**
     * Returns true when an impersonation was requested for the user;
     * getOtherUser() then names the user acted as.
     */
    public boolean isImpersonationRequested() {
        otherUser = null;
        try {
            String other = DBdataHelper.getInstance(database).readString(SELECT_OTHER_USER, username);
            if (other != null && other.length() > 0) {
                otherUser = other;
            }
        } catch (Exception e) {
            // A failed query is only logged: otherUser stays null, so the method returns false and
            // the session goes on as the user.
            stdlog_.warn("Cannot read the impersonation of " + username + ": " + e.getMessage());
        }
        return otherUser != null;
    }

    /**
     * Returns the name of the user whose data the session uses: the other
     * user when an impersonation was requested, else the user.
     */
    public String getAuthenticatedUser() {
        // Every call queries the database again and sets otherUser as a side effect.
        return isImpersonationRequested() ? otherUser : username;
    }

    /** Returns the name the user logged in with. */
    public String getLoggedInUserName() {
        return username;
    }

    /** Returns the user acted as (after isImpersonationRequested()). */
    public String getOtherUser() {
        return otherUser;
    }
}
