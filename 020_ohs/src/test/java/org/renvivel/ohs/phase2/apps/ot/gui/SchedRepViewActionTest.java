/*
 * Drives the Program View and its Push/Pull factor action end to end against a live database. The
 * view is opened through its action and its query is fired. The test waits for run 67.A-0011(A) to
 * be listed, then opens the factor dialog for schedule report 1011. Both windows appear
 * asynchronously, so the tests find them by polling the open windows and work their widgets on the
 * Swing event thread. The stored factor is checked straight in the sched_rep table over a separate
 * JDBC connection. Static settings changed in setUp are saved and put back in tearDown, and the
 * factor of 1011 is reset to 0 before and after each test.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.dal.phase1.service.ObservingRunService;
import org.renvivel.ohs.dal.utils.configuration.Configuration;
import org.renvivel.ohs.dal.utils.configuration.Parameter;
import org.renvivel.ohs.dal.utils.configuration.StringParameter;
import org.renvivel.ohs.gui.SchedRepView;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.persistence.dbase.phase2.Phase2SelectStmt;
import org.renvivel.ohs.phase2.apps.ot.MyPersistCfg;
import org.renvivel.ohs.phase2.apps.ot.OBEventManager;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;
import org.renvivel.ohs.phase2.apps.ot.configreport.AuditInterface;
import org.renvivel.ohs.phase2.apps.ot.configreport.AuditToDB;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The ranking's push/pull factor of a run, set from the OT's Program View (SchedRepViewAction):
 * the view lists the published schedule reports of the Phase 1 database (opc70 of the stand-in) with
 * their proposal's type and Chilean flag; the factor chosen in the Push/Pull dialog is saved for
 * each selected run through the OT's observing run service, audited, and shown when the view reads
 * the runs again.
 */
public class SchedRepViewActionTest {

    /**
     * One Spring context, built from the three XML files, is shared by every test of the class; it
     * supplies the observingRunService bean.
     */
    private static ClassPathXmlApplicationContext context;
    /**
     * Set only by the first test; tearDown disposes it when non-null.
     */
    private SchedRepView view;
    private Config savedConfig;
    /**
     * Database and owner of the Phase 1 and Phase 2 select statement tables, in that order, so
     * tearDown can point them back where they were.
     */
    private String[] savedDbs;

    @BeforeClass
    public static void openContext() {
        context = new ClassPathXmlApplicationContext(new String[] { "spring/hibernate-remote.xml",
                "spring/service.xml", "spring/dao.xml" });
    }

    @AfterClass
    public static void closeContext() {
        context.close();
    }

    /**
     * Puts one string-typed parameter into the global Configuration that setUp has just
     * initialised.
     */
    private static void set(String key, String value) {
        Configuration.setParam(Parameter.create(key, value, StringParameter.class));
    }

    @Before
    public void setUp() throws Exception {
        // Configuration is initialised first, so the parameters set below go into this fresh
        // configuration.
        Configuration.init(new OTConfiguration());
        OTAppConfig cfg = new OTAppConfig();
        cfg.setStandardOTConfigurationKeys();
        set("db.driver", "jdbc:sybase:Tds");
        set("db.server", "localhost:4100");
        set("db.name", "opc70");
        set("db.user", "ot");
        set("db.password", "ot");
        // the window icon (the ESO logo is not in the tree: the wizard's logo stands in)
        set("RESOURCE.ICON.ESOLOGO", "org/renvivel/ohs/icons/orangeSmall.gif");
        // The application config is installed only after all its keys are set.
        OTAppConfig.setAppConfig(cfg);
        // Captured before the redirection below so tearDown can undo it.
        savedDbs = new String[] {Phase1SelectStmt.schedRepTable.getDatabase(), Phase1SelectStmt.schedRepTable.getOwner(),
                Phase2SelectStmt.scheduleItemsTable.getDatabase(), Phase2SelectStmt.scheduleItemsTable.getOwner()};
        // An empty owner is passed for both the Phase 1 tables and the Phase 2 tables.
        Phase1SelectStmt.definePhase1TableDb("opc70", "");
        Phase2SelectStmt.definePhase2TableDb("obrep2", "");
        DBdataHelper.getInstance().initializeConnection("jdbc:sybase:Tds:localhost:4100/obrep2", "ot", "ot");
        // The previous Config is kept so tearDown can reinstall it after the test's MyPersistCfg
        // with user name 2.
        savedConfig = Config.getCfg();
        Config.setCfg(new MyPersistCfg());
        Config.getCfg().setUserName(2);
        // The factor is saved through this controller, so it must hold the Spring
        // observingRunService before any action runs.
        OBEventManager manager = new OBEventManager();
        manager.setObservingRunService((ObservingRunService) context.getBean("observingRunService"));
        QueueManager.setObController(manager);
        // The tests read their audit records back through QueueManager.getAudit(), so a database
        // audit has to be installed here.
        QueueManager.setAudit(new AuditToDB());
        // Both tests assume run 1011 starts with factor 0 (the first one even asserts the dialog
        // offers 0), so the row is reset before each test.
        setFactor(1011, 0);
    }

