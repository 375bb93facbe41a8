/*
 * Tests verify and resetLoginFile against a database filled in before the tests. It holds two
 * users: the first has one of the tool's roles plus an unrelated one, and the second has only a
 * role of another tool. The configuration values set first are the ones verify reads to build its
 * connection and table names.
 */
package org.renvivel.ohs.phrs.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;
import org.renvivel.ohs.core.utilities.OHSConfig;

public class LoginVerifyTest {

    private static final String DB = "phase1login";
    private static final String[] VIEWPRO_ROLES = { "visas", "visasReadOnly" };

    @BeforeClass
    public static void database() throws Exception {
        OHSConfig config = OHSConfig.getInstance();
        config.setValue("phrs.database.driver", "jdbc:sybase:Tds");
        config.setValue("phrs.database.server", "localhost:4100");
        config.setValue("phrs.phase1.database", DB);
        config.setValue("phrs.database.userid", "phrs");
        config.setValue("phrs.database.password", "");
        Connection con = DriverManager.getConnection("jdbc:sybase:Tds:localhost:4100", "phrs", "dbpass");
        Statement st = con.createStatement();
        st.execute("CREATE SCHEMA IF NOT EXISTS " + DB);
        // The tables use the database..table names that verify puts into its query.
        st.execute("CREATE TABLE " + DB + "..users_view (login VARCHAR(20), password VARCHAR(30))");
        st.execute("CREATE TABLE " + DB + "..eso_users_roles (login VARCHAR(20), letters_role VARCHAR(20))");
        st.execute("INSERT INTO " + DB + "..users_view VALUES ('jdoe', 'secret'), ('asmith', 'other')");
        st.execute("INSERT INTO " + DB + "..eso_users_roles VALUES ('jdoe', 'visas'), ('jdoe', 'editComment'),"
                + " ('asmith', 'paneltool')");
        st.close();
        con.close();
    }

    @Test
    public void rightPasswordLetsInWithTheGrantedRolesOnly() throws Exception {
        LoginVerify lv = LoginVerify.verify("jdoe", "secret", VIEWPRO_ROLES);
        assertNotNull(lv);
        assertTrue(lv.isUserInRole("visas"));
        // A role the user lacks and a role the tool did not ask for are both absent from the
        // result.
        assertFalse(lv.isUserInRole("visasReadOnly"));
        assertFalse(lv.isUserInRole("editComment"));
    }

    @Test
    public void wrongPasswordOrUnknownUserIsRefused() throws Exception {
        // Password matching is exact: a change of case, an empty password and an unknown login all
        // give null.
        assertNull(LoginVerify.verify("jdoe", "Secret", VIEWPRO_ROLES));
        assertNull(LoginVerify.verify("jdoe", "", VIEWPRO_ROLES));
        assertNull(LoginVerify.verify("nobody", "secret", VIEWPRO_ROLES));
        // Bound as a parameter, a password full of quotes is compared as plain text and refused
        // like any wrong password.
        assertNull(LoginVerify.verify("jdoe", "' OR '1'='1", VIEWPRO_ROLES));
    }

    @Test
    public void userWithoutAnyOfTheToolsRolesIsRefused() throws Exception {
        assertNull(LoginVerify.verify("asmith", "other", VIEWPRO_ROLES));
        // The same user is let in once the asked roles include the one role it holds.
        assertNotNull(LoginVerify.verify("asmith", "other", new String[] { "paneltool", "visas" }));
    }

    @Test
    public void resetForgetsTheSavedLogin() throws Exception {
        String home = System.getProperty("user.home");
        File dir = new File(System.getProperty("java.io.tmpdir"), "loginverify" + System.nanoTime());
        dir.mkdirs();
        // user.home points at a fresh directory so the real saved login is not touched; loginFile
        // reads the property on each call, so the change takes effect at once.
        System.setProperty("user.home", dir.getPath());
        try {
            File f = LoginVerify.loginFile();
            assertTrue(f.createNewFile());
            LoginVerify.resetLoginFile();
            assertFalse(f.exists());
        } finally {
            // The original home is restored even when an assertion failed; the directory delete
            // works because the file is already gone.
            System.setProperty("user.home", home);
            dir.delete();
        }
    }
}
