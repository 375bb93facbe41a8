/*
 * Exercises the buttons of the OT's queue window against a live database, with the same start-up
 * globals as the Readme test. setUp opens queue 101 and waits until its two OBs have loaded.
 * press() fires each action on the event thread with the wanted OB selected; dialogs the actions
 * open are found by polling Window.getWindows() and answered through button(). Tests that write to
 * the database undo their writes: the comment test blanks obsComments in finally, the paste test
 * keeps the new queue's table id in newQueue so tearDown deletes that schedules row, and the
 * sequence test empties the execution sequence. tearDown also disposes both views, clears the OT
 * clipboard and restores the saved globals.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import static org.junit.Assert.assertEquals;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.docview.datatrans.AdaptorFactory;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.ZipUtils;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSAdaptorFactory;
import org.renvivel.ohs.persistence.OHSApplication;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.persistence.dbase.phase2.OTDbaseMgr;
import org.renvivel.ohs.persistence.dbase.phase2.QueueManager;
import org.renvivel.ohs.phase2.apps.ot.MyPersistCfg;
import org.renvivel.ohs.phase2.apps.ot.Persistence;

/**
 * The OT's queue window (Queues > Open on queue 101, as the OT sets it up) and its buttons on the
 * selected OB: Display, Comment..., Copy then Paste into a new queue, Move Down, Execution Sequence.
 */
public class QueueWindowTest {

    /**
     * Globals that setUp replaces, kept so tearDown can restore them for later tests in the same
     * JVM.
     */
    private AppConfig savedAppConfig;
    private Config savedConfig;
    private ObjectManager savedObjMgr;
    private AdaptorFactory savedAdaptors;
    private String[] savedClasses;
    private File dir;
    /**
     * view shows queue 101; other is the new queue, opened only by the paste test.
     */
    private QueueView view, other;
    /**
     * -1 means no queue was made; otherwise it is the table id whose schedules row tearDown
     * deletes.
     */
    private long newQueue = -1;

    /**
     * Shuts the shared ConnectionPool down before setting its init properties: size 1, timeout 0
     * and reopen F in setUp, then back to 20, 60000 and T in tearDown.
     */
    private static void pool(String size, String timeout, String reopen) {
        ConnectionPool.shutdown();
        Properties p = new Properties();
        p.put("conn.pool.size", size);
        p.put("conn.pool.timeout", timeout);
        p.put("conn.pool.reopen", reopen);
        ConnectionPool.setInitProperties(p);
    }

    /** As the OT at start (its pool, settings, instrument package, target classes, persistence), queue 101 opened. */
    @Before
    public void setUp() throws Exception {
        savedAppConfig = AppConfig.getAppConfig();
        savedConfig = Config.getCfg();
        savedObjMgr = ObjectManager.getObjectManager();
        savedAdaptors = AdaptorFactory.getInstance();
        savedClasses = Target.getObjectClassValues();
        dir = java.nio.file.Files.createTempDirectory("ot-ip").toFile();
        pool("1", "0", "F");
        AppConfig cfg = new AppConfig();
        AppConfig.setAppConfig(cfg);
        File otDb = new File(getClass().getResource("/phase2/ot/config/ot-db.cf").toURI());
        cfg.setStandardOHSKeys(otDb.getParent());
        // The database settings are read directly from ot-db.cf; unlike the Readme test, no
        // site.cf is added.
        cfg.setupDbDirectConfig("", otDb);
        Config.setCfg(new MyPersistCfg());
        Config.getCfg().setUserName(1);
        ObjectFactory.setFactory(new ObjectFactory());
        QueueManager.createTmpTables();
        InputStream ip = getClass().getResourceAsStream("/ip/FORS2-110.0.zip");
        try {
            ZipUtils.extract(ip, dir.getAbsolutePath(), null, true);
        } finally {
            ip.close();
        }
        InstrumentList.resetInstrumentList();
        InstrumentList.setupInstrumentList(false, null, dir.getAbsolutePath());
        // Target classes must be loaded before OBs are read, or their targets cannot be built.
        OHSApplication.initialiseTargetObjectClass();
        AdaptorFactory.setInstance(new OHSAdaptorFactory());
        Persistence.startup();
        Persistence.getInstance().setStorageManager(Media.PHASE1_DB, new OpcDbaseMgr());
        Persistence.getInstance().setStorageManager(Media.PHASE2_DB, new OTDbaseMgr());
        // Waits for 2 rows: OBs 300101 and 300102 of queue 101.
        view = open((Queue) ObjectManager.getObjectManager().getBusObj(Media.DBASE,
            Config.getCfg().tableToUniqueId(101, Queue.class), Queue.class), 2);
    }

