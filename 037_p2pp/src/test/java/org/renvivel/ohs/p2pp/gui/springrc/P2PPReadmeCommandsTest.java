/*
 * Walks one run's readme through its life cycle with the running client's menu commands. Class
 * setup signs in, downloads the runs again, puts them in the runs view, then waits until the
 * Readme menu shows a checked-in readme. The tests run in name order, each from the state the
 * previous one left: check-out, edit and export, check-in, then import after the local readme is
 * deleted. Results are checked on the menu texts and enabled flags, the messages in the shared
 * shown list, and the readme in both the local store and the repository.
 */
package org.renvivel.ohs.p2pp.gui.springrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.renvivel.ohs.p2pp.gui.springrc.SelectedOBTestSupport.*;

import java.awt.EventQueue;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;

import javax.sql.DataSource;
import javax.swing.JTextArea;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.renvivel.ohs.dal.phase2.service.P2ppService;
import org.renvivel.ohs.dal.phase2.service.ReadmeService;
import org.renvivel.ohs.domain.phase2.Readme;
import org.renvivel.ohs.dal.user.AccountService;
import org.renvivel.ohs.gui.interactor.ObsRunsInteractor;
import org.renvivel.ohs.p2pp.gui.performer.DownloadObsRunsPerformer;
import org.renvivel.ohs.esoAuthenticator.DBdataHelper;
import org.renvivel.ohs.gui.readme.ReadmeDialogue;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.richclient.command.ActionCommand;

