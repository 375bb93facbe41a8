/*
 * Each test signs in with one fixed database account against the local authentication database, as
 * accounts whose passwords and impersonations that database holds. One test calls the
 * ConnectionPool directly.
 */
package org.renvivel.ohs.esoAuthenticator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;

import org.junit.Test;

/**
 * Sign-in against the accounts of the authentication database (the Sybase
 * stand-in's authenticator tables), and the impersonation a user requested.
 */
public class AuthenticatorTest {

    /**
     * A new instance for each test, so no otherUser value carries over from one test to the next.
     */
    private static Authenticator authenticator(String user, String password) {
        Authenticator a = new Authenticator();
        a.setUrl("jdbc:sybase:Tds:localhost:4100/authenticator");
        a.setDbUsername("auth");
        a.setDbPassword("auth");
        a.setUsername(user);
        a.setPassword(password);
        return a;
    }

    @Test
    public void userSignsInWithTheStoredPassword() throws Exception {
        Authenticator a = authenticator("baker", "bakerpw");
        a.checkAuthentication();
        assertFalse(a.isImpersonationRequested());
        assertEquals("baker", a.getAuthenticatedUser());
    }

    @Test
    public void wrongPasswordAndUnknownUserAreRefused() throws Exception {
        try {
            // Right user, wrong password: the message does not say which of the two was wrong.
            authenticator("baker", "adamspw").checkAuthentication();
            fail("wrong password accepted");
        } catch (ObjectIOException e) {
            assertEquals("Invalid username or password", e.getMessage());
        }
        try {
            // checkAuthorization refuses an unknown user, and readPassword has put the name into
            // the message.
            authenticator("nobody", "x").checkAuthorization();
            fail("unknown user accepted");
        } catch (ObjectIOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("nobody"));
        }
    }

    @Test
    public void impersonatingUserIsAuthenticatedAsTheOtherUser() throws Exception {
        Authenticator a = authenticator("staff1", "staffpw");
        a.checkAuthentication();
        // This account has an impersonation row, so the authenticated user is the other account
        // while the logged-in name stays the one given.
        assertEquals("adams", a.getAuthenticatedUser());
        assertTrue(a.isImpersonationRequested());
        assertEquals("staff1", a.getLoggedInUserName());
        assertEquals("adams", a.getOtherUser());
    }

    @Test
    public void aReleasedConnectionIsNotHandedToAnotherDatabaseUser() throws Exception {
        String url = "jdbc:sybase:Tds:localhost:4100/authenticator";
        ConnectionPool pool = ConnectionPool.getPool();
        // Same URL, two database accounts: a connection released by the first account must not
        // come back for the second, whatever the pool keeps for reuse.
        Connection auth = pool.acquireConnection(url, "auth", "auth");
        pool.releaseConnection(auth);
        Connection other = pool.acquireConnection(url, "other", "otherpw");
        pool.releaseConnection(other);
        assertNotSame(auth, other);
    }

    @Test
    public void passwordsMatchOnlyWhenEqual() {
        Authenticator a = new Authenticator();
        assertTrue(a.matchPasswords("s3cret", "s3cret"));
        // Passwords that differ only in case do not match.
        assertFalse(a.matchPasswords("s3cret", "S3cret"));
    }
}
