package org.renvivel.ohs.vot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import org.acegisecurity.Authentication;
import org.acegisecurity.AuthenticationManager;
import org.acegisecurity.BadCredentialsException;
import org.acegisecurity.providers.AuthenticationProvider;
import org.acegisecurity.providers.UsernamePasswordAuthenticationToken;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.renvivel.ohs.dal.phase2.local.LocalDB;
import org.renvivel.ohs.dal.user.AccountDAO;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * VOT's application context as VOT's start loads it: sign-in against the accounts of the Sybase
 * stand-in (a wrong password refused), and the local data store it prepares before the window
 * opens.
 */
public class VOTContextTest {

    private static int databases;

    private ClassPathXmlApplicationContext context;

    /** Each test starts the program's context on a local store of its own. */
    @Before
    public void loadContext() {
        System.setProperty("local.db.url", "jdbc:h2:mem:vottest" + (++databases) + ";DB_CLOSE_DELAY=-1;LOCK_TIMEOUT=10000");
        context = new ClassPathXmlApplicationContext("org/renvivel/ohs/vot/ctx/richclient-application-context.xml");
    }

    @After
    public void closeContext() {
        context.close();
        System.clearProperty("local.db.url");
    }

    @Test
    public void signsInTheDemoUserWithALocalCopyAndRefusesAWrongPassword() throws Exception {
        ((LocalDB) context.getBean("localDB")).init();
        AuthenticationManager manager = (AuthenticationManager) context.getBean("authenticationManager");
        Authentication auth = manager.authenticate(new UsernamePasswordAuthenticationToken("demo", "demo"));
        assertTrue(auth.isAuthenticated());
        assertEquals("demo", auth.getName());
        assertEquals(Integer.valueOf(1), ((AccountDAO) context.getBean("localAccountDAO")).find("demo").getId());
        AuthenticationProvider remote = (AuthenticationProvider) context.getBean("remoteDaoAuthenticationProvider");
        try {
            remote.authenticate(new UsernamePasswordAuthenticationToken("demo", "wrong"));
            fail("wrong password accepted");
        } catch (BadCredentialsException expected) {
        }
    }

    @Test
    public void theLocalStoreIsCreatedOnceAndKeptOnTheNextStart() throws Exception {
        LocalDB localDB = (LocalDB) context.getBean("localDB");
        localDB.init();
        JdbcTemplate jdbc = new JdbcTemplate((javax.sql.DataSource) context.getBean("localDataSource"));
        jdbc.update("INSERT INTO obrep2.account (account_id, username) VALUES (7, 'kept')");
        localDB.init();
        List<?> names = jdbc.queryForList("SELECT username FROM obrep2.account", String.class);
        assertTrue(names.contains("kept"));
    }
}
