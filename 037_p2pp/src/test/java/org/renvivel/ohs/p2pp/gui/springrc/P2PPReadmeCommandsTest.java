package org.renvivel.ohs.p2pp.gui.springrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.renvivel.ohs.p2pp.gui.springrc.SelectedOBTestSupport.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Properties;

import javax.sql.DataSource;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTextArea;
import javax.swing.tree.TreePath;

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
import org.renvivel.ohs.dal.utils.DecryptingPlaceholderConfigurer;
import org.renvivel.ohs.esoAuthenticator.DBdataHelper;
import org.renvivel.ohs.gui.RunViewPanel;
import org.renvivel.ohs.gui.readme.ReadmeDialogue;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;
import org.renvivel.ohs.gui.treetable.SchedJXTreeTable;
import org.renvivel.ohs.instruments.InstrumentList;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.richclient.application.Application;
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

    private static final int RUN = 2001;

    private static ClassPathXmlApplicationContext context;

    private static Thread messages;

    private static File folder;

    @BeforeClass
    public static void signInAndSelectTheRun() throws Exception {
        System.setProperty("richclient.noExit", "true");
        DBdataHelper.buildInstance("jdbc:sybase:Tds:localhost:4100/authenticator", "auth", "auth");
        context = new ClassPathXmlApplicationContext(
                new String[] {"org/renvivel/ohs/p2pp/ctx/richclient-application-context.xml",
                        "org/renvivel/ohs/p2pp/ctx/guidecam-context.xml"}, false);
        DecryptingPlaceholderConfigurer configurer = new DecryptingPlaceholderConfigurer();
        configurer.setLocation(new ClassPathResource("p2pp-context.properties"));
        Properties local = new Properties();
        local.setProperty("local.db.url", "jdbc:h2:mem:p2ppreadme;DB_CLOSE_DELAY=-1;LOCK_TIMEOUT=10000");
        local.setProperty("guidecam.rmi.port", String.valueOf(freePort()));
        local.setProperty("guidecam.http.port", String.valueOf(freePort()));
        configurer.setProperties(local);
        configurer.setLocalOverride(true);
        context.addBeanFactoryPostProcessor(configurer);
        context.refresh();

        Thread signIn = new Thread() {
            public void run() {
                try {
                    final Window login = waitForWindow("loginDialog");
                    EventQueue.invokeAndWait(new Runnable() {
                        public void run() {
                            ((javax.swing.JTextField) find(login, "username")).setText("demo");
                            ((javax.swing.JTextField) find(login, "password")).setText("demo");
                            ((javax.swing.JButton) find(login, "okCommand")).doClick();
                        }
                    });
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        signIn.start();
        messages = answerMessages();
        Application.instance().start();
        signIn.join();
        JdbcTemplate db = new JdbcTemplate((DataSource) context.getBean("localDataSource"));
        waitFor(db, "SELECT COUNT(*) FROM obrep2.sched_node WHERE node_type = 'F'", 2);
        folder = File.createTempFile("readme", "");
        folder.delete();
        folder.mkdir();

        // the user's runs downloaded again, as a refresh does (the local store may hold them from an
        // earlier session), with the run's readme as the repository holds it, and shown in the runs view
        ObsRunsInteractor runs = (ObsRunsInteractor) context.getBean("obsRunsInteractor");
        runs.setUser("demo");
        DownloadObsRunsPerformer download = (DownloadObsRunsPerformer) context.getBean("downloadObsRunsPerformer");
        download.perform();
        runs.setModel(download.loadRuns(((AccountService) context.getBean("localAccountService")).findAccount("demo")));
        final int schedRep = db.queryForInt("SELECT sched_rep_id FROM obrep2.sched_rep WHERE progid = ?",
                new Object[] {"110.A-0001(A)"});
        for (int i = 0; i < 50 && !command("editReadmeCommandMenu").getText().startsWith("View"); i++) {
            EventQueue.invokeAndWait(new Runnable() {
                public void run() {
                    RunViewPanel panel = (RunViewPanel) context.getBean("runViewPanel");
                    for (SchedJXTreeTable table : new SchedJXTreeTable[] {panel.getTreeTableSched(), panel.getTreeTableOBSummary()}) {
                        JXTreeNodeSchedNode root = (JXTreeNodeSchedNode) table.getTreeTableModel().getRoot();
                        table.getTreeSelectionModel().clearSelection();
                        for (JXTreeNodeSchedNode run : root.getChildrenList()) {
                            if (run.getSchedEdge().getSchedNode().getSchedRepId() == schedRep) {
                                table.getTreeSelectionModel().setSelectionPath(new TreePath(new Object[] {root, run}));
                            }
                        }
                    }
                }
            });
            Thread.sleep(100);
        }
    }

    @AfterClass
    public static void closeContext() throws Exception {
        if (messages != null) {
            messages.interrupt();
        }
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                for (Window open : Window.getWindows()) {
                    open.dispose();
                }
            }
        });
        if (context != null) {
            context.close();
        }
        InstrumentList.resetInstrumentList();
        Field application = Application.class.getDeclaredField("instance");
        application.setAccessible(true);
        application.set(null, null);
        FileUtils.deleteQuietly(folder);
    }

    private static int freePort() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        try {
            return socket.getLocalPort();
        } finally {
            socket.close();
        }
    }

    private static ActionCommand command(String name) {
        return (ActionCommand) context.getBean(name);
    }

    private static void execute(final String name) throws Exception {
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                command(name).execute();
            }
        });
    }

    /** The user picks the file in the next file chooser that opens. */
    private static Thread choose(final File file) {
        Thread choose = new Thread() {
            public void run() {
                for (int i = 0; i < 300; i++) {
                    for (Window window : Window.getWindows()) {
                        final JFileChooser chooser = window instanceof JDialog && window.isShowing()
                                ? (JFileChooser) findType((JDialog) window, JFileChooser.class) : null;
                        if (chooser != null) {
                            EventQueue.invokeLater(new Runnable() {
                                public void run() {
                                    chooser.setCurrentDirectory(file.getParentFile());
                                    chooser.setSelectedFile(file);
                                    chooser.approveSelection();
                                }
                            });
                            return;
                        }
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        choose.setDaemon(true);
        choose.start();
        return choose;
    }

    private static ReadmeService readmes() {
        return (ReadmeService) context.getBean("localReadmeService");
    }

    /** The readme as the repository holds it. */
    private static Readme repositoryReadme() throws Exception {
        return ((P2ppService) context.getBean("p2ppService")).getReadme(RUN);
    }

    @Test
    public void aTheUserChecksOutTheCheckedInReadme() throws Exception {
        // checked in: viewed, not checked in again, but checked out
        assertEquals("View Readme", command("editReadmeCommandMenu").getText());
        assertFalse(command("checkInReadmeCommandMenu").isEnabled());
        assertTrue(command("checkOutReadmeCommandMenu").isEnabled());

        shown.clear();
        execute("checkOutReadmeCommandMenu");
        assertEquals("[The readme file for Run 110.A-0001(A) has been checked out.]", shown.toString());
        assertEquals(Readme.Status.CHECKED_OUT, repositoryReadme().getStatus());
        assertEquals(Readme.Status.CHECKED_OUT, readmes().getReadme(RUN).getStatus());
        assertEquals("View / Edit Readme", command("editReadmeCommandMenu").getText());
        assertTrue(command("checkInReadmeCommandMenu").isEnabled());
        assertFalse(command("checkOutReadmeCommandMenu").isEnabled());
    }

    @Test
    public void bTheUserWritesACommentAndExportsTheReadme() throws Exception {
        execute("editReadmeCommandMenu");
        final ReadmeDialogue window = (ReadmeDialogue) context.getBean("readmeViewWindow");
        assertTrue(window.isShowing());
        assertEquals("Readme of run " + RUN, window.getTitle());
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                JTextArea comments = (JTextArea) find(window.getContentPane(), "Comments");
                comments.setText("Seeing below 0.8 arcsec");
                for (FocusListener listener : comments.getFocusListeners()) {
                    listener.focusLost(new FocusEvent(comments, FocusEvent.FOCUS_LOST));
                }
                window.setVisible(false);
            }
        });
        choose(folder);
        execute("exportReadmeCommandMenu");
        File exported = new File(folder, "110_A-0001_A.rdx");
        assertTrue(FileUtils.readFileToString(exported), FileUtils.readFileToString(exported)
                .contains("Comments \"Seeing below 0.8 arcsec\""));
        assertEquals("Seeing below 0.8 arcsec", readmes().getReadme(RUN).get("Comments"));
    }

    @Test
    public void cTheUserChecksInTheReadme() throws Exception {
        shown.clear();
        execute("checkInReadmeCommandMenu");
        assertEquals("[The readme file for Run 110.A-0001(A) has been checked in.]", shown.toString());
        Readme checkedIn = repositoryReadme();
        assertEquals(Readme.Status.DEFINED, checkedIn.getStatus());
        assertEquals(Integer.valueOf(2), checkedIn.getVersion());
        assertEquals("Seeing below 0.8 arcsec", checkedIn.get("Comments"));
        assertEquals(Readme.Status.DEFINED, readmes().getReadme(RUN).getStatus());
        assertEquals("View Readme", command("editReadmeCommandMenu").getText());
        assertFalse(command("checkInReadmeCommandMenu").isEnabled());
        // the repository keeps the changed field and the status change
        JdbcTemplate repository = new JdbcTemplate((DataSource) context.getBean("accountDataSource"));
        assertEquals("Seeing below 0.8 arcsec", repository.queryForObject("SELECT h.data_value_new FROM readme_history h,"
                + " readme_attribute_name n WHERE h.run_id = ? AND h.readme_attribute_name_id = n.readme_attribute_name_id"
                + " AND n.readme_attribute_name = 'Comments'", new Object[] {RUN}, String.class));
        assertEquals(1, repository.queryForInt("SELECT COUNT(*) FROM readme_status_history WHERE run_id = ? AND version = 2",
                new Object[] {RUN}));
    }

    @Test
    public void dTheUserImportsTheFileIntoARunWithoutReadme() throws Exception {
        new JdbcTemplate((DataSource) context.getBean("localDataSource")).update(
                "DELETE FROM obrep2.readme WHERE run_id = ?", new Object[] {RUN});
        assertNull(readmes().getReadme(RUN));
        choose(new File(folder, "110_A-0001_A.rdx"));
        execute("importReadmeCommandMenu");
        assertEquals(shown.toString(), "Seeing below 0.8 arcsec", readmes().getReadme(RUN).get("Comments"));
    }
}