    @After
    public void tearDown() throws Exception {
        // Each view that was opened is removed from the view manager's list and then disposed; a
        // view that was never opened stays null and is skipped.
        for (QueueView v : new QueueView[] {view, other})
            if (v != null) {
                OTViewManager.getOTViewMgr().getQueueViews().remove(v);
                v.dispose();
            }
        // Deletes the schedules row of the queue the paste test made, using its own JDBC
        // connection rather than the pool.
        if (newQueue != -1) {
            Connection con = DriverManager.getConnection("jdbc:sybase:Tds:localhost:4100/obrep2", "ot", "ot");
            con.createStatement().executeUpdate("DELETE FROM schedules WHERE sch_id = " + newQueue);
            con.close();
        }
        // Empties the OT clipboard so an OB copied here does not carry into the next test.
        OTClipboard.clear();
        InstrumentList.resetInstrumentList();
        Target.setObjectClassValues(savedClasses);
        ObjectManager.setObjectManager(savedObjMgr);
        AdaptorFactory.setInstance(savedAdaptors);
        AppConfig.setAppConfig(savedAppConfig);
        Config.setCfg(savedConfig);
        pool("20", "60000", "T");
        FileUtils.deleteDirectory(dir);
    }

    /**
     * Shows the queue through the view manager and polls up to about 10 s (200 times 50 ms) for
     * the load thread to finish with the given number of rows. On time-out it returns the view
     * anyway.
     */
    private static QueueView open(Queue queue, int rows) throws Exception {
        OTViewManager.getOTViewMgr().showObject(queue, Queue.class);
        QueueView v = OTViewManager.getOTViewMgr().getQueueView(queue.getId());
        DbbView table = v.getQueueItemsView().getDbbView();
        for (int i = 0; i < 200 && !(table.isThreadCompleted() && table.getRows() == rows); i++)
            Thread.sleep(50);
        return v;
    }