    @After
    public void tearDown() throws Exception {
        // The reset comes first so a failed test never leaves -20 behind for the next one.
        setFactor(1011, 0);
        if (view != null) {
            // The view is a Swing window, so it is disposed on the event thread, and the test
            // waits for that to finish.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    view.dispose();
                }
            });
        }
        QueueManager.setObController(null);
        // The static audit field is cleared directly by reflection, so the next test begins
        // without an audit.
        Field audit = QueueManager.class.getDeclaredField("audit");
        audit.setAccessible(true);
        audit.set(null, null);
        Config.setCfg(savedConfig);
        // Null URL, user and password drop the helper's connection settings made in setUp.
        DBdataHelper.getInstance().initializeConnection(null, null, null);
        Phase1SelectStmt.definePhase1TableDb(savedDbs[0], savedDbs[1]);
        Phase2SelectStmt.definePhase2TableDb(savedDbs[2], savedDbs[3]);
        OTAppConfig.setAppConfig(null);
    }

    /**
     * Opens a fresh connection on each call; every caller closes it in a finally block.
     */
    private static Connection opc70() throws Exception {
        return DriverManager.getConnection("jdbc:sybase:Tds:localhost:4100/opc70", "ot", "ot");
    }

    /**
     * Writes the factor directly, bypassing the application, and touches only the row with the
     * given id.
     */
    private static void setFactor(int schedRepId, int factor) throws Exception {
        Connection con = opc70();
        try {
            con.createStatement().executeUpdate(
                    "UPDATE sched_rep SET push_pull_rank_class = " + factor + " WHERE id = " + schedRepId);
        } finally {
            con.close();
        }
    }

    /**
     * Reads the stored factor of one schedule report; the row is expected to exist, since the
     * result of rs.next() is not checked.
     */
    private static int factor(int schedRepId) throws Exception {
        Connection con = opc70();
        try {
            ResultSet rs = con.createStatement().executeQuery(
                    "SELECT push_pull_rank_class FROM sched_rep WHERE id = " + schedRepId);
            rs.next();
            return rs.getInt(1);
        } finally {
            con.close();
        }
    }

    /**
     * Depth-first search by component name. A container's own name is checked before its children
     * are searched, and the first match wins. Returns null when nothing matches.
     */
    private static Component named(Container c, String name) {
        for (Component child : c.getComponents()) {
            if (name.equals(child.getName())) {
                return child;
            }
            if (child instanceof Container) {
                Component found = named((Container) child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Same depth-first search, but matches buttons by their text.
     */
    private static AbstractButton button(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
                return (AbstractButton) child;
            }
            if (child instanceof Container) {
                AbstractButton found = button((Container) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Polls every open window up to 200 times, 50 ms apart, which gives about 10 s. The title is
     * read from a Frame, or else from a JDialog. The window must already be showing to count.
     */
    private static <T> T waitFor(Class<T> type, String title) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()
                        && title.equals(w instanceof Frame ? ((Frame) w).getTitle() : ((JDialog) w).getTitle())) {
                    return type.cast(w);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no window " + title);
    }

    /**
     * Linear scan of the table's "Program Id" column; returns -1 when the run is not listed (yet).
     */
    private static int row(DbbView dbb, String progid) {
        for (int i = 0; i < dbb.getRows(); i++) {
            if (progid.equals(dbb.getValueAt(i, "Program Id"))) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void theFactorChosenForARunIsSavedAuditedAndListed() throws Exception {
        // The view is created on the event thread, as a menu action would be.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                new SchedRepViewAction("Program View...").actionPerformed(null);
            }
        });
        view = waitFor(SchedRepView.class, "Program View");
        final DbbView dbb = findView(view.getContentPane());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Starts the view's query; the rows arrive later, hence the polling below (up to
                // 400 × 50 ms, about 20 s).
                dbb.fireDbbQueryStartedAction();
            }
        });
        for (int i = 0; i < 400 && row(dbb, "67.A-0011(A)") < 0; i++) {
            Thread.sleep(50);
        }
        int row = row(dbb, "67.A-0011(A)");
        assertTrue("run 67.A-0011(A) not listed", row >= 0);
        assertEquals("UT1", dbb.getValueAt(row, "Telescope"));
        assertEquals("0", String.valueOf(dbb.getValueAt(row, "P/P factor")));

        // The action is built for the single schedule report 1011, with the listed view passed as
        // its last argument.
        final PushPullfactor action = new PushPullfactor("Push/Pull Factor...", new Integer[] {1011}, true, dbb);
        // One millisecond earlier, so an audit record written in this same millisecond still falls
        // inside the report range.
        Date before = new Date(System.currentTimeMillis() - 1);
        // on the Swing thread, as the view's popup menu runs it (the modal dialog keeps events going)
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                action.actionPerformed(null);
            }
        });
        final JDialog dialog = waitFor(JDialog.class, "Push/Pull...");
        // Collects the preselected item from the event thread so it can be asserted afterwards on
        // the test thread.
        final List<Object> offered = new ArrayList<Object>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JComboBox factor = (JComboBox) named(dialog.getContentPane(), "Push/Pull Factor");
                offered.add(factor.getSelectedItem());
                factor.setSelectedItem(-20);
                button(dialog.getContentPane(), "OK").doClick();
            }
        });
        // The save happens after OK returns, so the test polls the table for up to about 20 s.
        for (int i = 0; i < 400 && factor(1011) != -20; i++) {
            Thread.sleep(50);
        }
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // the action has ended: the audit is written and the view's new query asked for
            }
        });
        // The dialog preselected the run's current factor, 0.
        assertEquals(0, offered.get(0));
        assertEquals(-20, factor(1011));
        // Schedule report 1031 was not selected and must keep its factor.
        assertEquals(0, factor(1031));
        String[][] audit = QueueManager.getAudit().reportByDate(before, new Date(System.currentTimeMillis() + 1));
        assertNotNull(audit);
        // Column 4 of the newest record holds the message, with the old value and the new value
        // quoted.
        assertEquals("Program 67.A-0011(A). P/P factor from '0'  to  '-20'", audit[audit.length - 1][4]);
        // the view reads the runs again
        for (int i = 0; i < 400 && !"-20".equals(listedFactor(dbb, "67.A-0011(A)")); i++) {
            Thread.sleep(50);
        }
        assertEquals("-20", listedFactor(dbb, "67.A-0011(A)"));
    }

    @Test
    public void aCancelledDialogChangesNothing() throws Exception {
        // With no view to refresh, the action is run on a plain thread, which stays blocked while
        // the modal dialog is open.
        final PushPullfactor action = new PushPullfactor("Push/Pull Factor...", new Integer[] {1011}, true, null);
        Thread user = new Thread() {
            public void run() {
                action.actionPerformed(null);
            }
        };
        Date before = new Date(System.currentTimeMillis() - 1);
        user.start();
        final JDialog dialog = waitFor(JDialog.class, "Push/Pull...");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((JComboBox) named(dialog.getContentPane(), "Push/Pull Factor")).setSelectedItem(-50);
                button(dialog.getContentPane(), "Cancel").doClick();
            }
        });
        // Waits up to 10 s for actionPerformed to return after Cancel.
        user.join(10000);
        assertEquals(0, factor(1011));
        // Column 1 of each record holds the audit category; none in the test's time range may be a
        // push/pull factor record.
        for (String[] record : QueueManager.getAudit().reportByDate(before, new Date(System.currentTimeMillis() + 1))) {
            assertTrue(record[4], !AuditInterface.AuditCategory.PUSH_PULL_FACTOR_CATEGORY.getName().equals(record[1]));
        }
    }

    /** The factor the view lists for a run, null while it reads the runs again. */
    private static String listedFactor(DbbView dbb, String progid) {
        // row() may return -1 while the run is absent. Any RuntimeException from getValueAt maps
        // to null, which never equals "-20", so the caller's poll keeps waiting.
        try {
            return String.valueOf(dbb.getValueAt(row(dbb, progid), "P/P factor"));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Depth-first search that returns the first DbbView found, or null.
     */
    private static DbbView findView(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof DbbView) {
                return (DbbView) child;
            }
            if (child instanceof Container) {
                DbbView found = findView((Container) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
