/*
 * The first test drives the whole application. ViewSchedule is built on a separate thread, while
 * this thread fills in and confirms the login dialog, then queries, selects a run and presses
 * Duplicate. Rows are counted through a direct JDBC connection. The second test runs the date
 * verifier on its own, without showing a window. The third stores a SchedRun through OpcDbaseMgr.
 * Each database test undoes its change in finally, so later runs find the same rows.
 */
package org.renvivel.ohs.phrs.viewschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.renvivel.ohs.apps.OHSApplication;
import org.renvivel.ohs.core.dbb.client.DbbFormatterDateTextField;
import org.renvivel.ohs.core.dbb.client.DbbTextField;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.SchedRun;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.PhrsPersistCfg;

/**
 * ViewSchedule as a user starts it: the login (jdoe of the Phase 1 stand-in, answered here), the
 * schedule rows listed by Query, a run picked in the list and Duplicate pressed: the copy is
 * stored as a new schedule row of the same run and the list shows it.
 */
public class ViewScheduleTest {

    @Test(timeout = 60000)
    public void aListedRunIsDuplicatedAsANewScheduleRow() throws Exception {
        // The real home directory is kept so it can be restored once the login has saved its
        // settings under the temporary directory.
        String home = System.getProperty("user.home");
        System.setProperty("user.home", System.getProperty("java.io.tmpdir")); // the saved login goes there
        final ViewSchedule[] app = new ViewSchedule[1];
        // The constructor returns only after the login has been answered, so it runs on its own
        // thread while this thread finds and fills in the dialog.
        Thread start = new Thread() {
            public void run() {
                app[0] = new ViewSchedule(new String[0]);
            }
        };
        start.start();
        JDialog login = null;
        // Polls every 100 ms for a showing JDialog. If several are showing, the last one listed is
        // taken. Only the test timeout ends the wait otherwise.
        while (login == null) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    login = (JDialog) w;
                }
            }
        }
        // In depth-first order, the first text field and the first password field of the dialog
        // are the user and password entries.
        find(login, JTextField.class, 0).setText("jdoe");
        find(login, JPasswordField.class, 0).setText("secret");
        final JButton ok = find(login, JButton.class, 0);
        // The click is queued on the event thread, as Swing requires, and not waited on here.
        // start.join below waits until the constructor has returned.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                ok.doClick();
            }
        });
        start.join();
        System.setProperty("user.home", home);
        ViewSchedule vs = app[0];
        try {
            // Fires the view's query action directly, then waits until the schedule row with key 2
            // is listed.
            vs.view_.fireDbbQueryStartedAction();
            int row = waitForRow(vs, 2);
            // Selecting the row fills the detailed view, whose Prog ID field is read next.
            vs.view_.setSelectedRow(row);
            assertEquals("067.A-0002(A)", fieldAfter(vs.frame_, "Prog ID").getText());
            buttonNamed(vs.frame_, "Duplicate").doClick();
            // Key 3 appearing shows that the copy was stored and the list was refreshed. The
            // finally deletes that same key.
            waitForRow(vs, 3);
            // Two published rows of run 21 with this programme: the original and its copy.
            assertEquals(2, count("SELECT COUNT(*) FROM phase1..sched_rep WHERE run_id = 21"
                    + " AND progid = '067.A-0002(A)' AND published = 1"));
        } finally {
            // Runs even when an assertion fails, so the copy does not remain and raise the next
            // run's count to 3.
            count("DELETE FROM phase1..sched_rep WHERE id = 3");
            vs.frame_.dispose();
        }
    }

    /**
     * The selection's dates as ViewSchedule checks them before a query: a month with '**' for day
     * and year is the first of that month in the year the selected period starts.
     */
    @Test(timeout = 30000)
    public void aDateWithoutDayAndYearIsTheFirstOfTheMonthInThePeriod() {
        DbbTextField period = new DbbTextField("Period", new DbbSqlChunk(Phase1SelectStmt.schedRepTable, "period"));
        DbbFormatterDateTextField from = new DbbFormatterDateTextField("From Date", new DbbSqlChunk(Phase1SelectStmt.schedRepTable, "from_date"));
        DbbFormatterDateTextField to = new DbbFormatterDateTextField("To Date", new DbbSqlChunk(Phase1SelectStmt.schedRepTable, "to_date"));
        period.set("67");
        JFormattedTextField typed = (JFormattedTextField) from.getWidget();
        typed.setCaretPosition(0);
        // With the caret at 0, replaceSelection types the month as a user would and leaves day and
        // year unfilled in the mask.
        typed.replaceSelection("Nov");
        to.set("Dec 24, 2001");
        // verify returns true and rewrites From as the 1st of November in the year the period
        // starts, 2001 here. The full To date is kept as entered.
        assertTrue(new ViewScheduleVerifier(period, from, to, new JFrame()).verify());
        assertEquals("Nov 01, 2001", from.get());
        assertEquals("Dec 24, 2001", to.get());
    }

    /**
     * A schedule row stored again (as Save does) keeps the night assistant and support astronomer
     * of its run; ViewSchedule's settings.
     */
    @Test(timeout = 30000)
    public void aStoredRunKeepsItsNightAssistantAndSupportAstronomer() throws Exception {
        OHSConfig config = OHSConfig.getInstance();
        config.loadConfigFile("config/viewschedule.cf", OHSApplication.getOhsUserConfigDirPath());
        Config.setCfg(new PhrsPersistCfg());
        ObjectFactory.setFactory(new ObjectFactory());
        // Reads the database and owner from the file loaded above, so it must come after
        // loadConfigFile.
        Phase1SelectStmt.definePhase1TableDb(config.getValue("phrs.phase1.database"),
                config.getValue("phrs.phase1.owner"));
        // tableToUniqueId turns the table key 2 into the id OpcDbaseMgr expects, so the run is the
        // sched_rep row with id 2.
        SchedRun run = (SchedRun) OpcDbaseMgr.getInstance().getObj(
                Config.getCfg().tableToUniqueId(2, SchedRun.class), SchedRun.class);
        run.setNightAssistant("Ortiz");
        run.setSupportAssistant("Lee");
        try {
            // Writes the run back as Save does. The count then checks both columns on that one
            // row.
            OpcDbaseMgr.getInstance().updateObj(run, SchedRun.class);
            assertEquals(1, count("SELECT COUNT(*) FROM phase1..sched_rep WHERE id = 2"
                    + " AND night_assistant = 'Ortiz' AND support_astronomer = 'Lee'"));
        } finally {
            // Blanks the two columns whatever the outcome, so the next run starts from empty
            // values.
            count("UPDATE phase1..sched_rep SET night_assistant = '', support_astronomer = '' WHERE id = 2");
        }
    }

    /** The list row of the schedule row with key id, once the query has listed it. */
    private static int waitForRow(final ViewSchedule vs, final int id) throws Exception {
        // A one-element array carries the result out of the Runnable. -1 means not listed yet, and
        // the loop ends only when the row appears or the test times out.
        final int[] row = { -1 };
        while (row[0] < 0) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    // The view is read on the event thread. If several rows had the key, the last
                    // one wins.
                    for (int r = 0; r < vs.view_.getRows(); r++) {
                        Object key = vs.view_.getValueAt(r, ViewSchedule.DB_ID);
                        if (key != null && ((Number) key).intValue() == id) {
                            row[0] = r;
                        }
                    }
                }
            });
        }
        return row[0];
    }

    /**
     * Opens and closes its own connection on every call. execute returns false for UPDATE or
     * DELETE, which gives the update count, and true for a SELECT, whose first column of the first
     * row is returned.
     */
    private static int count(String sql) throws Exception {
        Connection con = DriverManager.getConnection("jdbc:sybase:Tds:localhost:4100/phase1", "opc", "");
        try {
            Statement st = con.createStatement();
            if (!st.execute(sql)) {
                return st.getUpdateCount();
            }
            ResultSet rs = st.getResultSet();
            rs.next();
            return rs.getInt(1);
        } finally {
            con.close();
        }
    }

    /** The text field placed after the label text (a field of the detailed view). */
    private static JTextField fieldAfter(Container c, String text) {
        // Walks the labels by index until one has the text and is directly followed by a text
        // field among its parent's children. If none matches, find fails with an index error once
        // the labels run out.
        for (int i = 0;; i++) {
            JLabel l = find(c, JLabel.class, i);
            Component[] k = l.getParent().getComponents();
            int at = java.util.Arrays.asList(k).indexOf(l);
            if (text.equals(l.getText()) && at + 1 < k.length && k[at + 1] instanceof JTextField) {
                return (JTextField) k[at + 1];
            }
        }
    }

    private static JButton buttonNamed(Container c, String text) {
        // Tries buttons in depth-first order. As in fieldAfter, running out of buttons ends the
        // loop with an index error.
        for (int i = 0;; i++) {
            JButton b = find(c, JButton.class, i);
            if (text.equals(b.getText())) {
                return b;
            }
        }
    }

    /** The n-th component of type t inside c, depth first. */
    private static <T> T find(Container c, Class<T> t, int n) {
        // Collects every match first and then picks index n. cast checks the type of the chosen
        // component.
        java.util.List<Component> all = new java.util.ArrayList<Component>();
        collect(c, t, all);
        return t.cast(all.get(n));
    }

    /**
     * Each Swing component is a Container, so the walk descends into all of them, adding a parent
     * before its children.
     */
    private static void collect(Container c, Class<?> t, java.util.List<Component> all) {
        for (Component k : c.getComponents()) {
            if (t.isInstance(k)) {
                all.add(k);
            }
            if (k instanceof Container) {
                collect((Container) k, t, all);
            }
        }
    }
}