/**
 * P2PP's Readme menu as the user runs it (its two contexts, as P2PPMain starts them), signed in as demo,
 * on run 110.A-0001(A), whose readme came checked in from the repository: the user checks it out, writes
 * a comment, exports it to a folder, checks it in, then imports the file into the run again after its
 * readme was removed from the local store (a default readme from the instrument package's schema takes
 * the values).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class P2PPReadmeCommandsTest {

    /**
     * Run id that the local and repository readme services are queried with.
     */
    private static final int RUN = 2001;

    private static ClassPathXmlApplicationContext context;

    /**
     * Returned by startAndSignIn and interrupted first on shutdown.
     */
    private static Thread messages;

    /**
     * Export folder, deleted with its contents after the class.
     */
    private static File folder;

    @BeforeClass
    public static void signInAndSelectTheRun() throws Exception {
        System.setProperty("richclient.noExit", "true");
        DBdataHelper.buildInstance("jdbc:sybase:Tds:localhost:4100/authenticator", "auth", "auth");
        context = p2ppContext("p2ppreadme", freePort(), freePort());

        messages = startAndSignIn();
        JdbcTemplate db = waitForRuns(context);
        // createTempFile reserves a unique name; the file is deleted and a directory made in its
        // place.
        folder = File.createTempFile("readme", "");
        folder.delete();
        folder.mkdir();

        // the user's runs downloaded again, as a refresh does (the local store may hold them from an
        // earlier session), with the run's readme as the repository holds it, and shown in the runs view
        ObsRunsInteractor runs = (ObsRunsInteractor) context.getBean("obsRunsInteractor");
        runs.setUser("demo");
        DownloadObsRunsPerformer download = (DownloadObsRunsPerformer) context.getBean("downloadObsRunsPerformer");
        download.perform();
        // The runs are loaded for demo's local account and set as the view's model, so the run
        // node exists to select.
        runs.setModel(download.loadRuns(((AccountService) context.getBean("localAccountService")).findAccount("demo")));
        // Looked up by program id because the id is assigned during the download.
        final int schedRep = db.queryForInt("SELECT sched_rep_id FROM obrep2.sched_rep WHERE progid = ?",
                new Object[] {"110.A-0001(A)"});
        // Selects the run until the edit command's text starts with View, which is how the menu
        // shows a checked-in readme; up to 50 tries of 100 ms.
        for (int i = 0; i < 50 && !command("editReadmeCommandMenu").getText().startsWith("View"); i++) {
            selectInRun(context, schedRep);
            Thread.sleep(100);
        }
    }

    @AfterClass
    public static void closeContext() throws Exception {
        if (messages != null) {
            messages.interrupt();
        }
        // Open dialogs are closed before the context stops.
        closeWindows();
        stop(context);
        FileUtils.deleteQuietly(folder);
    }

    private static ActionCommand command(String name) {
        return (ActionCommand) context.getBean(name);
    }

    /** The user picks the file in the next file chooser that opens. */
    private static void chooseLater(final File file) {
        // The chooser is answered from its own thread because the command runs once execute is
        // called; the thread is a daemon so a chooser that never opens does not keep the JVM
        // alive, and checked exceptions are wrapped since run cannot throw them.
        Thread choose = new Thread() {
            public void run() {
                try {
                    choose(file);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        choose.setDaemon(true);
        choose.start();
    }

    private static ReadmeService readmes() {
        return (ReadmeService) context.getBean("localReadmeService");
    }

    /** The readme as the repository holds it. */
    private static Readme repositoryReadme() throws Exception {
        // Read through the remote service bean, so status, version and values are the
        // repository's, not the local copy's.
        return ((P2ppService) context.getBean("p2ppService")).getReadme(RUN);
    }

    @Test
    public void aTheUserChecksOutTheCheckedInReadme() throws Exception {
        // checked in: viewed, not checked in again, but checked out
        assertEquals("View Readme", command("editReadmeCommandMenu").getText());
        assertFalse(command("checkInReadmeCommandMenu").isEnabled());
        assertTrue(command("checkOutReadmeCommandMenu").isEnabled());

        // Cleared so only this command's message is compared.
        shown.clear();
        execute(context, "checkOutReadmeCommandMenu");
        assertEquals("[The readme file for Run 110.A-0001(A) has been checked out.]", shown.toString());
        // Check-out changes the status in both stores.
        assertEquals(Readme.Status.CHECKED_OUT, repositoryReadme().getStatus());
        assertEquals(Readme.Status.CHECKED_OUT, readmes().getReadme(RUN).getStatus());
        // The menu now offers editing, with check-in enabled and check-out disabled.
        assertEquals("View / Edit Readme", command("editReadmeCommandMenu").getText());
        assertTrue(command("checkInReadmeCommandMenu").isEnabled());
        assertFalse(command("checkOutReadmeCommandMenu").isEnabled());
    }

    @Test
    public void bTheUserWritesACommentAndExportsTheReadme() throws Exception {
        execute(context, "editReadmeCommandMenu");
        // The dialog is a context bean; editReadmeCommandMenu shows it, so it must be showing
        // afterwards.
        final ReadmeDialogue window = (ReadmeDialogue) context.getBean("readmeViewWindow");
        assertTrue(window.isShowing());
        assertEquals("Readme of run " + RUN, window.getTitle());
        // Swing changes are made on the event thread.
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                JTextArea comments = (JTextArea) find(window.getContentPane(), "Comments");
                comments.setText("Seeing below 0.8 arcsec");
                // The text is set from code, so focus-lost is fired by hand on every listener; the
                // last assertion of this test shows the comment then reached the local readme.
                for (FocusListener listener : comments.getFocusListeners()) {
                    listener.focusLost(new FocusEvent(comments, FocusEvent.FOCUS_LOST));
                }
                window.setVisible(false);
            }
        });
        // The chooser answer is queued before execute, so it is waiting when the export opens its
        // chooser.
        chooseLater(folder);
        execute(context, "exportReadmeCommandMenu");
        // The file name comes from the run code with the dot and parentheses turned into
        // underscores, plus .rdx: 110.A-0001(A) becomes 110_A-0001_A.
        File exported = new File(folder, "110_A-0001_A.rdx");
        // The file holds the comment as a keyword followed by its quoted value.
        assertTrue(FileUtils.readFileToString(exported), FileUtils.readFileToString(exported)
                .contains("Comments \"Seeing below 0.8 arcsec\""));
        assertEquals("Seeing below 0.8 arcsec", readmes().getReadme(RUN).get("Comments"));
    }

    @Test
    public void cTheUserChecksInTheReadme() throws Exception {
        shown.clear();
        // Check-in after check-out and the edit in the previous test.
        execute(context, "checkInReadmeCommandMenu");
        assertEquals("[The readme file for Run 110.A-0001(A) has been checked in.]", shown.toString());
        Readme checkedIn = repositoryReadme();
        assertEquals(Readme.Status.DEFINED, checkedIn.getStatus());
        // The repository stores the checked-in readme as version 2.
        assertEquals(Integer.valueOf(2), checkedIn.getVersion());
        assertEquals("Seeing below 0.8 arcsec", checkedIn.get("Comments"));
        assertEquals(Readme.Status.DEFINED, readmes().getReadme(RUN).getStatus());
        assertEquals("View Readme", command("editReadmeCommandMenu").getText());
        assertFalse(command("checkInReadmeCommandMenu").isEnabled());
        // the repository keeps the changed field and the status change
        JdbcTemplate repository = new JdbcTemplate((DataSource) context.getBean("accountDataSource"));
        // The repository history records the new Comments value against that attribute name.
        assertEquals("Seeing below 0.8 arcsec", repository.queryForObject("SELECT h.data_value_new FROM readme_history h,"
                + " readme_attribute_name n WHERE h.run_id = ? AND h.readme_attribute_name_id = n.readme_attribute_name_id"
                + " AND n.readme_attribute_name = 'Comments'", new Object[] {RUN}, String.class));
        // One status change logged for version 2.
        assertEquals(1, repository.queryForInt("SELECT COUNT(*) FROM readme_status_history WHERE run_id = ? AND version = 2",
                new Object[] {RUN}));
    }

    @Test
    public void dTheUserImportsTheFileIntoARunWithoutReadme() throws Exception {
        // The run's readme row is deleted from the local store directly, so the import meets a run
        // without one.
        new JdbcTemplate((DataSource) context.getBean("localDataSource")).update(
                "DELETE FROM obrep2.readme WHERE run_id = ?", new Object[] {RUN});
        assertNull(readmes().getReadme(RUN));
        chooseLater(new File(folder, "110_A-0001_A.rdx"));
        execute(context, "importReadmeCommandMenu");
        // The imported comment lands in a readme newly made in the local store; the shown list is
        // the assertion message, to show what the import reported.
        assertEquals(shown.toString(), "Seeing below 0.8 arcsec", readmes().getReadme(RUN).get("Comments"));
    }
}
