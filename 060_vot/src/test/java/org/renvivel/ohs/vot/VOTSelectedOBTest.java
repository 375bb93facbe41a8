/*
 * Drives the VOT client end to end against a named in-memory database: a one-time setup signs in,
 * waits for the runs, adds one OB under the folder of run 110.A-0001(A) and selects it in the runs
 * view. Every test then acts on that selected OB through menu commands, the status listener, the
 * context menu or a CCS command. The static fields are the state all tests share, so setup must
 * finish before any test runs, and tests that change the chart, the clipboard or the association
 * table undo it in a finally block. Before each test the OB row is expanded and command enablement
 * is refreshed on the event thread. Teardown removes the OB node and its edge, closes the context
 * and empties the CCS listener registry.
 */
package org.renvivel.ohs.vot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.renvivel.ohs.p2pp.gui.springrc.SelectedOBTestSupport.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.dal.phase1.service.ObservingRunService;
import org.renvivel.ohs.dal.phase2.service.ObsBlockService;
import org.renvivel.ohs.dal.phase2.service.Phase2Service;
import org.renvivel.ohs.dal.phase2.verification.ObsBlockVerifier;
import org.renvivel.ohs.dal.phase2.verification.VerificationReport;
import org.renvivel.ohs.domain.phase2.FindingChart;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.esoAuthenticator.DBdataHelper;
import org.renvivel.ohs.gui.RunViewPanel;
import org.renvivel.ohs.dal.user.AccountService;
import org.renvivel.ohs.domain.user.Account;
import org.renvivel.ohs.gui.interactor.ObsRunsInteractor;
import org.renvivel.ohs.p2pp.gui.performer.DownloadObsRunsPerformer;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;
import org.renvivel.ohs.gui.treetable.SchedJXTreeTable;
import org.renvivel.ohs.gui.treetable.SchedJXTreeTableContext;
import org.renvivel.ohs.vot.performer.ExportToScheduleServerActionPerformer;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.security.LoginCommand;

import org.renvivel.ohs.vot.ccs.EventCommandListener;
import org.renvivel.vlt.base.Ccs.CcsCommand;
import org.renvivel.vlt.base.Ccs.CcsCommandMonitor;
import org.renvivel.vlt.base.Ccs.CcsErrorReplyEvent;
import org.renvivel.vlt.base.Ccs.CcsReplyEvent;
/**
 * VOT as the user runs it: signs in as demo through the login dialog, the runs come from the
 * repository and an OB of the local store is listed under its run and selected. The schedule
 * server's status event (as VOT's listener gets it from the server's stand-in) saves the OB with
 * its new status while it is shown, and the runs view shows it.
 */
public class VOTSelectedOBTest {

    /**
     * Spring context shared by every test; it is only closed in the class teardown.
     */
    private static ClassPathXmlApplicationContext context;

    /**
     * Id the local store gave the OB saved in setup; every test uses it to find, reselect or
     * reload that OB.
     */
    private static Integer obId;

    /**
     * Local OB service, used both to store the OB and to read back its saved status in assertions.
     */
    private static ObsBlockService obs;

    /**
     * Template returned by waitForRuns; used for direct lookups and for cleanup that the services
     * do not cover.
     */
    private static JdbcTemplate db;

    /**
     * Id of the edge linking the OB node to the run folder, kept so teardown can delete that row.
     */
    private static int edge;

    /**
     * Thread returned by startAndSignIn; teardown interrupts it first.
     */
    private static Thread messages;

    /**
     * Runs-tree context taken after the second load of the runs; the status test looks the bean up
     * again instead.
     */
    private static SchedJXTreeTableContext runsView;

    /**
     * Schedule-rep id of run 110.A-0001(A), reused for the OB and for the finding chart.
     */
    private static int schedRep;

