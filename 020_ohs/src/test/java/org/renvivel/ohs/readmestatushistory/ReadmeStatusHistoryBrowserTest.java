/*
 * Seeds a database through the Sybase JDBC driver with two OBs, each linked through sched_rep to a
 * run, its readme and status history rows. It writes the same connection settings into a temporary
 * properties file for Configuration, then opens the browser on OB 7001. The table may fill after
 * the constructor returns, so the test polls it on the event thread. Only run 901's rows may
 * appear; run 902 checks that the rows are filtered by the OB's own run. tearDown restores the
 * global state that setUp changes: OTAppConfig, the settings file and the shared schedRepTable
 * database name.
 */
package org.renvivel.ohs.readmestatushistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.renvivel.ohs.dal.utils.configuration.Configuration;
import org.renvivel.ohs.dal.utils.configuration.ExpectedConfiguration;
import org.renvivel.ohs.dal.utils.configuration.StringParameter;
import org.renvivel.ohs.persistence.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;

/**
 * The readme status history of an OB: the browser opened on an OB id lists the status changes
 * of its run's readme, oldest first, through the Sybase stand-in.
 */
public class ReadmeStatusHistoryBrowserTest {

    /**
     * Must agree with the driver, server and name written into the properties file, so that the
     * seeded rows and the browser's queries reach the same database.
     */
    private static final String URL = "jdbc:sybase:Tds:localhost:4100/obrep2";

    private ReadmeStatusHistoryBrowser browser;
    private File settings;
    /**
     * The database name schedRepTable had before setUp, possibly null; tearDown puts it back.
     */
    private String schedRepDb;

    @Before
    public void setUp() throws Exception {
        // A headless run cannot open the browser frame, so the test is skipped there instead of
        // failing.
        assumeFalse(GraphicsEnvironment.isHeadless());
        Class.forName("com.sybase.jdbc2.jdbc.SybDriver");
        Connection c = DriverManager.getConnection(URL, "user", "password");
        Statement s = c.createStatement();
        // Deleting the fixed ids first (history, then readme, sched_rep and obs_blocks) lets the
        // test run again after an earlier run left rows behind.
        s.executeUpdate("delete from obrep2..readme_status_history where run_id in (901, 902)");
        s.executeUpdate("delete from obrep2..readme where run_id in (901, 902)");
        s.executeUpdate("delete from obrep2..sched_rep where id in (801, 802)");
        s.executeUpdate("delete from obrep2..obs_blocks where ob_id in (7001, 7002)");
        // OB 7001 points to sched_rep 801, which carries run 901 and its programme id. The chain
        // 7002, 802, 902 belongs to the other OB.
        s.executeUpdate("insert into obrep2..obs_blocks (ob_id, sched_rep_id) values (7001, 801)");
        s.executeUpdate("insert into obrep2..obs_blocks (ob_id, sched_rep_id) values (7002, 802)");
        s.executeUpdate("insert into obrep2..sched_rep (id, run_id, progid) values (801, 901, '60.A-9001(A)')");
        s.executeUpdate("insert into obrep2..sched_rep (id, run_id, progid) values (802, 902, '60.A-9002(B)')");
        s.executeUpdate("insert into obrep2..readme (run_id) values (901)");
        s.executeUpdate("insert into obrep2..readme (run_id) values (902)");
        // run 901: submitted, then accepted an hour later (rows stored newest first)
        s.executeUpdate("insert into obrep2..readme_status_history values (901, 2, 'A', 2, 'OT', 1000003600)");
        // The browser's first four columns show the programme id, then the status, the number and
        // the source name from these values. This S row's last value is 3600 lower than the A
        // row's, and the test expects it to be listed first.
        s.executeUpdate("insert into obrep2..readme_status_history values (901, 1, 'S', 1, 'P2PP', 1000000000)");
        // Run 902 belongs only to OB 7002, so this row must not show in the 7001 list.
        s.executeUpdate("insert into obrep2..readme_status_history values (902, 3, 'S', 1, 'P2PP', 1000000500)");
        c.close();

        // The properties repeat the pieces of the JDBC URL, so Configuration builds the same
        // connection that the seeding used.
        settings = File.createTempFile("readme-history", ".properties");
        FileWriter w = new FileWriter(settings);
        w.write("db.driver=jdbc:sybase:Tds\ndb.server=localhost:4100\ndb.name=obrep2\n"
                + "db.user=user\ndb.password=password\n");
        w.close();
        // This configuration reads only the temporary file and declares the five db keys as string
        // parameters, with no classpath files and no images.
        Configuration.init(new ExpectedConfiguration() {
            public String[] getClasspathfiles() {
                return new String[0];
            }
            public String[] getFilesystemFiles() {
                return new String[] {settings.getPath()};
            }
            public Map<String, Class<?>> getExpectedParams() {
                Map<String, Class<?>> keys = new HashMap<String, Class<?>>();
                for (String k : new String[] {"db.driver", "db.server", "db.name", "db.user", "db.password"}) {
                    keys.put(k, StringParameter.class);
                }
                return keys;
            }
            public Icon getImage(String imageName) {
                return null;
            }
        });
        OTAppConfig.setAppConfig(new OTAppConfig());
        BrowserConfig.setObrepDbName("obrep2");
        // the runs' rows above stand in obrep2 (a test before may have named another database)
        schedRepDb = Phase1SelectStmt.schedRepTable.getDatabase();
        Phase1SelectStmt.schedRepTable.setDatabase("obrep2");
    }