    /** Selects OB obId in the view's table and presses the button. */
    private static void press(QueueView v, final int obId, final Action button) throws Exception {
        final DbbView table = v.getQueueItemsView().getDbbView();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Selects the row whose "OB ID" column holds obId; when nothing matches, as with
                // -1, the selection is left as it was and the action runs on that.
                for (int r = 0; r < table.getRows(); r++)
                    if (Integer.valueOf(obId).equals(table.getValueAt(r, "OB ID")))
                        table.setSelectedRow(r);
                // The table is passed as the event source, called on the event thread before
                // invokeAndWait returns.
                button.actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, ""));
            }
        });
    }

    /**
     * Returns the first AbstractButton with exactly this text, searching children recursively in
     * component order, or null if there is none.
     */
    private static javax.swing.AbstractButton button(java.awt.Container c, String text) {
        for (java.awt.Component k : c.getComponents()) {
            if (k instanceof javax.swing.AbstractButton && text.equals(((javax.swing.AbstractButton) k).getText()))
                return (javax.swing.AbstractButton) k;
            if (k instanceof java.awt.Container && button((java.awt.Container) k, text) != null)
                return button((java.awt.Container) k, text);
        }
        return null;
    }

    @Test
    public void displayShowsTheSelectedOBInTheTree() throws Exception {
        press(view, 300101, view.getQueueItemsView().getDisplayAction());
        // obTreeView_ is a scroll pane; the tree is the view of its viewport.
        JTree tree = (JTree) view.obTreeView_.getViewport().getView();
        assertEquals("067.A-0001(A)/SM/FORS2-NGC 253 MOS", tree.getModel().getRoot().toString());
        // Row 13 of the tree is expected to be the target node, shown as its name followed by RA
        // and Dec.
        assertEquals("NGC 253  00:47:33.000 , -25:17:18.000", tree.getPathForRow(13).getLastPathComponent().toString());
    }

    @Test
    public void commentOKSetsTheObserverCommentOfTheSelectedOB() throws Exception {
        final DbbView table = view.getQueueItemsView().getDbbView();
        final Action comment = view.getQueueItemsView().getOpenCommentsAction();
        // Queued rather than waited for, so the test thread stays free to poll for the
        // CommentDialog the action opens.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                table.setSelectedRow(0); // 300101
                comment.actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, ""));
            }
        });
        CommentDialog dialog = null;
        // Polls up to about 10 s for a showing CommentDialog; dialog stays null on time-out.
        for (int i = 0; i < 200 && dialog == null; i++, Thread.sleep(50))
            for (java.awt.Window w : java.awt.Window.getWindows())
                if (w instanceof CommentDialog && w.isShowing())
                    dialog = (CommentDialog) w;
        final CommentDialog shown = dialog;
        Connection con = DriverManager.getConnection("jdbc:sybase:Tds:localhost:4100/obrep2", "ot", "ot");
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    shown.setObsComment("seeing 1.2 at start");
                    button(shown.getContentPane(), "OK").doClick();
                }
            });
            SwingUtilities.invokeAndWait(new Runnable() { // the Comment button's own event is over
                public void run() {
                }
            });
            java.sql.ResultSet rs = con.createStatement().executeQuery(
                "SELECT obsComments, status, obs_grade FROM obs_blocks WHERE ob_id = 300101");
            rs.next();
            // The three columns are joined into one string so a failure shows all of them: the new
            // comment, then status and obs_grade, both expected as A.
            assertEquals("seeing 1.2 at start A A", rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3));
        } finally {
            // Blanks the comment in finally so the shared row holds an empty comment again whether
            // or not the test passed.
            con.createStatement().executeUpdate("UPDATE obs_blocks SET obsComments = '' WHERE ob_id = 300101");
            con.close();
        }
    }

    @Test
    public void copyThenPasteAppendsTheOBToANewQueue() throws Exception {
        Persistence objMgr = Persistence.getInstance();
        // A new queue is created under the database root; its table id is stored in newQueue right
        // away, so tearDown deletes it even if a later step fails.
        Queue queue = (Queue) objMgr.createAndRegister(Media.DBASE, objMgr.getRoot(Media.DBASE), Queue.class);
        newQueue = Config.getCfg().uniqueToTableId(queue.getId());
        queue.setName("my queue");
        objMgr.putBusObj(queue);
        // The new queue is empty, so open() waits for 0 rows.
        other = open(queue, 0);
        press(view, 300102, view.getQueueItemsView().getCopyActionListener());
        // -1 matches no row in the empty queue, so Paste runs with nothing selected and appends
        // the copied OB.
        press(other, -1, other.getQueueItemsView().getPasteActionListener());
        assertEquals(1, queue.getQueueList().length);
        // getObId gives a unique id; uniqueToTableId turns it back into the OB's table id, 300102.
        assertEquals(300102L, Config.getCfg().uniqueToTableId(queue.getQueueList()[0].getObId()));
    }

    @Test
    public void moveDownPutsTheSelectedOBAfterTheNext() throws Exception {
        // Before the press, 300101 is row 0 and 300102 is row 1; Move Down swaps them.
        press(view, 300101, view.getQueueItemsView().getMoveDownAction());
        DbbView table = view.getQueueItemsView().getDbbView();
        assertEquals(Integer.valueOf(300102), table.getValueAt(0, "OB ID"));
        assertEquals(Integer.valueOf(300101), table.getValueAt(1, "OB ID"));
    }

    @Test
    public void executionSequenceTakesTheSelectedOBThatVerifies() throws Exception {
        // The execution sequence view is one shared instance, so finally empties it for later
        // tests.
        org.renvivel.ohs.phase2.apps.ot.dbb.OTDbbView sequence = ExecutionSequenceBView.getInstance().getView();
        try {
            press(view, 300101, view.getQueueItemsView().getExecutionAction());
            // Polls up to about 10 s for the action to add OB 300101.
            for (int i = 0; i < 200 && !sequence.containsOB(300101); i++)
                Thread.sleep(50);
            assertEquals(true, sequence.containsOB(300101));
            // Only the selected OB is taken; 300102 was not selected.
            assertEquals(false, sequence.containsOB(300102));
        } finally {
            QueueManager.deleteOBFromOTExecSequence(sequence.getAllOBIds()); // Remove All
        }
    }

    /** Execution Sequence with no OB selected says so, and the button stays usable. */
    @Test
    public void executionSequenceWithNothingSelectedStaysEnabled() throws Exception {
        final DbbView table = view.getQueueItemsView().getDbbView();
        final Action execution = view.getQueueItemsView().getExecutionAction();
        // No row is selected, and the action is queued so the test thread can poll for the
        // "Nothing selected" dialog.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                execution.actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, ""));
            }
        });
        javax.swing.JDialog dialog = null;
        for (int i = 0; i < 200 && dialog == null; i++, Thread.sleep(50))
            for (java.awt.Window w : java.awt.Window.getWindows())
                if (w instanceof javax.swing.JDialog && w.isShowing()
                        && "Nothing selected".equals(((javax.swing.JDialog) w).getTitle()))
                    dialog = (javax.swing.JDialog) w;
        final javax.swing.JDialog shown = dialog;
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // OK closes the dialog on the event thread.
                button(shown.getContentPane(), "OK").doClick();
            }
        });
        SwingUtilities.invokeAndWait(new Runnable() { // the button's own event is over
            public void run() {
            }
        });
        // After the dialog is dismissed, the Execution Sequence action is still enabled.
        assertEquals(true, execution.isEnabled());
    }

    /** The main window's Execution Sequence tab: after Clear its Query still sorts by the sequence (hidden sort). */
    @Test
    public void executionSequenceClearKeepsTheSequenceSort() throws Exception {
        // This is the table of the main window's Execution Sequence tab, not of the queue window.
        final DbbView table = ExecutionSequenceBView.getInstance().getView().getDbbView();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The Clear button is found inside the table component and clicked on the event
                // thread.
                button(table, "Clear").doClick();
            }
        });
        // After Clear, exactly one sort chunk stays active, and it sorts on the sequence column.
        assertEquals(1, table.getSortPanel().getActiveChunks().length);
        assertEquals("sequence", table.getSortPanel().getActiveChunks()[0].getColumn());
    }
}
