/*
 * Drives the OT's queue handling against obrep2: login, listing and reading queues, marking OB
 * statuses through QueueView and its Mark menu, and saving, reverting, creating and renaming
 * queues. The class runs on a pool of one connection, on which setUp creates the queues' temporary
 * tables once. setUp also installs a new AppConfig from ot-db.cf, a MyPersistCfg and an
 * ObjectFactory, and tearDown restores the application and persistence config. Tests insert the
 * rows they need over their own JDBC connection as user ot and delete them in finally, where any
 * replaced ObjectManager or AdaptorFactory is also put back. Dialogs raised by an action are
 * handled by running the action on its own thread and finding the showing JDialog.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.docview.datatrans.AdaptorFactory;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.dfs.QueueItem;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSAdaptorFactory;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.persistence.dbase.phase2.OTDbaseMgr;
import org.renvivel.ohs.persistence.dbase.phase2.QueueManager;
import org.renvivel.ohs.phase2.apps.ot.MyPersistCfg;
import org.renvivel.ohs.phase2.apps.ot.Persistence;
import org.renvivel.ohs.phase2.apps.ot.actions.SaveAsQueueAction;
import org.renvivel.ohs.phase2.apps.ot.actions.SaveQueueAction;

/**
 * The OT's job on the Sybase stand-in, as phase2.apps.ot.gui.OT sets it up (its config/ot-db.cf,
 * its persistence configuration, its storage managers): user 1 logs in by id and password, lists
 * the queues, opens one with its OBs, and marks an OB; the new status is in obrep2.
 */
public class OTQueueTest {

    /**
     * Static and only ever set to true, so the temporary tables are created by the first setUp of
     * this class in the JVM.
     */
    private static boolean tmpTablesCreated = false;

    private AppConfig savedAppConfig;
    private Config savedConfig;

    @Before
    public void setUp() throws Exception {
        savedAppConfig = AppConfig.getAppConfig();
        savedConfig = Config.getCfg();
        AppConfig cfg = new AppConfig();
        AppConfig.setAppConfig(cfg);
        cfg.setStandardOHSKeys("config");
        cfg.setupDbDirectConfig("", new File(getClass().getResource("/phase2/ot/config/ot-db.cf").toURI()));
        Config.setCfg(new MyPersistCfg());
        ObjectFactory.setFactory(new ObjectFactory());
        if (!tmpTablesCreated) {
            // As the OT at start: the queues' temporary tables on its one pooled connection.
            QueueManager.createTmpTables();
            tmpTablesCreated = true;
        }
    }

    private static void newPool(String size, String timeout, String reopen) {
        // Shuts the current pool down before setting the properties used for the next pool.
        ConnectionPool.shutdown();
        Properties p = new Properties();
        p.put("conn.pool.size", size);
        p.put("conn.pool.timeout", timeout);
        p.put("conn.pool.reopen", reopen);
        ConnectionPool.setInitProperties(p);
    }

    /** The OT's pool: a single connection, kept (OT.setupConnectionPool). */
    @BeforeClass
    public static void otPool() {
        newPool("1", "0", "F");
    }

    /** The pool's defaults again, for the other tests. */
    @AfterClass
    public static void defaultPool() {
        newPool("20", "60000", "T");
    }

    @After
    public void tearDown() {
        AppConfig.setAppConfig(savedAppConfig);
        Config.setCfg(savedConfig);
    }

    private static String status(long obId) throws Exception {
        // Reads obs_blocks.status for a table id, not a unique id, over a connection of its own as
        // user ot.
        Connection con = DriverManager.getConnection("jdbc:sybase:Tds:localhost:4100/obrep2", "ot", "ot");
        try {
            ResultSet rs = con.createStatement().executeQuery("SELECT status FROM obs_blocks WHERE ob_id = " + obId);
            rs.next();
            return rs.getString(1);
        } finally {
            con.close();
        }
    }

