/*
 * Tests P2PP's download of a user's observing runs from the repository into an in-memory H2 local
 * store, using the Spring context. The Spring context is built once for the whole class, with the
 * local database URL overridden, the local store initialised and the signed-in account row
 * inserted. Before each test a fresh recording interactor is set on the download performer bean.
 * The interactor keeps warnings and errors instead of showing them, always confirms and never
 * cancels, so assertions read what the view would have displayed. All tests share one in-memory
 * database, so rows written by one download stay visible to later tests.
 */
package org.renvivel.ohs.p2pp.gui.springrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.sql.DataSource;

import org.junit.AfterClass;
import org.renvivel.ohs.instruments.InstrumentList;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase1.service.ObservingRunService;
import org.renvivel.ohs.dal.phase2.local.LocalDB;
import org.renvivel.ohs.dal.phase2.service.P2ppService;
import org.renvivel.ohs.dal.phase2.service.ReadmeService;
import org.renvivel.ohs.dal.user.AccountService;
import org.renvivel.ohs.dal.utils.DecryptingPlaceholderConfigurer;
import org.renvivel.ohs.domain.phase1.ObsRun;
import org.renvivel.ohs.domain.phase2.Readme;
import org.renvivel.ohs.gui.interactor.ObsRunsInteractor;
import org.renvivel.ohs.p2pp.gui.performer.DownloadObsRunsPerformer;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * P2PP's download of a user's runs from the repository (the Sybase stand-in's obrep2_surveys,
 * 037_p2pp_runs.sql) into the local store, as its context wires it: the baselines, the proposals
 * with their runs and schedule reports, the PI's profile, the runs' readmes.
 */
public class P2PPDownloadTest {

    /** The runs view's interactor without its windows: what it would show is kept. */
    static class ShownInteractor extends ObsRunsInteractor {
        /**
         * Warnings in the order the performer raises them; tests check how many there are and
         * their text.
         */
        final List<String> warnings = new ArrayList<String>();
        /**
         * Errors the performer hands to the view; the no-account test expects exactly one here.
         */
        final List<Throwable> errors = new ArrayList<Throwable>();

        @Override
        public void showWarning(String message) {
            warnings.add(message);
        }

        @Override
        public void handleError(Throwable e) {
            errors.add(e);
        }

        @Override
        public boolean confirmProceed(String message) {
            // Always yes, so any confirmation the download asks for lets it carry on without a
            // window.
            return true;
        }

        /**
         * Progress callbacks do nothing because there is no progress window to update.
         */
        @Override
        public void startLongRunningTask(String title, int max) {
        }

        @Override
        public void notchUpProgress(double amount) {
        }

        @Override
        public void setProgressComplete() {
        }

        @Override
        public boolean isOperationCancelled() {
            // Never cancelled, so the download always runs to its end.
            return false;
        }
    }

    /**
     * Shared by all tests: built in loadContext and closed in closeContext.
     */
    private static ClassPathXmlApplicationContext context;

    /**
     * Template on the local data source, used to seed the account and to count rows after
     * downloads.
     */
    private static JdbcTemplate local;

    private ShownInteractor shown;

    private DownloadObsRunsPerformer download;

    @BeforeClass
    public static void loadContext() throws Exception {
        // Passing false leaves the context unrefreshed, so the placeholder configurer can be added
        // before any bean is created; refresh follows once it is registered.
        context = new ClassPathXmlApplicationContext(
                new String[] {"org/renvivel/ohs/p2pp/ctx/richclient-application-context.xml"}, false);
        DecryptingPlaceholderConfigurer configurer = new DecryptingPlaceholderConfigurer();
        configurer.setLocation(new ClassPathResource("p2pp-context.properties"));
        Properties props = new Properties();
        // DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive while no connection is open, so
        // its rows last across tests; LOCK_TIMEOUT waits up to 10000 ms for a lock.
        props.setProperty("local.db.url", "jdbc:h2:mem:p2ppdownload;DB_CLOSE_DELAY=-1;LOCK_TIMEOUT=10000");
        configurer.setProperties(props);
        // Local override lets this in-memory URL win over the value in the properties file.
        configurer.setLocalOverride(true);
        context.addBeanFactoryPostProcessor(configurer);
        context.refresh();
        ((LocalDB) context.getBean("localDB")).init();
        local = new JdbcTemplate((DataSource) context.getBean("localDataSource"));
        // the local copy of the signed-in account, as the sign-in makes it
        local.update("INSERT INTO obrep2.account (account_id, username, passwd, activated) VALUES (?, ?, ?, ?)",
                new Object[] {1, "demo", "x", 1});
    }