    @BeforeClass
    public static void signInAndSelectAnOB() throws Exception {
        System.setProperty("richclient.noExit", "true");
        DBdataHelper.buildInstance("jdbc:sybase:Tds:localhost:4100/authenticator", "auth", "auth");
        // DB_CLOSE_DELAY=-1 keeps the named in-memory database alive while no connection is open,
        // so the rows written in setup survive between tests; the property is set before the
        // context is built and cleared only in teardown.
        System.setProperty("local.db.url", "jdbc:h2:mem:votselected;DB_CLOSE_DELAY=-1;LOCK_TIMEOUT=10000");
        context = new ClassPathXmlApplicationContext("org/renvivel/ohs/vot/ctx/richclient-application-context.xml");

        // the user signs in through the login dialog
        messages = startAndSignIn();

        // the runs came from the repository; an OB of run 110.A-0001(A) is put in the local store
        db = waitForRuns(context);
        // Finds the run's folder node (node_type 'F'); queryForInt throws unless exactly one row
        // matches, so the run must have a single folder.
        int folder = db.queryForInt("SELECT n.node_id FROM obrep2.sched_node n, obrep2.sched_rep r"
                + " WHERE n.node_type = 'F' AND n.sched_rep_id = r.sched_rep_id AND r.progid = ?",
                new Object[] {"110.A-0001(A)"});
        schedRep = db.queryForInt("SELECT sched_rep_id FROM obrep2.sched_rep WHERE progid = ?",
                new Object[] {"110.A-0001(A)"});
        obs = (ObsBlockService) context.getBean("localObsBlockService");
        ObsBlock ob = newOB(schedRep);
        // Saved before the node is built so that getObId returns the id the new node refers to.
        obs.saveOrUpdate(ob);
        // (its node and edge through the program's own service, which hands out their ids)
        Phase2Service phase2 = (Phase2Service) context.getBean("phase2Service");
        // The node is added under the folder with 0 as the position argument; only the returned
        // edge's id is kept.
        edge = phase2.addChild(new ObsBlockNode(schedRep, ob.getObId()), phase2.findSchedNode(folder), 0).getEdgeId();
        // the runs view shows it (the runs loaded again, as after a refresh) and the user selects it
        // (once the first load is shown)
        RunViewPanel runsPanel = (RunViewPanel) context.getBean("runViewPanel");
        // Polls at most 100 times at 100 ms, about 10 s, until the first load has built the tree
        // table and its model; if that never happens, setup goes on without failing.
        for (int i = 0; i < 100 && (runsPanel.getTreeTableSched() == null
                || runsPanel.getTreeTableSched().getTreeTableModel() == null); i++) {
            Thread.sleep(100);
        }
        // The runs are loaded a second time for demo so the new OB is part of the model the
        // interactor shows.
        Account demo = ((AccountService) context.getBean("localAccountService")).findAccount("demo");
        ((ObsRunsInteractor) context.getBean("obsRunsInteractor")).setModel(
                ((DownloadObsRunsPerformer) context.getBean("downloadObsRunsPerformer")).loadRuns(demo));
        runsView = (SchedJXTreeTableContext) context.getBean("treeTableContext");
        obId = ob.getObId();
        // Selection needs the reloaded model, so it comes after setModel and after runsView is
        // taken.
        selectOB(runsView, obId);
    }

