/*
 * Runs P2PP against two databases: the local store, and the repository reached through
 * accountDataSource. The tests run in name order: the two aBrowsers tests, then aCheckIn, b,
 * cTheDatabaseBrowserOpenedAgain before cTheDatabaseBrowserShows, d, e, fAWrong before fChange,
 * and g, each depending on what earlier ones left. Setup deletes the cached account store, starts
 * the report-answering thread before sign-in, adds one OB under the folder of run 110.A-0001(A)
 * through Phase2Service and selects it. answerReports collects modal text dialogs into reports and
 * closes them, and answers file choosers with chosen; tests clear reports and shown before a
 * command and put both in failure messages. Teardown removes the OB, the checked-out sample OBs
 * and g's containers, together with their association ids.
 */
package org.renvivel.ohs.p2pp.gui.springrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.renvivel.ohs.p2pp.gui.springrc.SelectedOBTestSupport.*;

import java.awt.EventQueue;
import java.awt.event.ActionListener;
import java.awt.Window;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sql.DataSource;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JEditorPane;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.renvivel.ohs.esoAuthenticator.DBdataHelper;
import org.renvivel.ohs.dal.phase2.dao.AssociationIdDAO;
import org.renvivel.ohs.dal.phase2.local.LocalDB;
import org.renvivel.ohs.dal.phase2.service.ObsBlockService;
import org.renvivel.ohs.dal.phase2.service.Phase2Service;
import org.renvivel.ohs.dal.user.AccountService;
import org.renvivel.ohs.domain.phase2.AssociationId;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.domain.user.Account;
import org.renvivel.ohs.findingchart.UIFindingChartBrowser;
import org.renvivel.ohs.gui.actions.ThreadedAction;
import org.renvivel.ohs.gui.interactor.ObsRunsInteractor;
import org.renvivel.ohs.gui.obsblock.OBMainView;
import org.renvivel.ohs.gui.RunViewPanel;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;
import org.renvivel.ohs.gui.treetable.SchedJXTreeTable;
import org.renvivel.ohs.gui.treetable.SchedJXTreeTableContext;
import org.renvivel.ohs.p2pp.gui.DbbFrame;
import org.renvivel.ohs.p2pp.gui.dbb.CheckOutDbb;
import org.renvivel.ohs.p2pp.gui.performer.DownloadObsRunsPerformer;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.richclient.command.ActionCommand;