    @AfterClass
    public static void closeContext() {
        context.close();
        // the instrument packages this program loaded are its own
        InstrumentList.resetInstrumentList();
    }

    @Before
    public void newInteractor() {
        shown = new ShownInteractor();
        download = (DownloadObsRunsPerformer) context.getBean("downloadObsRunsPerformer");
        download.setObsRunsInteractor(shown);
    }

    private List<String> localRunCodes(String user) throws Exception {
        AccountService accounts = (AccountService) context.getBean("localAccountService");
        ObservingRunService runs = (ObservingRunService) context.getBean("localObsRunService");
        List<String> codes = new ArrayList<String>();
        // Codes are sorted afterwards, so the comparison does not depend on the order the service
        // returns runs.
        for (ObsRun run : runs.findObsRuns(accounts.findAccount(user), true)) {
            codes.add(run.getRunCode());
        }
        java.util.Collections.sort(codes);
        return codes;
    }

    @Test
    public void theUsersRunsComeFromTheRepositoryOnceEach() throws Exception {
        shown.setUser("demo");
        download.perform();
        assertTrue(shown.errors.toString(), shown.errors.isEmpty());
        // The proposal has two runs, (A) and (B), both owned by demo.
        assertEquals("[110.A-0001(A), 110.A-0001(B)]", localRunCodes("demo").toString());
        assertEquals(2, local.queryForInt("SELECT COUNT(*) FROM obrep2.baseline"));
        AccountService accounts = (AccountService) context.getBean("localAccountService");
        assertEquals("Demo", accounts.findProfileById(11).getLastName());
        Readme readme = ((ReadmeService) context.getBean("localReadmeService")).getReadme(2001);
        assertEquals(Readme.Status.DEFINED, readme.getStatus());
        assertEquals("2.5", readme.get("EstimatedTime"));
        // the FORS2 package comes from the repository; the repository has none for UVES
        assertEquals(1, shown.warnings.size());
        assertTrue(shown.warnings.get(0), shown.warnings.get(0).contains("UVES 110.00"));
        assertTrue(shown.warnings.get(0), !shown.warnings.get(0).contains("FORS2"));

        // downloading again (the refresh) writes no second copy
        download.perform();
        // After the second download the counts are unchanged: one proposal, one link to account 1,
        // two schedule reports.
        assertEquals(1, local.queryForInt("SELECT COUNT(*) FROM obrep2.proposal"));
        assertEquals(1, local.queryForInt("SELECT COUNT(*) FROM obrep2.account_proposal WHERE account_id = 1"));
        assertEquals(2, local.queryForInt("SELECT COUNT(*) FROM obrep2.sched_rep"));
    }

    @Test
    public void theRunFoldersAfterAnUnpublishedOneAreStillChecked() throws Exception {
        JdbcTemplate repository = new JdbcTemplate((DataSource) context.getBean("accountDataSource"));
        // Marks run (A)'s schedule report unpublished in the repository, using its database..table
        // naming.
        repository.update("UPDATE obrep2_surveys..sched_rep SET published = 0 WHERE sched_rep_id = 3001");
        try {
            shown.setUser("demo");
            download.perform();
        } finally {
            // Restored in finally, so later tests see it published even if the download throws.
            repository.update("UPDATE obrep2_surveys..sched_rep SET published = 1 WHERE sched_rep_id = 3001");
        }
        // the UVES folder of run (B) comes after run (A)'s unpublished one
        assertEquals(shown.warnings.toString(), 1, shown.warnings.size());
        assertTrue(shown.warnings.get(0), shown.warnings.get(0).contains("UVES 110.00"));
    }

    @Test
    public void aUserWithNoLocalAccountIsToldAndNothingIsDownloaded() throws Exception {
        // Only demo was inserted locally, so this user has no local account.
        shown.setUser("nobody");
        download.perform();
        assertEquals(1, shown.errors.size());
        assertTrue(shown.errors.get(0) instanceof ServiceException);
        assertEquals("Account not found for user \"nobody\" in the local DB.", shown.errors.get(0).getMessage());
    }

    @Test
    public void aRunWithoutReadmeInTheRepositoryHasNone() throws Exception {
        // Queries the repository service directly; no download happens in this test.
        P2ppService repository = (P2ppService) context.getBean("p2ppService");
        assertNull(repository.getReadme(2002));
        assertEquals("demo@example.org", repository.getReadme(2001).getEmailAddress());
        // An unknown profile id yields null rather than an exception.
        assertNull(repository.findProfileById(999));
        assertEquals(Integer.valueOf(1), repository.getAccountIdForProposalId(1001));
    }
}