    /** Each test starts with the OB selected, as the user left it. */
    @Before
    public void selectTheOB() throws Exception {
        // invokeAndWait blocks the test thread until the row is expanded and actions are
        // re-evaluated, so the test body never sees stale enablement.
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                runsView.expandRow(obId);
                runsView.refreshTriggerActions();
            }
        });
    }

    @Test
    public void theScheduleServersStatusEventSetsTheStatusOfTheOBShown() throws Exception {
        ((EventCommandListener) context.getBean("obStatusListener")).obStatusInfoUpdated(
                String.valueOf(obId), "2026-12-12T03:00:00", "STARTED", "");
        // The status is read back from the store right after the call, with no wait in between.
        assertEquals(OBStatus.Status.STARTED, obs.findById(obId).getStatus());
        // and the runs view (loaded a second time) shows the OB with it
        flushEvents();
        // Fetched again from the context rather than using the static field; the node's status
        // property is a code string that fromCode maps back to the enum.
        SchedJXTreeTableContext runsView = (SchedJXTreeTableContext) context.getBean("treeTableContext");
        assertEquals(OBStatus.Status.STARTED,
                OBStatus.Status.fromCode((String) runsView.getSelectedNode().getProperty("status")));
    }

    @Test
    public void theScheduleServersRequestGetsTheOBShownWhenItsInstrumentsScriptVerifiesIt() throws Exception {
        // BOB asks VOT (through the schedule server) for the next OB: the OB selected is verified
        // and its OBD is the reply
        String obd = askForTheNextOB();
        // The failure message is the whole reply; the check looks for the padded OBS.NAME keyword
        // line carrying the OB's name.
        assertTrue(obd, obd.contains("OBS.NAME                  \"NGC-3603-imaging\""));
        // without its templates FORS2's verification script refuses it: the user is asked (and
        // answers No) and nothing is sent
        ObsBlock ob = obs.findById(obId);
        // Emptying the template signatures and saving makes the OB fail its instrument's
        // verification on the next request.
        ob.getObsDescription().getTemplateSignatures().clear();
        obs.saveOrUpdate(ob);
        VerificationReport report = new VerificationReport();
        ((ObsBlockVerifier) context.getBean("obsBlockVerifier")).verify(obs.findById(obId), report,
                ((ObservingRunService) context.getBean("localObsRunService")).findSchedRepById(ob.getSchedRepId()));
        // The verifier is run directly, with the OB's own schedule rep, to show the refusal reason
        // before the request is repeated.
        assertTrue(report.toString(), report.toString().contains("NGC 3603 imaging: no observation template"));
        // An empty reply means nothing was sent for the unverifiable OB.
        assertEquals("", askForTheNextOB());
        // shown holds what the support code recorded as displayed to the user.
        assertTrue(shown.toString(), shown.toString().contains("However, it could not be verified."));
    }

    /** A right click on the OB opens the runs tree's context menu with VOT's commands. */
    @Test
    public void aRightClickOpensVOTsContextMenu() throws Exception {
        final List<String> items = new ArrayList<String>();
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                SchedJXTreeTable table = ((RunViewPanel) context.getBean("runViewPanel")).getSelectedTable();
                // Builds a right-button press at (10,10) with click count 1 and the popup-trigger
                // flag set, with the selected table as its source.
                runsView.openContextMenu(runsView.getSelectedNodes(), new MouseEvent(table, MouseEvent.MOUSE_PRESSED,
                        0, 0, 10, 10, 1, true, MouseEvent.BUTTON3));
                // The popup just opened is taken as the first element of the menu selection path.
                JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
                for (Component item : menu.getComponents()) {
                    // Only enabled items are collected, so the list is the commands usable on this
                    // OB in menu order.
                    if (item instanceof JMenuItem && item.isEnabled()) {
                        items.add(((JMenuItem) item).getText());
                    }
                }
                // Clearing the selection path closes the popup so it does not stay open for later
                // tests.
                MenuSelectionManager.defaultManager().clearSelectedPath();
            }
        });
        assertEquals(Arrays.asList("View OB", "View Finding Charts", "View Readme", "Cut", "Copy",
                "Save OBs with status (+)Accepted", "Expand All", "Collapse All"), items);
    }

    /** A double click on the OB shows its target (View OB); VOT signed in with its own login form. */
    @Test
    public void aDoubleClickOnTheOBShowsItsTarget() throws Exception {
        // Queued with invokeLater so the test thread does not wait on the edit call and stays free
        // to poll for the dialog and hide it.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                runsView.doubleClickEdit();
            }
        });
        Window dialog = waitForWindow("OBEditor Dialog...");
        assertEquals("NGC 3603", ((JTextField) find(dialog, "itemName")).getText());
        hide(dialog);
        // The login form is a private field of LoginCommand, read by reflection to check which
        // form class the bean holds.
        Field form = LoginCommand.class.getDeclaredField("form");
        form.setAccessible(true);
        assertEquals("VOTLoginForm", form.get(context.getBean("loginCommand")).getClass().getSimpleName());
    }

    /** View Finding Charts: told when the OB has none, else VOT's viewer shows its charts. */
    @Test
    public void viewFindingChartsShowsTheOBsChartsInVOTsViewer() throws Exception {
        // First run with no chart attached; the second run below follows attachChart.
        execute(context, "viewFindingChartsCommandMenu");
        assertTrue(shown.toString(), shown.contains("There are no finding charts for this ob."));
        attachChart();
        try {
            execute(context, "viewFindingChartsCommandMenu");
            // The viewer is found by title prefix and hidden; detachChart runs even if it never
            // appears.
            hide(waitForTitle("View Finding Charts"));
        } finally {
            detachChart();
        }
    }

    /**
     * Builds a 40x30 RGB image, all pixels zero, encodes it as JPEG in memory and attaches it to
     * the stored OB; the checksum is the CRC32 of the same bytes stored as fc_data, whose unsigned
     * 32-bit value is kept as a BigDecimal.
     */
    private static void attachChart() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        FindingChart chart = new FindingChart();
        chart.setFcName("ngc3603.jpg");
        chart.setSchedRepId(schedRep);
        CRC32 checksum = new CRC32();
        checksum.update(jpeg.toByteArray());
        chart.setFcChecksum(BigDecimal.valueOf(checksum.getValue()));
        chart.setFcData(jpeg.toByteArray());
        ObsBlock ob = obs.findById(obId);
        // The OB is fetched fresh and the chart is saved through the OB, not on its own.
        ob.getFindingCharts().add(chart);
        obs.saveOrUpdate(ob);
    }

    /**
     * Link rows go before chart rows; both are matched by name, so a chart copied under the same
     * name by the paste test is removed as well.
     */
    private static void detachChart() {
        String chart = "(SELECT fc_id FROM obrep2.finding_chart WHERE fc_name = 'ngc3603.jpg')";
        db.update("DELETE FROM obrep2.ob_finding_chart WHERE fc_id IN " + chart);
        db.update("DELETE FROM obrep2.finding_chart WHERE fc_name = 'ngc3603.jpg'");
    }

    /** View Readme shows the readme of the selected run, its fields as the instrument package lists them. */
    @Test
    public void viewReadmeShowsTheRunsReadme() throws Exception {
        select(runsView.getRootNode().getChildrenList().get(0));
        // executeLater because the readme window opens while the command runs; the test thread
        // then polls for it.
        executeLater(context, "viewReadmeCommandMenu");
        Window readme = waitForTitle("Readme of run ");
        assertTrue(find(readme, "Comments") instanceof JTextArea);
        hide(readme);
    }

    /**
     * Copy and Paste on the run clone the OB with its finding chart into it (the OB copied keeps its
     * place, the copy is named apart); Paste is off with nothing copied, and for a cut OB on a run
     * without its instrument package.
     */
    @Test
    public void copyAndPasteCloneTheOBAndCutRefusesAnotherInstrument() throws Exception {
        // The original OB's node id, taken before copying, to check that paste leaves it in place.
        Integer node = obs.findObNodeByObId(obId).getNodeId();
        attachChart();
        // with nothing copied, Paste is off on the run
        runsView.clearClipboard();
        select(runsView.getRootNode().getChildrenList().get(0));
        assertFalse(((ActionCommand) context.getBean("pasteCommandMenu")).isEnabled());
        selectTheOB();
        execute(context, "copyCommandMenu");
        select(runsView.getRootNode().getChildrenList().get(0));
        execute(context, "pasteCommandMenu");
        // The clone is taken to be the OB with the highest id, so nothing else may add OBs during
        // this test.
        int clone = db.queryForInt("SELECT MAX(ob_id) FROM obrep2.obs_blk");
        try {
            assertEquals(node, obs.findObNodeByObId(obId).getNodeId());
            // The copy gets the name with suffix _2; with the chart count of 1 this shows the
            // chart went with it.
            assertEquals("NGC 3603 imaging_2", obs.findById(clone).getItemName());
            assertEquals(1, obs.findById(clone).getFindingCharts().size());
            selectTheOB();
            execute(context, "cutCommandMenu");
            // Child 1 is the second run; the test needs at least two runs listed.
            select(runsView.getRootNode().getChildrenList().get(1));
            assertFalse(((ActionCommand) context.getBean("pasteCommandMenu")).isEnabled());
        } finally {
            runsView.clearClipboard();
            final JXTreeNodeSchedNode shown = runsView.find(runsView.getRootNode(), clone);
            // The unboxed comparison guards the case where no copy was made and MAX(ob_id) is the
            // original OB, which must not be deleted.
            if (clone != obId && shown != null) {
                EventQueue.invokeAndWait(new Runnable() {
                    public void run() {
                        runsView.removeNodeFromParent(shown);
                    }
                });
                // The node id is read before the OB node is deleted, since the edge row is removed
                // by that node id afterwards.
                Integer cloneNode = obs.findObNodeByObId(clone).getNodeId();
                obs.delete(obs.findObNodeByObId(clone));
                db.update("DELETE FROM obrep2.sched_edge WHERE node_id = ?", new Object[] {cloneNode});
            }
            detachChart();
        }
    }

    /** Save OBs with status (+)Accepted (Ctrl-S) saves the selected OB as accepted. */
    @Test
    public void saveOBsWithStatusAcceptedSavesTheSelectedOB() throws Exception {
        execute(context, "saveOBAcceptedCommandMenu");
        assertEquals(OBStatus.Status.ACCEPTED, obs.findById(obId).getStatus());
        // "+" is the status code the runs view shows for an accepted OB.
        assertEquals("+", runsView.getSelectedNode().getProperty("status"));
    }

    /** An OB checked in with P2PP 3 shows its repository id in the Remote id column. */
    @Test
    public void theRemoteIdColumnShowsTheRepositoryIdOfAnOBCheckedIn() throws Exception {
        // The next association id is MAX+1, or 1 when the table is empty through COALESCE; type
        // 'O' links the local OB id to remote id 400203.
        db.update("INSERT INTO obrep2.association_id (assoc_id, local_id, remote_id, assoc_type)"
                + " VALUES ((SELECT COALESCE(MAX(assoc_id), 0) + 1 FROM obrep2.association_id), ?, ?, 'O')",
                new Object[] {obId, 400203});
        try {
            // The runs are loaded again so the Remote id column is read from the new association
            // row.
            Account demo = ((AccountService) context.getBean("localAccountService")).findAccount("demo");
            ((ObsRunsInteractor) context.getBean("obsRunsInteractor")).setModel(
                    ((DownloadObsRunsPerformer) context.getBean("downloadObsRunsPerformer")).loadRuns(demo));
            selectOB(runsView, obId);
            assertEquals("400203", runsView.getSelectedNode().getProperty("remoteId"));
        } finally {
            db.update("DELETE FROM obrep2.association_id WHERE local_id = ? AND assoc_type = 'O'", new Object[] {obId});
        }
    }

    /** Edit > Clone OBs: the OBs sent to the schedule server are then copies; the status bar tells it. */
    @Test
    public void cloneOBsIsSetFromTheEditMenu() throws Exception {
        // The active application window, whose menu bar holds the toggle.
        final JFrame window = Application.instance().getActiveWindow().getControl();
        // The toggle is looked up in the popup of the first menu of the bar.
        final JMenuItem toggle = (JMenuItem) find(window.getJMenuBar().getMenu(0).getPopupMenu(), "cloneObsCommand");
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                toggle.doClick();
            }
        });
        // The first click turns cloning on: the export interactor's flag is checked, then the
        // status-bar label.
        assertTrue(((ExportToScheduleServerActionPerformer) context.getBean("exportToScheduleServerPerformer"))
                .getExportInteractor().cloneOBs());
        assertTrue(findText(window, "Cloning OBs"));
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                // A second click turns it off again, so the test leaves the setting as it found
                // it.
                toggle.doClick();
            }
        });
        assertTrue(findText(window, "Not cloning OBs"));
    }

    /** Collapse All and Expand All on the run. */
    @Test
    public void collapseAllAndExpandAllTheRun() throws Exception {
        // The first run; it is selected again before Expand All so the command acts on a fresh
        // selection.
        JXTreeNodeSchedNode run = runsView.getRootNode().getChildrenList().get(0);
        select(run);
        execute(context, "collapseAllCommandMenu");
        assertFalse(runsView.isExpanded(run));
        select(run);
        execute(context, "expandAllCommandMenu");
        assertTrue(runsView.isExpanded(run));
    }

    /**
     * The path is root then node, so only direct children of the root can be selected this way;
     * actions are refreshed after the selection changes.
     */
    private static void select(final JXTreeNodeSchedNode node) throws Exception {
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                ((RunViewPanel) context.getBean("runViewPanel")).getSelectedTable().getTreeSelectionModel()
                        .setSelectionPath(new TreePath(new Object[] {runsView.getRootNode(), node}));
                runsView.refreshTriggerActions();
            }
        });
    }

    /** The window showing with a title that starts so (the finding-chart viewer, the readme). */
    private static Window waitForTitle(String title) throws InterruptedException {
        // Up to 300 rounds at 100 ms, about 30 s, before giving up with an IllegalStateException.
        for (int i = 0; i < 300; i++) {
            for (Window window : Window.getWindows()) {
                // Only frames and dialogs have titles; other windows get null and are skipped, as
                // are windows not showing.
                String shown = window instanceof Frame ? ((Frame) window).getTitle()
                        : window instanceof Dialog ? ((Dialog) window).getTitle() : null;
                if (window.isShowing() && shown != null && shown.startsWith(title)) {
                    return window;
                }
            }
            Thread.sleep(100);
        }
        throw new IllegalStateException("no window " + title);
    }

    private static void hide(final Window window) throws Exception {
        // Hidden on the event thread, and the call returns only once that is done.
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                window.setVisible(false);
            }
        });
    }

    /**
     * Depth-first search for a JLabel whose text equals the given text exactly; a match anywhere
     * below returns true.
     */
    private static boolean findText(Container container, String text) {
        for (Component child : container.getComponents()) {
            if ((child instanceof JLabel && text.equals(((JLabel) child).getText()))
                    || (child instanceof Container && findText((Container) child, text))) {
                return true;
            }
        }
        return false;
    }

    /** BOB's NextObsBlocks command to VOT's schedule server, sent through the CCS stand-in. */
    private static String askForTheNextOB() throws Exception {
        // One-element array and latch carry the reply from the callback thread back to the caller.
        final String[] reply = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        // The command object is created and not kept; the reply comes only through the two
        // callbacks below.
        new CcsCommand("wenv", "vot", "SCRIPT", "NextObsBlocks 1") {
            public void replyReceived(CcsReplyEvent r) {
                reply[0] = r.getBuffer();
                done.countDown();
            }
            public void errorReplyReceived(CcsErrorReplyEvent r) {
                // Error replies are prefixed with ERROR so a caller comparing with an empty string
                // fails on them.
                reply[0] = "ERROR " + r.getBuffer();
                done.countDown();
            }
        };
        // Fails with "no reply" if neither callback comes within 60 s.
        assertTrue("no reply", done.await(60, TimeUnit.SECONDS));
        return reply[0];
    }

    @AfterClass
    public static void closeContext() throws Exception {
        // The thread from startAndSignIn is stopped before windows are closed and rows deleted.
        messages.interrupt();
        closeWindows();
        // Deletes the OB through its node; the edge row is removed separately below.
        obs.delete(obs.findObNodeByObId(obId));
        // (its edge too: a later run's OB node takes the same id and would be listed again under it)
        db.update("DELETE FROM obrep2.sched_edge WHERE edge_id = ?", new Object[] {edge});
        System.clearProperty("local.db.url");
        stop(context);
        // the schedule server VOT started stays registered with the telescope-control stand-in of
        // this process (it has no stop): its command listeners go, so that later ones get the
        // commands
        Field listeners = CcsCommandMonitor.class.getDeclaredField("LISTENERS");
        listeners.setAccessible(true);
        Map<?, ?> registered = (Map<?, ?>) listeners.get(null);
        synchronized (registered) {
            registered.clear();
        }
    }
}