/**
 * P2PP 3's commands that reach the repository, as the user runs them from its window: the database
 * browser's Check-Out of a sample OB, then Check In of an OB of the local store (the browser lists it,
 * the runs view shows its repository id, not the id of the OB checked out), Check Out of it, and after
 * an edit Check In and Check Out again, View Finding Charts after the OB window was closed, the
 * database browser's View Finding Charts and Export, its columns once when it is opened again,
 * Refresh Runs and the run view's sorting, Change User (a wrong password refused, the user still
 * signed in), Check In and Check Out of a group, a concatenation and a time link.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class P2PPServerCommandsTest {

    /**
     * One context for the class, built by p2ppContext and stopped at teardown.
     */
    private static ClassPathXmlApplicationContext context;

    /**
     * The user's local store, as waitForRuns returned it, used for both setup and assertions.
     */
    private static JdbcTemplate local;

    /**
     * Repository queries for assertions go through the context's accountDataSource and name their
     * tables as obrep2_surveys..table.
     */
    private static JdbcTemplate repository;

    /**
     * The OB setup adds; if it is null, teardown skips removing it.
     */
    private static Integer obId;

    /** The first node and OB ids of the containers checked in (left out of the user's store again). */
    private static Integer firstNode, firstOB;

    /**
     * The runs tree context that every selectOB and execute works on.
     */
    private static SchedJXTreeTableContext runsView;

    /**
     * messages comes from startAndSignIn and answer from answerReports; teardown interrupts both
     * first.
     */
    private static Thread messages, answer;

    /** The texts of the reports the program showed (each closed). */
    private static final List<String> reports = new CopyOnWriteArrayList<String>();

    /** The folder a file chooser is answered with. */
    private static File chosen;

    @BeforeClass
    public static void signInAndSelectAnOB() throws Exception {
        System.setProperty("richclient.noExit", "true");
        DBdataHelper.buildInstance("jdbc:sybase:Tds:localhost:4100/authenticator", "auth", "auth");
        // the settings' account store, fresh: the sign-in keeps its copy of the account there
        new File("p2pp-cache/db_obrep2.mv.db").delete();
        context = p2ppContext(null);

        // Answering starts before sign-in, so every report shown from then on is recorded and
        // closed.
        answer = answerReports();
        messages = startAndSignIn();

        local = waitForRuns(context);
        // Check-in results are checked against the repository through this template.
        repository = new JdbcTemplate((DataSource) context.getBean("accountDataSource"));
        int folder = local.queryForInt("SELECT n.node_id FROM obrep2.sched_node n, obrep2.sched_rep r"
                + " WHERE n.node_type = 'F' AND n.sched_rep_id = r.sched_rep_id AND r.progid = ?",
                new Object[] {"110.A-0001(A)"});
        int schedRep = local.queryForInt("SELECT sched_rep_id FROM obrep2.sched_rep WHERE progid = ?",
                new Object[] {"110.A-0001(A)"});
        ObsBlock ob = newOB(schedRep);
        ((ObsBlockService) context.getBean("localObsBlockService")).saveOrUpdate(ob);
        obId = ob.getObId();
        Phase2Service phase2 = (Phase2Service) context.getBean("phase2Service");
        // Unlike inserting rows by hand, addChild makes the OB's node and edge itself, at index 0
        // under the run's folder.
        phase2.addChild(new ObsBlockNode(schedRep, obId), phase2.findSchedNode(folder), 0);
        Account demo = ((AccountService) context.getBean("localAccountService")).findAccount("demo");
        ((ObsRunsInteractor) context.getBean("obsRunsInteractor")).setModel(
                ((DownloadObsRunsPerformer) context.getBean("downloadObsRunsPerformer")).loadRuns(demo));
        runsView = (SchedJXTreeTableContext) context.getBean("treeTableContext");
        selectOB(runsView, obId);
    }

    @AfterClass
    public static void closeContext() throws Exception {
        // Both threads stop before teardown changes the store, so no dialog is answered while it
        // runs.
        messages.interrupt();
        answer.interrupt();
        if (obId != null) {
            // the OB and its repository ids leave the user's store (kept in the working folder)
            int node = local.queryForInt("SELECT node_id FROM obrep2.sched_node WHERE ob_id = ?", new Object[] {obId});
            // AND binds tighter than OR, so this deletes the node's row of type N and the OB's row
            // of type O.
            local.update("DELETE FROM obrep2.association_id WHERE local_id = ? AND assoc_type = 'N' OR local_id = ? AND assoc_type = 'O'",
                    new Object[] {node, obId});
            Phase2Service phase2 = (Phase2Service) context.getBean("phase2Service");
            phase2.removeFromParent(phase2.findEdgebyObId(obId));
        }
        // OBs checked out from the browser in the first test carry this name, and each is removed
        // with its association ids.
        List<Integer> checkedOut = local.queryForList("SELECT ob_id FROM obrep2.obs_blk WHERE item_name = 'Trapezium spectra'", Integer.class);
        for (Integer each : checkedOut) {
            int node = local.queryForInt("SELECT node_id FROM obrep2.sched_node WHERE ob_id = ?", new Object[] {each});
            local.update("DELETE FROM obrep2.association_id WHERE local_id = ? AND assoc_type = 'N' OR local_id = ? AND assoc_type = 'O'",
                    new Object[] {node, each});
            Phase2Service phase2 = (Phase2Service) context.getBean("phase2Service");
            phase2.removeFromParent(phase2.findEdgebyObId(each));
        }
        // firstNode is set only by test g. Every node from it up (the containers and their OBs'
        // nodes) goes, with its edges first, and so do the association rows from firstNode or
        // firstOB up and g's row with remote id 0.
        if (firstNode != null) {
            local.update("DELETE FROM obrep2.association_id WHERE local_id >= ? AND assoc_type = 'N' OR local_id >= ? AND assoc_type = 'O'"
                    + " OR remote_id = 0", new Object[] {firstNode, firstOB});
            local.update("DELETE FROM obrep2.sched_edge WHERE node_id >= ?", new Object[] {firstNode});
            local.update("DELETE FROM obrep2.sched_node WHERE node_id >= ?", new Object[] {firstNode});
        }
        stop(context);
    }

    /** The reports (modal text dialogues) are read and closed; a file chooser gets the folder chosen. */
    private static Thread answerReports() {
        // Polls every 200 ms and runs as a daemon, so it never keeps the JVM alive.
        Thread answer = new Thread() {
            public void run() {
                while (!isInterrupted()) {
                    for (Window window : Window.getWindows()) {
                        // Only showing dialogs without an option pane are handled here; option
                        // panes are left alone.
                        if (window instanceof JDialog && window.isShowing()
                                && findType((JDialog) window, JOptionPane.class) == null) {
                            final JDialog dialog = (JDialog) window;
                            final JFileChooser chooser = (JFileChooser) findType(dialog, JFileChooser.class);
                            // The report text comes from an editor pane if there is one, otherwise
                            // from a text area.
                            final JTextComponent text = (JTextComponent) findType(dialog, JEditorPane.class) != null
                                    ? (JTextComponent) findType(dialog, JEditorPane.class) : (JTextComponent) findType(dialog, JTextArea.class);
                            // A chooser is answered only after test c has set chosen; otherwise a
                            // modal text dialog is recorded as its name, a colon and its text.
                            if (chooser != null && chosen != null) {
                                EventQueue.invokeLater(picking(chooser, chosen));
                            } else if (chooser == null && text != null && dialog.isModal()) {
                                reports.add(dialog.getName() + ": " + text.getText());
                                // The dialog is hidden on the event thread, not on this polling
                                // thread.
                                EventQueue.invokeLater(new Runnable() {
                                    public void run() {
                                        dialog.setVisible(false);
                                    }
                                });
                            }
                        }
                    }
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        answer.setDaemon(true);
        answer.start();
        return answer;
    }

    private static String status() {
        return local.queryForObject("SELECT status FROM obrep2.sched_node WHERE ob_id = ?",
                new Object[] {obId}, String.class).toString();
    }

    /** The command as the user chooses it (on the event thread), when the selection enables it. */
    private static void execute(String command) throws Exception {
        // refreshTriggerActions recomputes command enabling from the selection, and the flush
        // applies it before isEnabled is read.
        runsView.refreshTriggerActions();
        flushEvents();
        assertTrue(command + " disabled: " + shown + reports, ((ActionCommand) context.getBean(command)).isEnabled());
        SelectedOBTestSupport.execute(context, command);
        flushEvents();
    }

    @Test
    public void aBrowsersCheckOutTakesASampleOBOutOfTheRepository() throws Exception {
        // File > Check-Out of Trapezium spectra (D; M42 deep field is P, which the repository keeps)
        execute("viewDatabaseCommand");
        final CheckOutDbb browser = (CheckOutDbb) context.getBean("checkOutDbb");
        // Waits up to 100 × 100 ms for the browser to list at least two rows.
        for (int i = 0; i < 100 && browser.getRows() < 2; i++) {
            Thread.sleep(100);
        }
        reports.clear();
        // Selects the row of OB 400202 and clicks the File item named checkOutMenuItemViewFC, then
        // waits up to 600 × 100 ms for a report.
        clickMenuItem((JFrame) context.getBean("jFrameDbb"), browser, row(browser, 400202), "checkOutMenuItemViewFC");
        for (int i = 0; i < 600 && reports.isEmpty(); i++) {
            Thread.sleep(100);
        }
        // Exactly one copy of the checked-out OB is now in the local store.
        assertEquals(Arrays.deepToString(shown.toArray()) + reports, 1,
                local.queryForInt("SELECT COUNT(*) FROM obrep2.obs_blk WHERE item_name = 'Trapezium spectra'"));
        // (the browser asks again: the OB has left the repository's nodes)
        for (int i = 0; i < 600 && browser.getRows() != 1; i++) {
            Thread.sleep(100);
        }
        // row() gives -1 once no row holds the id.
        assertEquals(-1, row(browser, 400202));
    }

    @Test
    public void aBrowsersCheckedOutOBsIdIsNotGivenAgain() throws Exception {
        // (400202 was the highest id) the OB checked in next gets 400203, and keeps it once checked out
        selectOB(runsView, obId);
        reports.clear();
        execute("checkInCommandMenu");
        selectOB(runsView, obId);
        execute("checkOutCommandMenu");
        selectOB(runsView, obId);
        assertEquals(shown.toString() + reports, "400203", runsView.getSelectedNode().getProperty("remoteId"));
    }

    @Test
    public void aCheckInSendsTheOBToTheRepositoryAndCheckOutBringsItBack() throws Exception {
        selectOB(runsView, obId);
        reports.clear();
        execute("checkInCommandMenu");
        // The check-in's report must mention Check-in, and the node's status becomes I.
        assertTrue(shown.toString() + reports, reports.toString().contains("Check-in"));
        assertEquals(reports.toString(), "I", status());
        assertEquals(1, repository.queryForInt("SELECT COUNT(*) FROM obrep2_surveys..obs_blk WHERE item_name = ?",
                new Object[] {"NGC 3603 imaging"}));
        // the browser lists it, and the runs view shows its repository id
        int remoteId = repository.queryForInt("SELECT ob_id FROM obrep2_surveys..obs_blk WHERE item_name = ?",
                new Object[] {"NGC 3603 imaging"});
        CheckOutDbb browser = (CheckOutDbb) context.getBean("checkOutDbb");
        // The browser fills its rows asynchronously, so it is polled for up to 10 s until the new
        // id appears.
        for (int i = 0; i < 100 && row(browser, remoteId) < 0; i++) {
            Thread.sleep(100);
        }
        assertTrue(row(browser, remoteId) >= 0);

        // checked in, the OB is locked: Check In is off on it
        selectOB(runsView, obId);
        assertEquals(String.valueOf(remoteId), runsView.getSelectedNode().getProperty("remoteId"));
        runsView.refreshTriggerActions();
        flushEvents();
        // Check In stays disabled while the OB is checked in; the command is read directly, since
        // execute would fail on a disabled command.
        assertFalse(((ActionCommand) context.getBean("checkInCommandMenu")).isEnabled());
        reports.clear();
        execute("checkOutCommandMenu");
        assertTrue(shown.toString() + reports, reports.toString().contains("Check-out"));
        assertEquals(reports.toString(), "O", status());

        // edited and saved, it is checked in again under its repository id, and checked out again
        ObsBlockService obs = (ObsBlockService) context.getBean("localObsBlockService");
        // The edit goes through the local service, not the OB window; the next check-in must
        // update the same repository row, remoteId.
        ObsBlock edited = obs.findById(obId);
        edited.setItemName("NGC 3603 imaging 2");
        obs.saveOrUpdate(edited);
        selectOB(runsView, obId);
        reports.clear();
        execute("checkInCommandMenu");
        assertTrue(shown.toString() + reports, reports.toString().contains("Check-in successful"));
        assertEquals(reports.toString(), "I", status());
        assertEquals("NGC 3603 imaging 2", repository.queryForObject("SELECT item_name FROM obrep2_surveys..obs_blk WHERE ob_id = ?",
                new Object[] {remoteId}, String.class));
        reports.clear();
        execute("checkOutCommandMenu");
        assertEquals(reports.toString(), "O", status());
    }

    /** The browser's row of the OB, or -1 (also while a query fills the rows anew). */
    private static int row(CheckOutDbb browser, int obId) {
        try {
            for (int row = 0; row < browser.getRows(); row++) {
                // Compared as strings, so the check does not depend on the cell's type.
                if (String.valueOf(obId).equals(String.valueOf(browser.getValueAt(row, "OB ID")))) {
                    return row;
                }
            }
        } catch (IndexOutOfBoundsException filling) {
        }
        return -1;
    }

    @Test
    public void bAfterTheOBWindowWasClosedViewFindingChartsShowsTheOBsCharts() throws Exception {
        final OBMainView window = (OBMainView) context.getBean("obViewWindow");
        // Not modal, so Edit OB returns with the window still open.
        window.setModal(false);
        selectOB(runsView, obId);
        execute("editOBCommandMenu");
        assertNotNull("the OB window did not open: " + shown, window.getObsBlockDocument());
        // (the window's Recalculate reaches its performer)
        shown.clear();
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                ((ActionListener) context.getBean("calculateExecTimeAction")).actionPerformed(null);
            }
        });
        // Neither a message naming calcExecInteractor nor any other message may appear.
        assertFalse(shown.toString(), shown.toString().contains("calcExecInteractor"));
        assertTrue(shown.toString(), shown.isEmpty());
        ((ActionCommand) context.getBean("closeOBCommand")).execute();
        shown.clear();
        execute("viewFindingChartsCommandMenu");
        // This message would mean the viewer was refused because the OB window was still open;
        // closeOBCommand closed it above.
        assertFalse(shown.toString(), shown.toString().contains("Edit OB panel is open."));
        final UIFindingChartBrowser charts = (UIFindingChartBrowser) context.getBean("uiFindingChartBrowser");
        assertTrue(charts.isShowing());
        assertEquals("View/Edit Finding Charts", charts.getTitle());
        // closed with its File > Close, the viewer lets the OB window open again
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                // Looks in the File menu (menu 0) for the item named menuClose.
                for (java.awt.Component item : charts.getJMenuBar().getMenu(0).getMenuComponents()) {
                    if ("menuClose".equals(item.getName())) {
                        ((javax.swing.JMenuItem) item).doClick();
                    }
                }
            }
        });
        execute("editOBCommandMenu");
        assertFalse(shown.toString(), shown.toString().contains("View Finding Charts panel is open."));
        ((ActionCommand) context.getBean("closeOBCommand")).execute();
    }

    @Test
    public void cTheDatabaseBrowserShowsChartsAndExports() throws Exception {
        execute("viewDatabaseCommand");
        final CheckOutDbb browser = (CheckOutDbb) context.getBean("checkOutDbb");
        // 400201 is M42 deep field, which the repository keeps; waits up to 10 s for its row.
        for (int i = 0; i < 100 && row(browser, 400201) < 0; i++) {
            Thread.sleep(100);
        }
        final int m42 = row(browser, 400201);
        assertTrue(m42 >= 0);
        final JFrame frame = (JFrame) context.getBean("jFrameDbb");
        assertTrue(frame instanceof DbbFrame);
        shown.clear();
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                ((JTable) findType(browser, JTable.class)).setRowSelectionInterval(m42, m42);
                ((JButton) find(browser, "viewFCBtn")).doClick();
            }
        });
        for (int i = 0; i < 50 && shown.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals("[[There are no finding charts for this ob.]]", Arrays.deepToString(shown.toArray()));

        // File > Export of M42 deep field
        chosen = new File(System.getProperty("java.io.tmpdir"), "p2pp-export-" + System.nanoTime());
        assertTrue(chosen.mkdirs());
        clickMenuItem(frame, browser, m42, "exportMenuItem");
        for (int i = 0; i < 100 && chosen.list().length == 0; i++) {
            Thread.sleep(100);
        }
        // The export writes one file named after the OB, with the .obx extension.
        assertEquals(shown.toString() + reports, "[M42 deep field.obx]", Arrays.toString(chosen.list()));
        frame.setVisible(false);
    }

    @Test
    public void cTheDatabaseBrowserOpenedAgainShowsItsColumnsOnce() throws Exception {
        // Opened, hidden and opened again, then queried: the four columns must each appear once.
        execute("viewDatabaseCommand");
        ((JFrame) context.getBean("jFrameDbb")).setVisible(false);
        execute("viewDatabaseCommand");
        final CheckOutDbb browser = (CheckOutDbb) context.getBean("checkOutDbb");
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                ((JButton) find(browser, "queryBtn")).doClick();
            }
        });
        for (int i = 0; i < 100 && row(browser, 400201) < 0; i++) {
            Thread.sleep(100);
        }
        JTable table = (JTable) findType(browser, JTable.class);
        String[] columns = new String[table.getColumnCount()];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = table.getColumnName(i);
        }
        assertEquals("[Container, Container ID, OB ID, Type]", Arrays.toString(columns));
        ((JFrame) context.getBean("jFrameDbb")).setVisible(false);
    }

    /** An OB selected in the browser, then the File menu's item. */
    private static void clickMenuItem(final JFrame frame, final CheckOutDbb browser, final int row, final String name)
            throws Exception {
        // Runs on the event thread and finds the item by name in the File menu's popup.
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                ((JTable) findType(browser, JTable.class)).setRowSelectionInterval(row, row);
                ((JMenuItem) find(frame.getJMenuBar().getMenu(0).getPopupMenu(), name)).doClick();
            }
        });
    }

    @Test
    public void dRefreshRunsAndTheRunViewsSortingListTheRunsAgain() throws Exception {
        shown.clear();
        // Refresh is followed by the filter-and-sort action, with a 1 s wait for the threaded work
        // to finish.
        execute("refreshObsRunsCommandMenu");
        ((ThreadedAction) context.getBean("filterAndSortObsRunsAction")).execute();
        Thread.sleep(1000);
        selectOB(runsView, obId);
        // (the download's warning on the run of the missing package)
        assertEquals(shown.toString(), 1, shown.size());
        assertTrue(shown.toString(), shown.get(0).toString().contains("UVES 110.00"));
    }

    @Test
    public void eSubmitRunTellsTheUserSupport() throws Exception {
        selectOB(runsView, obId);
        File mail = new File("p2pp-cache/mail");
        // Counts mail files before the command; the new mail is numbered one after them, so with 3
        // files it must be mail-4.txt.
        int mails = mail.isDirectory() ? mail.list().length : 0;
        shown.clear();
        execute("submitObsRunCommandMenu");
        assertEquals(Arrays.deepToString(shown.toArray()) + reports,
                "[USD has been notified that you have submitted your phase 2 material.]", shown.toString());
        File sent = new File(mail, "mail-" + (mails + 1) + ".txt");
        String text = new String(java.nio.file.Files.readAllBytes(sent.toPath()), "UTF-8");
        // The mail goes to usd@localhost, and its subject is the run's code.
        assertTrue(text, text.contains("To: [usd@localhost]\nSubject: 110.A-0001(A)"));
        assertTrue(text, text.contains("Observing run has been submitted from P2PP 3 by demo"));
    }

    @Test
    public void fAWrongPasswordAtChangeUserKeepsTheUserSignedIn() throws Exception {
        shown.clear();
        reports.clear();
        // The sign-in thread starts before the command so it is ready to answer the dialog the
        // command opens, and join waits for it to finish.
        Thread signIn = signIn("wrong");
        signIn.start();
        execute("changeUserCommandMenu");
        signIn.join();
        Thread.sleep(1000);
        // The refusal reaches shown and no report is recorded; selecting the OB afterwards shows
        // the runs are still listed.
        assertEquals(reports.toString(), "[Invalid username or password.]", shown.toString());
        assertTrue(reports.toString(), reports.isEmpty());
        selectOB(runsView, obId);
    }

    @Test
    public void fChangeUserSignsInAgainAndListsTheRuns() throws Exception {
        shown.clear();
        reports.clear();
        // The same as the test before, but with the right password: no message, and the OB can
        // still be selected.
        Thread signIn = signIn();
        signIn.start();
        execute("changeUserCommandMenu");
        signIn.join();
        selectOB(runsView, obId);
        assertTrue(shown.toString() + reports, shown.isEmpty() && reports.isEmpty());
    }

    @Test
    public void gAGroupAConcatenationAndATimeLinkOfTwoOBsEachAreCheckedInAndOut() throws Exception {
        int schedRep = local.queryForInt("SELECT sched_rep_id FROM obrep2.sched_rep WHERE progid = ?",
                new Object[] {"110.A-0001(A)"});
        int run = local.queryForInt("SELECT n.node_id FROM obrep2.sched_node n WHERE n.node_type = 'F' AND n.sched_rep_id = ?",
                new Object[] {schedRep});
        // The first node and OB ids the new objects will get; teardown deletes everything from
        // these ids up.
        firstNode = local.queryForInt("SELECT MAX(node_id) + 1 FROM obrep2.sched_node");
        firstOB = local.queryForInt("SELECT MAX(ob_id) + 1 FROM obrep2.obs_blk");
        Phase2Service phase2 = (Phase2Service) context.getBean("phase2Service");
        // Three containers, each placed at index 0 under the run's folder, each with two new OBs
        // at indexes 0 and 1.
        SchedNode[] containers = {phase2.createGroup(schedRep), phase2.createConcatenation(schedRep),
                phase2.createTimeLink(schedRep)};
        for (SchedNode container : containers) {
            phase2.addChild(container, phase2.findSchedNode(run), 0);
            for (int i = 0; i < 2; i++) {
                ObsBlock ob = newOB(schedRep);
                ((ObsBlockService) context.getBean("localObsBlockService")).saveOrUpdate(ob);
                phase2.addChild(new ObsBlockNode(schedRep, ob.getObId()), container, i);
            }
        }
        // (an OB of the store checked in before, whose local id is a container's node id and no OB's here)
        SchedNode collided = containers[0];
        // Going from last to first keeps the lowest-index container whose node id is no OB's id,
        // and falls back to containers[0]. For example, with node ids 50, 51 and 52, where only 51
        // is also an OB id: 52 is taken, 51 skipped, then 50 taken.
        for (int i = containers.length - 1; i >= 0; i--) {
            if (local.queryForInt("SELECT COUNT(*) FROM obrep2.obs_blk WHERE ob_id = ?",
                    new Object[] {containers[i].getNodeId()}) == 0) {
                collided = containers[i];
            }
        }
        // An OBS_BLOCK association with remote id 0 and that local id; teardown deletes it through
        // remote_id = 0.
        AssociationId checkedIn = new AssociationId();
        checkedIn.setLocalId(collided.getNodeId());
        checkedIn.setRemoteId(0);
        checkedIn.setType(AssociationId.Type.OBS_BLOCK);
        ((AssociationIdDAO) context.getBean("localAssociationIdDAO")).saveOrUpdate(checkedIn);
        // The runs are loaded again so the tree shows the new containers.
        Account demo = ((AccountService) context.getBean("localAccountService")).findAccount("demo");
        ((ObsRunsInteractor) context.getBean("obsRunsInteractor")).setModel(
                ((DownloadObsRunsPerformer) context.getBean("downloadObsRunsPerformer")).loadRuns(demo));
        for (SchedNode container : containers) {
            selectNode(container.getNodeId());
            reports.clear();
            execute("checkInCommandMenu");
            assertEquals(shown.toString() + reports, "I", nodeStatus(container.getNodeId()));
            // The container's repository id comes from its N association, and the repository must
            // hold two edges under it.
            int remote = local.queryForInt("SELECT remote_id FROM obrep2.association_id WHERE local_id = ? AND assoc_type = 'N'",
                    new Object[] {container.getNodeId()});
            assertEquals(2, repository.queryForInt("SELECT COUNT(*) FROM obrep2_surveys..sched_edge WHERE parent_id = ?",
                    new Object[] {remote}));

            // (the repository's copies changed since: Check Out puts them in place of the store's)
            local.update("UPDATE obrep2.obs_blk SET last_mod_date = last_mod_date - 60 WHERE ob_id >= ?", new Object[] {firstOB});
            selectNode(container.getNodeId());
            reports.clear();
            execute("checkOutCommandMenu");
            assertEquals(shown.toString() + reports, "O", nodeStatus(container.getNodeId()));
            // After check-out the container again has its two edges in the local store.
            assertEquals(2, local.queryForInt("SELECT COUNT(*) FROM obrep2.sched_edge WHERE parent_id = ?",
                    new Object[] {container.getNodeId()}));
        }
    }

    private static String nodeStatus(Integer node) {
        return local.queryForObject("SELECT status FROM obrep2.sched_node WHERE node_id = ?",
                new Object[] {node}, String.class).toString();
    }

    /** The user clicks the node's row in the runs tree. */
    private static void selectNode(final Integer nodeId) throws Exception {
        // Flushing before and after makes the selection follow pending events and lets its effects
        // settle before the caller goes on.
        flushEvents();
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                SchedJXTreeTable table = ((RunViewPanel) context.getBean("runViewPanel")).getSelectedTable();
                // path() finds the node's row under the root, and its parent is expanded so the
                // row is visible before it is selected.
                TreePath path = path(new TreePath(table.getTreeTableModel().getRoot()), nodeId);
                table.expandPath(path.getParentPath());
                table.getTreeSelectionModel().setSelectionPath(path);
            }
        });
        flushEvents();
    }

}
