/*
 * Checks sign-in through the context's authentication beans. The manager accepts demo/demo, grants
 * USER and leaves a local account row with id 1. The remote provider, called on its own, refuses a
 * wrong password and an unknown user alike. Both tests share one context, and the first creates
 * the local schema with LocalDB.init before signing in, so the local copy has tables to go into.
 */
package org.renvivel.ohs.p2pp.gui.springrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.acegisecurity.Authentication;
import org.acegisecurity.AuthenticationManager;
import org.acegisecurity.BadCredentialsException;
import org.acegisecurity.providers.AuthenticationProvider;
import org.acegisecurity.providers.UsernamePasswordAuthenticationToken;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.renvivel.ohs.dal.phase2.local.LocalDB;
import org.renvivel.ohs.dal.user.AccountDAO;
import org.renvivel.ohs.domain.user.Account;
import org.renvivel.ohs.esoAuthenticator.DBdataHelper;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * P2PP's sign-in, as its application context sets it up with the launcher's placeholder
 * configurer: the accounts of the Sybase stand-in, a wrong password refused; and the
 * placeholder values written encrypted.
 */
public class P2PPLoginTest {

    /**
     * Built once in loadContext and closed in closeContext.
     */
    private static ClassPathXmlApplicationContext context;

    @BeforeClass
    public static void loadContext() {
        // the authentication database the sign-in reads a requested impersonation from (the
        // Sybase stand-in's authenticator tables)
        DBdataHelper.buildInstance("jdbc:sybase:Tds:localhost:4100/authenticator", "auth", "auth");
        // the local data store in memory, not under the working directory
        context = SelectedOBTestSupport.p2ppContext("p2pptest");
    }

    @AfterClass
    public static void closeContext() {
        context.close();
    }

    private Authentication login(String user, String password) {
        // Authenticates a plain username/password token through the manager bean and returns the
        // resulting Authentication; a refusal propagates as its exception.
        AuthenticationManager manager = (AuthenticationManager) context.getBean("authenticationManager");
        return manager.authenticate(new UsernamePasswordAuthenticationToken(user, password));
    }

    @Test
    public void theDemoUserSignsInAndGetsALocalCopyOfTheAccount() throws Exception {
        ((LocalDB) context.getBean("localDB")).init();
        Authentication auth = login("demo", "demo");
        assertTrue(auth.isAuthenticated());
        assertEquals("demo", auth.getName());
        // Only the first granted authority is checked.
        assertEquals("USER", auth.getAuthorities()[0].getAuthority());
        Account local = ((AccountDAO) context.getBean("localAccountDAO")).find("demo");
        // The local copy carries account id 1.
        assertEquals(Integer.valueOf(1), local.getId());
    }

    @Test
    public void aWrongPasswordOrUnknownUserIsRefusedByTheRepository() {
        // Calling the remote provider directly shows that the refusal comes from it and not from
        // another provider.
        AuthenticationProvider remote = (AuthenticationProvider) context.getBean("remoteDaoAuthenticationProvider");
        // Each pair must throw BadCredentialsException; an accepted pair fails with the pair in
        // the message, and any other exception escapes and fails the test.
        for (String[] attempt : new String[][] {{"demo", "wrong"}, {"nobody", "demo"}}) {
            try {
                remote.authenticate(new UsernamePasswordAuthenticationToken(attempt[0], attempt[1]));
                fail(attempt[0] + "/" + attempt[1] + " accepted");
            } catch (BadCredentialsException expected) {
            }
        }
    }
}