    /**
     * Logs user 1 in, lists the two queues, reads the first one and marks its second OB as
     * started. The status change must also be recorded in the OB's event history under login 1.
     */
    @Test
    public void userLogsInOpensAQueueAndMarksAnOB() throws Exception {
        // OT.createStorageManager gives the phase 1 manager, which checks the password against the
        // user id set on it.
        StorageManager login = OT.createStorageManager(Media.PHASE1_DB);
        login.setUserId(1);
        assertTrue(login.loginUser("smithpw"));
        // After login the persistence config's user becomes 1; the history entry checked below
        // carries it as login '1'.
        Config.getCfg().setUserName(1);

        OTDbaseMgr obrep = new OTDbaseMgr();
        Summary[] queues = obrep.listObjects(null);
        // Exactly two queues are expected, the first holding two OBs; Size is an Integer property
        // and QueueId a Long.
        assertEquals(2, queues.length);
        assertEquals("UT1 tonight", queues[0].getPropertyValue("Name"));
        assertEquals(Integer.valueOf(2), queues[0].getPropertyValue("Size"));

        long queueId = ((Long) queues[0].getPropertyValue("QueueId")).longValue();
        Queue queue = (Queue) obrep.read(queueId, Queue.class).getObject();
        QueueItem[] items = queue.getQueueList();
        assertEquals(2, items.length);
        // QueueItem holds unique ids; uniqueToTableId turns the second item's id back into 300102.
        assertEquals(300102L, Config.getCfg().uniqueToTableId(items[1].getObId()));

        long obId = Config.getCfg().tableToUniqueId(300102, ObservationBlock.class);
        // markStatus takes an array of unique OB ids and a status index.
        QueueView.markStatus(new long[] {obId}, 6); // (S)tarted
        assertEquals("S", status(300102));
        // the change stands in the OB's history, under the user who made it
        assertEquals(1, count("SELECT count(*) FROM ob_events e, ob_event_register r"
            + " WHERE e.ob_event_register_id = r.ob_event_register_id AND e.ob_id = 300102"
            + " AND r.msg = 'S' AND r.login = '1'"));
    }

    /**
     * Builds two queues for user 9, with OB 300191 in both and OB 300192 in the first, then marks
     * 300191 defined and 300192 queued. Defined must remove every schedule_items row of 300191, in
     * both queues, and drop its item from the open queue; queued leaves 300192's row in place.
     */
    @Test
    public void aStatusThatIsNotQueueableTakesTheOBOutOfEveryQueue() throws Exception {
        Connection con = DriverManager.getConnection("jdbc:sybase:Tds:localhost:4100/obrep2", "ot", "ot");
        try {
            Statement st = con.createStatement();
            st.executeUpdate("INSERT INTO obs_blocks (ob_id, type, status, item_name, execution_time, userPriority,"
                + " obs_grade, run_id, tp_id, cs_id, ti_id, user_id) VALUES"
                + " (300191, 'O', 'A', 'NGC 300 MOS', 1800, 1, 'A', 11, 300101, 300101, 0, 9),"
                + " (300192, 'O', 'A', 'NGC 55 MOS', 1800, 1, 'A', 11, 300102, 300102, 0, 9)");
            st.executeUpdate("INSERT INTO schedules (sch_id, user_id, item_name, item_description, item_start,"
                + " item_duration, tel_code, schedule_type) VALUES (9301, 9, 'Q one', 'first', 0, 0, 'UT1', 'Q'),"
                + " (9302, 9, 'Q two', 'second', 0, 0, 'UT1', 'Q')");
            st.executeUpdate("INSERT INTO schedule_items (sch_id, ob_id, sequence, rank, start_time, end_time) VALUES"
                + " (9301, 300191, 0, '1', 0, 0), (9302, 300191, 0, '1', 0, 0), (9301, 300192, 1, '2', 0, 0)");
            // User 9 owns the inserted queues and OBs.
            Config.getCfg().setUserName(9);
            // queue Q one open in the OT, as Open shows it
            Queue queue = (Queue) new OTDbaseMgr().read(Config.getCfg().tableToUniqueId(9301, Queue.class), Queue.class).getObject();
            // showObject opens a QueueView for the queue, which getQueueView then finds by the
            // queue's unique id.
            OTViewManager.getOTViewMgr().showObject(queue, Queue.class);
            QueueView view = OTViewManager.getOTViewMgr().getQueueView(queue.getId());
            try {
                QueueView.markStatus(new long[] {Config.getCfg().tableToUniqueId(300191, ObservationBlock.class)}, 1); // (D)efined
                assertEquals("D", status(300191));
                // Both schedule_items rows of 300191 are gone, including the one in queue 9302,
                // which was never opened.
                assertEquals(0, count("SELECT count(*) FROM schedule_items WHERE ob_id = 300191"));
                assertEquals(1, count("SELECT count(*) FROM schedule_items WHERE ob_id = 300192"));
                // and out of the open queue
                QueueItem[] items = queue.getQueueList();
                assertEquals(1, items.length);
                assertEquals(300192L, Config.getCfg().uniqueToTableId(items[0].getObId()));
            } finally {
                // The view is taken out of the view manager's shared list before disposal, so
                // later tests that look up views do not find it.
                OTViewManager.getOTViewMgr().getQueueViews().remove(view);
                view.dispose();
            }

            QueueView.markStatus(new long[] {Config.getCfg().tableToUniqueId(300192, ObservationBlock.class)}, 4); // (Q)ueued
            assertEquals("Q", status(300192));
            // A queued OB keeps its place, so 300192 still has its row in queue 9301.
            assertEquals(1, count("SELECT count(*) FROM schedule_items WHERE ob_id = 300192"));
        } finally {
            // Deletes schedule_items first, then the schedules and OBs that those rows name.
            Statement st = con.createStatement();
            st.executeUpdate("DELETE FROM schedule_items WHERE sch_id IN (9301, 9302)");
            st.executeUpdate("DELETE FROM schedules WHERE sch_id IN (9301, 9302)");
            st.executeUpdate("DELETE FROM obs_blocks WHERE ob_id IN (300191, 300192)");
            con.close();
        }
    }