    @After
    public void tearDown() throws Exception {
        // The frame was created on the event thread and is disposed there too. browser stays null
        // if setUp was skipped or construction failed.
        if (browser != null) {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    browser.dispose();
                }
            });
        }
        OTAppConfig.setAppConfig(null);
        // setDatabase ignores null: the database the table had is put back as it was
        java.lang.reflect.Field db = Phase1SelectStmt.schedRepTable.getClass().getDeclaredField("database_");
        db.setAccessible(true);
        db.set(Phase1SelectStmt.schedRepTable, schedRepDb);
        // settings is null when setUp stopped before creating the file.
        if (settings != null) {
            settings.delete();
        }
    }

    @Test
    public void listsTheStatusChangesOfTheOBsReadmeOldestFirst() throws Exception {
        // The frame is built on the event dispatch thread; invokeAndWait returns only after the
        // field is set, so the test thread then sees it.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                browser = new ReadmeStatusHistoryBrowser(7001);
            }
        });
        assertEquals("Readme Status History", browser.getTitle());

        List<String> rows = new ArrayList<String>();
        // Polls every 100 ms for up to 300 tries, about 30 s, and stops once at least two rows are
        // shown. A third row from run 902 would then make the comparison below fail.
        for (int wait = 0; wait < 300 && rows.size() < 2; wait++) {
            Thread.sleep(100);
            rows = rows();
        }
        List<String> expected = new ArrayList<String>();
        expected.add("60.A-9001(A) S 1 P2PP");
        expected.add("60.A-9001(A) A 2 OT");
        // The S row, inserted after the A row, must come first.
        assertEquals(expected, rows);
    }

    /** The table's rows, first four columns each (the time stamp left out). */
    private List<String> rows() throws Exception {
        // The list is filled on the event thread and read only after invokeAndWait has returned.
        final List<String> rows = new ArrayList<String>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JTable t = table(browser.getContentPane());
                // t is null until the browser has added its table; no rows are collected then, and
                // the poll keeps waiting.
                for (int r = 0; t != null && r < t.getRowCount(); r++) {
                    StringBuilder b = new StringBuilder();
                    for (int col = 0; col < 4; col++) {
                        // String.valueOf turns a null cell into the text null, and trim removes
                        // surrounding spaces so the joined row matches the expected strings.
                        b.append(col > 0 ? " " : "").append(String.valueOf(t.getValueAt(r, col)).trim());
                    }
                    rows.add(b.toString());
                }
            }
        });
        return rows;
    }

    /**
     * Depth-first search of the component tree for the first JTable. A JTable is itself a
     * Container, so it is returned before the method would descend into it.
     */
    private static JTable table(Container c) {
        for (Component k : c.getComponents()) {
            if (k instanceof JTable) {
                return (JTable) k;
            }
            if (k instanceof Container) {
                JTable t = table((Container) k);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