    /**
     * Waits for queue 101's items to load, then uses the toolbar's popup menu as a user would to
     * mark OB 300101 paused; finally sets the row back to status A.
     */
    @Test
    public void theMarkMenuOfAnOpenQueueSetsTheStatusOfTheSelectedOB() throws Exception {
        Config.getCfg().setUserName(1);
        Queue queue = (Queue) new OTDbaseMgr().read(Config.getCfg().tableToUniqueId(101, Queue.class), Queue.class).getObject();
        OTViewManager.getOTViewMgr().showObject(queue, Queue.class);
        QueueView view = OTViewManager.getOTViewMgr().getQueueView(queue.getId());
        try {
            final QueueItemsBView items = view.getQueueItemsView();
            final DbbView table = items.getDbbView();
            // Polls up to 200 times, 50 ms apart, until the query thread is done and both rows are
            // shown; on timeout the test carries on and the later status check fails.
            for (int i = 0; i < 200 && !(table.isThreadCompleted() && table.getRows() == 2); i++)
                Thread.sleep(50);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    // select OB 300101, press Mark, choose (P)aused
                    for (int r = 0; r < table.getRows(); r++)
                        if (Integer.valueOf(300101).equals(table.getValueAt(r, "OB ID")))
                            table.setSelectedRow(r);
                    // The Mark button is the one with a PopupListener; mousePressed is called
                    // directly with a synthetic press at (5, 5), then the popup's item whose text
                    // starts with (P)aused is clicked.
                    for (Component button : items.toolBar_.getComponents())
                        for (MouseListener l : button.getMouseListeners())
                            if (l instanceof QueueItemsBView.PopupListener) {
                                QueueItemsBView.PopupListener menu = (QueueItemsBView.PopupListener) l;
                                menu.mousePressed(new MouseEvent(button, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
                                for (Component item : menu.popup.getComponents())
                                    if (((JMenuItem) item).getText().startsWith("(P)aused"))
                                        ((JMenuItem) item).doClick();
                            }
                }
            });
            // The stored code for paused is a lower-case p.
            assertEquals("p", status(300101));
        } finally {
            OTViewManager.getOTViewMgr().getQueueViews().remove(view);
            view.dispose();
            Connection con = DriverManager.getConnection("jdbc:sybase:Tds:localhost:4100/obrep2", "ot", "ot");
            // Runs even if an assertion failed, so OB 300101 is always left with status A.
            con.createStatement().executeUpdate("UPDATE obs_blocks SET status = 'A' WHERE ob_id = 300101");
            con.close();
        }
    }

    /**
     * Queue 9311 holds 300101 and 300102. After 300101 is removed in the open view and Save runs,
     * only 300102's item row remains, and the queue's item_duration is still 86400.
     */
    @Test
    public void anOpenQueueIsSavedWithoutTheOBsRemovedFromIt() throws Exception {
        Connection con = DriverManager.getConnection("jdbc:sybase:Tds:localhost:4100/obrep2", "ot", "ot");
        ObjectManager savedObjMgr = ObjectManager.getObjectManager();
        AdaptorFactory savedAdaptors = AdaptorFactory.getInstance();
        try {
            Statement st = con.createStatement();
            st.executeUpdate("INSERT INTO schedules (sch_id, user_id, item_name, item_description, item_start,"
                + " item_duration, tel_code, schedule_type) VALUES (9311, 1, 'Q three', 'third', 0, 86400, 'UT1', 'Q')");
            st.executeUpdate("INSERT INTO schedule_items (sch_id, ob_id, sequence, rank, start_time, end_time) VALUES"
                + " (9311, 300101, 0, '1', 0, 0), (9311, 300102, 1, '2', 0, 0)");
            Config.getCfg().setUserName(1);
            // the OT's adaptors and object manager (OT.initialiseStorage), its Open and its Remove
            AdaptorFactory.setInstance(new OHSAdaptorFactory());
            Persistence.startup();
            Persistence.getInstance().setStorageManager(Media.PHASE2_DB, new OTDbaseMgr());
            long queueId = Config.getCfg().tableToUniqueId(9311, Queue.class);
            // Loads the queue by unique id through the object manager that was just started.
            Queue queue = (Queue) ObjectManager.getObjectManager().getBusObj(Media.DBASE, queueId, Queue.class);
            queue.setIsNew(false);
            OTViewManager.getOTViewMgr().showObject(queue, Queue.class);
            QueueView view = OTViewManager.getOTViewMgr().getQueueView(queueId);
            try {
                view.getQueueItemsView().removeOBs(new long[] {Config.getCfg().tableToUniqueId(300101, ObservationBlock.class)});
                // Queue > Save
                new SaveQueueAction(view, "Save").actionPerformedImpl(new ActionEvent(view, ActionEvent.ACTION_PERFORMED, "Save"));
            } finally {
                OTViewManager.getOTViewMgr().getQueueViews().remove(view);
                view.dispose();
            }
            assertEquals(0, count("SELECT count(*) FROM schedule_items WHERE sch_id = 9311 AND ob_id = 300101"));
            assertEquals(1, count("SELECT count(*) FROM schedule_items WHERE sch_id = 9311 AND ob_id = 300102"));
            // count returns the first column of the first row, so here it reads item_duration as
            // well as counting.
            assertEquals(86400, count("SELECT item_duration FROM schedules WHERE sch_id = 9311"));
        } finally {
            ObjectManager.setObjectManager(savedObjMgr);
            AdaptorFactory.setInstance(savedAdaptors);
            Statement st = con.createStatement();
            st.executeUpdate("DELETE FROM schedule_items WHERE sch_id = 9311");
            st.executeUpdate("DELETE FROM schedules WHERE sch_id = 9311");
            con.close();
        }
    }

    /** Queue > Revert of a modified queue, its question closed with the window button: the changes stay. */
    @Test
    public void closingTheRevertQuestionKeepsTheChanges() throws Exception {
        // Connection for inserting queue 9314 and for removing it in finally.
        Connection con = DriverManager.getConnection("jdbc:sybase:Tds:localhost:4100/obrep2", "ot", "ot");
        ObjectManager savedObjMgr = ObjectManager.getObjectManager();
        AdaptorFactory savedAdaptors = AdaptorFactory.getInstance();
        try {
            con.createStatement().executeUpdate("INSERT INTO schedules (sch_id, user_id, item_name, item_description,"
                + " item_start, item_duration, tel_code, schedule_type) VALUES (9314, 1, 'Q six', 'sixth', 0, 86400, 'UT1', 'Q')");
            Config.getCfg().setUserName(1);
            AdaptorFactory.setInstance(new OHSAdaptorFactory());
            Persistence.startup();
            Persistence.getInstance().setStorageManager(Media.PHASE2_DB, new OTDbaseMgr());
            long queueId = Config.getCfg().tableToUniqueId(9314, Queue.class);
            Queue queue = (Queue) ObjectManager.getObjectManager().getBusObj(Media.DBASE, queueId, Queue.class);
            queue.setIsNew(false);
            OTViewManager.getOTViewMgr().showObject(queue, Queue.class);
            final QueueView view = OTViewManager.getOTViewMgr().getQueueView(queueId);
            try {
                queue.setDescription("sixth, edited");
                // reloadQueue runs on its own thread because it asks a question in a dialog, which
                // the test must be free to find and close.
                Thread revert = new Thread() {
                    public void run() {
                        view.reloadQueue();
                    }
                };
                revert.start();
                JDialog dialog = null;
                // Scans all windows each round for a showing JDialog, for up to 200 rounds with a
                // 50 ms sleep after each; if none appears, question stays null and the step below
                // fails with an exception.
                for (int i = 0; i < 200 && dialog == null; i++, Thread.sleep(50))
                    for (Window w : Window.getWindows())
                        if (w instanceof JDialog && w.isShowing())
                            dialog = (JDialog) w;
                final JDialog question = dialog;
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        // WINDOW_CLOSING is the event the window's close button sends, so the
                        // question is answered without pressing any of its buttons.
                        question.dispatchEvent(new WindowEvent(question, WindowEvent.WINDOW_CLOSING));
                    }
                });
                // Waits at most ten seconds; the description must still be the edited one, so
                // closing the question did not reload the queue.
                revert.join(10000);
                assertEquals("sixth, edited", view.getQueue().getDescription());
            } finally {
                OTViewManager.getOTViewMgr().getQueueViews().remove(view);
                view.dispose();
            }
        } finally {
            ObjectManager.setObjectManager(savedObjMgr);
            AdaptorFactory.setInstance(savedAdaptors);
            con.createStatement().executeUpdate("DELETE FROM schedules WHERE sch_id = 9314");
            con.close();
        }
    }

    /**
     * Creates a queue as Queues > New does and checks that its table id is above 400000, then
     * saves it with a name and telescope and finds its schedules row for user 1.
     */
    @Test
    public void aNewQueueTakesTheNextObjectKeyAndIsSavedForTheUser() throws Exception {
        ObjectManager savedObjMgr = ObjectManager.getObjectManager();
        // Stays -1 if creation fails, so the DELETE in finally then targets sch_id = -1.
        long tableId = -1;
        try {
            Config.getCfg().setUserName(1);
            Persistence.startup();
            Persistence objMgr = Persistence.getInstance();
            objMgr.setStorageManager(Media.PHASE2_DB, new OTDbaseMgr());
            // Queues > New (NewQueueAction), then Save under a name
            Queue queue = (Queue) objMgr.createAndRegister(Media.DBASE, objMgr.getRoot(Media.DBASE), Queue.class);
            tableId = Config.getCfg().uniqueToTableId(queue.getId());
            assertTrue(tableId > 400000);
            queue.setName("UT3 tomorrow");
            queue.setTelescope("UT3");
            // putBusObj writes the schedules row that the count then checks.
            objMgr.putBusObj(queue);
            assertEquals(1, count("SELECT count(*) FROM schedules WHERE sch_id = " + tableId
                + " AND user_id = 1 AND item_name = 'UT3 tomorrow' AND tel_code = 'UT3'"));
        } finally {
            ObjectManager.setObjectManager(savedObjMgr);
            Connection con = DriverManager.getConnection("jdbc:sybase:Tds:localhost:4100/obrep2", "ot", "ot");
            con.createStatement().executeUpdate("DELETE FROM schedules WHERE sch_id = " + tableId);
            con.close();
        }
    }

    /**
     * Runs Save As on its own thread, types a new name into its input dialog and presses OK. The
     * view's queue then carries the new name, and the title shows the name with the telescope, as
     * in Queue view: Q four copy (UT1).
     */
    @Test
    public void saveAsNamesTheViewAfterTheNewQueue() throws Exception {
        Connection con = DriverManager.getConnection("jdbc:sybase:Tds:localhost:4100/obrep2", "ot", "ot");
        ObjectManager savedObjMgr = ObjectManager.getObjectManager();
        AdaptorFactory savedAdaptors = AdaptorFactory.getInstance();
        try {
            Statement st = con.createStatement();
            st.executeUpdate("INSERT INTO schedules (sch_id, user_id, item_name, item_description, item_start,"
                + " item_duration, tel_code, schedule_type) VALUES (9312, 1, 'Q four', 'fourth', 0, 86400, 'UT1', 'Q')");
            Config.getCfg().setUserName(1);
            AdaptorFactory.setInstance(new OHSAdaptorFactory());
            Persistence.startup();
            Persistence.getInstance().setStorageManager(Media.PHASE2_DB, new OTDbaseMgr());
            long queueId = Config.getCfg().tableToUniqueId(9312, Queue.class);
            Queue queue = (Queue) ObjectManager.getObjectManager().getBusObj(Media.DBASE, queueId, Queue.class);
            queue.setIsNew(false);
            OTViewManager.getOTViewMgr().showObject(queue, Queue.class);
            final QueueView view = OTViewManager.getOTViewMgr().getQueueView(queueId);
            try {
                // Queue > Save As, the name given in its input dialog
                Thread saveAs = new Thread() {
                    public void run() {
                        new SaveAsQueueAction(view, "Save As").actionPerformedImpl(new ActionEvent(view, ActionEvent.ACTION_PERFORMED, "Save As"));
                    }
                };
                saveAs.start();
                JDialog dialog = null;
                for (int i = 0; i < 200 && dialog == null; i++, Thread.sleep(50))
                    for (Window w : Window.getWindows())
                        if (w instanceof JDialog && w.isShowing())
                            dialog = (JDialog) w;
                // The first showing JDialog is taken as the Save As input; if none appeared,
                // dialog is null and this line throws.
                final Container pane = dialog.getContentPane();
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        ((JTextField) find(pane, JTextField.class, null)).setText("Q four copy");
                        ((JButton) find(pane, JButton.class, "OK")).doClick();
                    }
                });
                // Waits up to ten seconds for the action to finish before checking the name and
                // title.
                saveAs.join(10000);
                assertEquals("Q four copy", view.getQueue().getName());
                assertEquals("Queue view: Q four copy (UT1)", view.getTitle());
            } finally {
                OTViewManager.getOTViewMgr().getQueueViews().remove(view);
                view.dispose();
            }
        } finally {
            ObjectManager.setObjectManager(savedObjMgr);
            AdaptorFactory.setInstance(savedAdaptors);
            Statement st = con.createStatement();
            // Deletes by name, covering both the original row and the row Save As wrote, whose
            // sch_id is not known here.
            st.executeUpdate("DELETE FROM schedules WHERE item_name IN ('Q four', 'Q four copy')");
            con.close();
        }
    }

    /**
     * Depth first over the child components, returning the first one of the given type; when text
     * is given, that component must also be a JButton with exactly that text. Returns null if
     * nothing matches.
     */
    private static Component find(Container c, Class<?> type, String text) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && (text == null || text.equals(((JButton) child).getText())))
                return child;
            if (child instanceof Container) {
                Component found = find((Container) child, type, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    private static int count(String sql) throws Exception {
        // Reads the first column of the first row as an int over a connection of its own; with no
        // row, next returns false and getInt throws.
        Connection con = DriverManager.getConnection("jdbc:sybase:Tds:localhost:4100/obrep2", "ot", "ot");
        try {
            ResultSet rs = con.createStatement().executeQuery(sql);
            rs.next();
            return rs.getInt(1);
        } finally {
            con.close();
        }
    }

    /**
     * Login is refused for user 1 with a wrong password and for user 2 with user 1's password.
     */
    @Test
    public void wrongPasswordOrUserWithoutPasswordIsRefused() throws Exception {
        StorageManager login = OT.createStorageManager(Media.PHASE1_DB);
        login.setUserId(1);
        assertFalse(login.loginUser("wrong"));
        login.setUserId(2);
        assertFalse(login.loginUser("smithpw"));
    }
}
