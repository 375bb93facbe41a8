/*
 * Drives the runs tree of a running P2PP through the same command beans its menus use, against one
 * signed-in context and its local store. The static fields hold the context, a JDBC template on
 * the store and the node ids the tests pass on, and the tests run in name order and depend on each
 * other: a makes the folder, moves the OB into it and leaves it with two children, b moves the OB
 * out again, and later tests reuse run, obNode and folder. Helpers select rows and run commands on
 * the event thread, then the results are read back from the sched_node and sched_edge tables. The
 * cleanup deletes every edge and node whose id is at or above first.
 */
package org.renvivel.ohs.p2pp.gui.springrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.renvivel.ohs.p2pp.gui.springrc.SelectedOBTestSupport.*;

import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.datatransfer.Transferable;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.jdesktop.swingx.JXErrorPane;
import org.renvivel.ohs.dal.phase2.service.ObsBlockService;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.Template;
import org.renvivel.ohs.esoAuthenticator.DBdataHelper;
import org.renvivel.ohs.gui.RunViewPanel;
import org.renvivel.ohs.gui.obsblock.OBMainView;
import org.renvivel.ohs.gui.performer.ObjectSaver;
import org.renvivel.ohs.gui.treetable.GenericTransferable;
import org.renvivel.ohs.gui.treetable.JXTreeNodeMover;
import org.renvivel.ohs.gui.treetable.JXTreeNodeObsBlock;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;
import org.renvivel.ohs.gui.treetable.SchedJXTreeTable;
import org.renvivel.ohs.gui.treetable.SchedJXTreeTableContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.command.ActionCommand;

/**
 * The runs tree's commands of P2PP 3 as the user reaches them (the menus and the context menu run
 * these beans of its context), signed in as demo with an OB of run 110.A-0001(A) in the local
 * store: New Folder, Rename, Copy and Paste, Cut and Paste, Duplicate, Move Up, Delete, a drag of
 * an OB onto another folder, Copy and Paste OB Property, View OB, Expand and Collapse All, Assign
 * Phase 1 Target, Export and Import of a group, concatenation and time link; a rename followed at
 * once by Edit OB, by a drag, by the end of the program.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class P2PPTreeCommandsTest {

    /**
     * Started once in signInWithAnOB and shared by every test and helper; closeContext stops it.
     */
    private static ClassPathXmlApplicationContext context;

    /**
     * Set from waitForRuns; it stays null if setup fails before that, which is why closeContext
     * checks it before cleaning up.
     */
    private static JdbcTemplate db;

    /**
     * Node of run 110.A-0001(A)'s top folder: the 'F' node of its sched_rep that no edge names as
     * a child.
     */
    private static int run;

    /**
     * One above the highest node id present before the tests; the cleanup removes every node and
     * edge from this id upward.
     */
    private static int first;

    /**
     * The setup OB's node; a moves it into the folder, b onto the run, f into the time link, and
     * the later tests select it wherever it is by then.
     */
    private static int obNode;

    /**
     * Null until test a makes the folder, so c, l and z need a to have run; intValue in the
     * asserts makes them compare two ints.
     */
    private static Integer folder;

    private static ObsBlockService obs;

    @AfterClass
    public static void closeContext() throws Exception {
        // Edges go first, so no edge is left naming a node already deleted.
        if (db != null) {
            db.update("DELETE FROM obrep2.sched_edge WHERE node_id >= ?", new Object[] {first});
            db.update("DELETE FROM obrep2.sched_node WHERE node_id >= ?", new Object[] {first});
        }
        // Runs even when db is null, so the context is stopped after a failed setup too.
        stop(context);
    }

    @BeforeClass
    public static void signInWithAnOB() throws Exception {
        System.setProperty("richclient.noExit", "true");
        DBdataHelper.buildInstance("jdbc:sybase:Tds:localhost:4100/authenticator", "auth", "auth");
        context = p2ppContext("p2pptree");
        startAndSignIn();

        db = waitForRuns(context);
        int schedRep = db.queryForInt("SELECT sched_rep_id FROM obrep2.sched_rep WHERE progid = ?",
                new Object[] {"110.A-0001(A)"});
        // queryForInt needs exactly one row, so this fails if the run has no top folder or
        // several.
        run = db.queryForInt("SELECT node_id FROM obrep2.sched_node n WHERE node_type = 'F' AND sched_rep_id = ?"
                + " AND NOT EXISTS (SELECT * FROM obrep2.sched_edge e WHERE e.node_id = n.node_id)", new Object[] {schedRep});
        obs = (ObsBlockService) context.getBean("localObsBlockService");
        // (the user's local store is kept in the working folder: the nodes made here leave it again)
        first = db.queryForInt("SELECT MAX(node_id) + 1 FROM obrep2.sched_node");
        // The setup OB is made through New OB on the run, the way the user makes one.
        select(run);
        choose("newOBCommandMenu");
        // The newest node is taken as the highest 'O' id; the assert checks it lies in this
        // class's range, so cleanup will remove it.
        obNode = db.queryForInt("SELECT MAX(node_id) FROM obrep2.sched_node WHERE node_type = 'O'");
        assertTrue(obNode >= first);
        // Lets the events queued by New OB finish before the first test selects anything.
        flushEvents();
    }

    private static SchedJXTreeTable table() {
        // Read on each call, so helpers act on whichever table (runs tree or OB summary) the panel
        // has selected at that moment.
        return ((RunViewPanel) context.getBean("runViewPanel")).getSelectedTable();
    }

    /** The user clicks the rows of these nodes of the runs tree (the commands follow the selection). */
    private static void select(final int... nodeIds) throws Exception {
        // Everything runs on the event thread, since the tree's model and selection are Swing
        // state.
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                SchedJXTreeTable table = table();
                List<TreePath> paths = new ArrayList<TreePath>();
                for (int nodeId : nodeIds) {
                    // path searches from the root for the node; its parent is expanded so the node
                    // has a row, which getSelectedRow and the commands need.
                    TreePath path = path(new TreePath(table.getTreeTableModel().getRoot()), nodeId);
                    table.expandPath(path.getParentPath());
                    paths.add(path);
                }
                // Replaces the whole selection; several ids give a multi-selection.
                table.getTreeSelectionModel().setSelectionPaths(paths.toArray(new TreePath[paths.size()]));
            }
        });
        // Lets the selection listeners that turn commands on and off finish before the next
        // command is checked.
        flushEvents();
    }

    /** The user chooses the command in the menu (enabled by the kind of node selected). */
    private static void choose(final String command) throws Exception {
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                ActionCommand cmd = (ActionCommand) context.getBean(command);
                // A command off for the selection fails here with its bean name, instead of
                // execute doing nothing unnoticed.
                assertTrue(command + " is off", cmd.isEnabled());
                cmd.execute();
            }
        });
        // The command's queued follow-up events run before the store is read.
        flushEvents();
    }

    /** A new OB under the run (File > New OB): its node. */
    private static int newOB() throws Exception {
        select(run);
        choose("newOBCommandMenu");
        // Relies on the new OB having the highest 'O' node id: if the highest was 120, the new one
        // must be 121 or above.
        return db.queryForInt("SELECT MAX(node_id) FROM obrep2.sched_node WHERE node_type = 'O'");
    }

    private static int obOf(int node) {
        // Exactly one row is expected; a node without an OB, such as a folder, fails here.
        return db.queryForInt("SELECT ob_id FROM obrep2.sched_node WHERE node_id = ?", new Object[] {node});
    }

    private static String nameOf(int node) {
        // queryForObject with String.class converts the single column of the single row.
        return (String) db.queryForObject("SELECT name FROM obrep2.sched_node WHERE node_id = ?", new Object[] {node},
                String.class);
    }

    /** The user renames the node (F2) and types the name, then presses Enter or not yet. */
    private static void rename(int node, final String name, final boolean enter) throws Exception {
        // Rename works on the selected row, so the node is selected first.
        select(node);
        choose("renameCommandMenu");
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                ((JTextField) table().getEditorComponent()).setText(name);
                if (enter) {
                    // stopCellEditing commits the typed text as Enter does; with enter false the
                    // editor stays open with the text uncommitted.
                    table().getCellEditor().stopCellEditing();
                }
            }
        });
    }

    private static int children(int parent) {
        // Direct children only: each edge names one parent.
        return db.queryForInt("SELECT COUNT(*) FROM obrep2.sched_edge WHERE parent_id = ?", new Object[] {parent});
    }

    private static int parentOf(int node) {
        // Exactly one edge is expected, that is, the node sits in one place in the tree.
        return db.queryForInt("SELECT parent_id FROM obrep2.sched_edge WHERE node_id = ?", new Object[] {node});
    }

    @Test
    public void aNewFolderRenameCopyCutPasteDuplicateMoveAndDelete() throws Exception {
        select(run);
        choose("newFolderCommandMenu");
        // The newest folder is taken as the highest 'F' id; the assert checks it went under the
        // run.
        folder = db.queryForInt("SELECT MAX(node_id) FROM obrep2.sched_node WHERE node_type = 'F'");
        assertEquals(run, parentOf(folder));

        // Rename: the name typed in the tree is kept in the store
        select(folder);
        // The rename here is done inline rather than through rename, so the saver's flush can
        // follow before the read.
        choose("renameCommandMenu");
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                JTextField name = (JTextField) table().getEditorComponent();
                name.setText("Calibrations");
                table().getCellEditor().stopCellEditing();
            }
        });
        ((ObjectSaver) context.getBean("objectSaver")).flush(null);
        // Read back after the saver's flush, so the name comes from the store and not from the
        // tree's nodes.
        assertEquals("Calibrations", db.queryForObject("SELECT name FROM obrep2.sched_node WHERE node_id = ?",
                new Object[] {folder}, String.class));

        // with nothing copied, Paste is off on the folder
        select(folder);
        // Nothing has been copied or cut yet in this class, so Paste must be off.
        assertFalse(((ActionCommand) context.getBean("pasteCommandMenu")).isEnabled());

        // Copy the OB, Paste into the folder: a copy there; Cut and Paste: the OB itself moves there
        select(obNode);
        choose("copyCommandMenu");
        select(folder);
        choose("pasteCommandMenu");
        // Copy and Paste leaves obNode where it was: the folder gains one node, the copy.
        assertEquals(1, children(folder));
        select(obNode);
        choose("cutCommandMenu");
        select(folder);
        choose("pasteCommandMenu");
        // Cut and Paste moves the node itself, so the folder now holds the copy and obNode: two
        // children.
        assertEquals(folder.intValue(), parentOf(obNode));
        assertEquals(2, children(folder));
        // (a name taken in the folder: the OB moved there gets another, in the tree as in the store)
        final String[] shown = new String[1];
        // The tree node's name is read on the event thread, where the model lives.
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                TreePath path = path(new TreePath(table().getTreeTableModel().getRoot()), obNode);
                shown[0] = ((JXTreeNodeSchedNode) path.getLastPathComponent()).getName();
            }
        });
        // The copy pasted first keeps the name, so the moved OB shows it with _2 added.
        assertEquals("No name_2", shown[0]);
        // The OB row in obs_blk must carry the same name as the tree, not only the tree node.
        assertEquals(shown[0], db.queryForObject("SELECT o.item_name FROM obrep2.obs_blk o, obrep2.sched_node n"
                + " WHERE o.ob_id = n.ob_id AND n.node_id = ?", new Object[] {obNode}, String.class));

        // Duplicate: one more beside it; Move Up: it changes place with the one above
        select(obNode);
        choose("duplicateCommandMenu");
        // Duplicate adds a third node to the folder, beside obNode.
        assertEquals(3, children(folder));
        // Saved before Move Up so the new edge_index can be checked against it: from 2 it must
        // become 1.
        int index = db.queryForInt("SELECT edge_index FROM obrep2.sched_edge WHERE node_id = ?", new Object[] {obNode});
        select(obNode);
        choose("moveNodeUpCommandMenu");
        assertEquals(index - 1, db.queryForInt("SELECT edge_index FROM obrep2.sched_edge WHERE node_id = ?",
                new Object[] {obNode}));

        // Delete (confirmed): the copy leaves the folder
        int copy = db.queryForInt("SELECT MIN(node_id) FROM obrep2.sched_edge WHERE parent_id = ? AND node_id <> ?",
                new Object[] {folder, obNode});
        // The lowest id in the folder other than obNode is taken as the copy from Paste; Delete on
        // it leaves two children.
        select(copy);
        choose("deleteCommandMenu");
        assertEquals(2, children(folder));
    }

    @Test
    public void bTheUserDragsTheOBOntoTheRun() throws Exception {
        // After a the folder keeps obNode and one other node; this moves obNode onto the run, so
        // the folder is left with that other node.
        drag(obNode, run);
        assertEquals(run, parentOf(obNode));
    }

    /** The user drags the node's row onto the target's. */
    private static void drag(int node, int target) throws Exception {
        // The node is selected first so the dragged path can be read from the selected row.
        select(node);
        final JXTreeNodeMover mover = (JXTreeNodeMover) context.getBean("nodeMover");
        // getDeclaredMethod finds exportDone only because JXTreeNodeMover declares it itself;
        // setAccessible lets the test call it from outside.
        final Method drop = JXTreeNodeMover.class.getDeclaredMethod("exportDone", JComponent.class, Transferable.class, int.class);
        drop.setAccessible(true);
        // Built before the target is selected, since selecting the target changes the selected
        // row.
        final Transferable dragged = new GenericTransferable(table().getPathForRow(table().getSelectedRow()));
        select(target);
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    // Calling exportDone with MOVE stands in for the end of a drag; the drop goes
                    // to the row selected at that moment, the target.
                    drop.invoke(mover, table(), dragged, TransferHandler.MOVE);
                } catch (Exception e) {
                    // invokeAndWait passes the runtime exception back to this thread, so a failed
                    // drop fails the test.
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    @Test
    public void cCopyOBPropertyThenPasteOBProperty() throws Exception {
        // After a and b the folder holds a single node, the one left from Delete, so the lowest id
        // is that node.
        int other = db.queryForInt("SELECT MIN(node_id) FROM obrep2.sched_edge WHERE parent_id = ?", new Object[] {folder});
        int otherOb = db.queryForInt("SELECT ob_id FROM obrep2.sched_node WHERE node_id = ?", new Object[] {other});
        ObsBlock ob = obs.findById(db.queryForInt("SELECT ob_id FROM obrep2.sched_node WHERE node_id = ?", new Object[] {obNode}));
        // The target name is set through the service, not the OB window, so only the copy and
        // paste under test go through the UI.
        ob.getTargetPackage().setItemName("M42 core");
        obs.saveOrUpdate(ob);
        select(obNode);
        choose("copyOBTargetCommandMenu");
        select(other);
        choose("pasteOBPropertyCommandMenu");
        // Only the target property was copied, so the other OB must now carry the new target name.
        assertEquals("M42 core", obs.findById(otherOb).getTargetPackage().getItemName());
    }

    @Test
    public void dViewOBShowsTheOB() throws Exception {
        select(obNode);
        // executeLater queues the command, so this thread is free to look for the window while it
        // opens.
        executeLater(context, "viewOBCommandMenu");
        Window shown = null;
        // Polls up to 100 times at 100 ms, about 10 seconds, for a showing dialog whose itemName
        // field holds the name c set.
        for (int i = 0; i < 100 && shown == null; i++) {
            for (Window window : Window.getWindows()) {
                JTextField target = window.isShowing() && window instanceof JDialog
                        ? (JTextField) find(((JDialog) window).getContentPane(), "itemName") : null;
                if (target != null && "M42 core".equals(target.getText())) {
                    shown = window;
                }
            }
            Thread.sleep(100);
        }
        assertNotNull(shown);
        shown.dispose();
        // the tree's window has its normal cursor again once the OB's window is closed
        JFrame frame = ((SchedJXTreeTableContext) context.getBean("treeTableContext")).getTopLevelFrame();
        // Waits up to about 5 seconds for the cursor, which may change back after the window has
        // closed.
        for (int i = 0; i < 50 && frame.getCursor().getType() != Cursor.DEFAULT_CURSOR; i++) {
            Thread.sleep(100);
        }
        assertEquals(Cursor.DEFAULT_CURSOR, frame.getCursor().getType());
    }

    @Test
    public void eCollapseAllThenExpandAll() throws Exception {
        final SchedJXTreeTableContext runsView = (SchedJXTreeTableContext) context.getBean("treeTableContext");
        select(run);
        choose("collapseAllCommandMenu");
        final JXTreeNodeSchedNode[] selected = new JXTreeNodeSchedNode[1];
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                // The selection is read on the event thread after Collapse All, and the same node
                // is checked after Expand All.
                selected[0] = runsView.getSelectedNode();
            }
        });
        assertFalse(runsView.isExpanded(selected[0]));
        choose("expandAllCommandMenu");
        assertTrue(runsView.isExpanded(selected[0]));
    }

    @Test
    public void fNewGroupConcatenationAndTimeLinkThenAnOBPastedIntoTheTimeLink() throws Exception {
        // Each entry pairs the command with the node_type it must create.
        String[][] kinds = {{"newGroupCommandMenu", "G"}, {"newConcatenationCommandMenu", "C"}, {"newTimeLinkCommandMenu", "T"}};
        int container = 0;
        for (String[] kind : kinds) {
            select(run);
            choose(kind[0]);
            // Each round overwrites container, so after the loop it is the time link, the last
            // kind made.
            container = db.queryForInt("SELECT MAX(node_id) FROM obrep2.sched_node WHERE node_type = ?", new Object[] {kind[1]});
            assertEquals(run, parentOf(container));
        }
        select(obNode);
        choose("cutCommandMenu");
        select(container);
        choose("pasteCommandMenu");
        assertEquals(container, parentOf(obNode));
        // The edge records the parent's kind, so an OB pasted into a time link has parent_type
        // 'T'.
        assertEquals("T", db.queryForObject("SELECT parent_type FROM obrep2.sched_edge WHERE node_id = ?",
                new Object[] {obNode}, String.class));
    }

    @Test
    public void gTimeIntervalsReportsTheOBsIntervals() throws Exception {
        int ob = db.queryForInt("SELECT ob_id FROM obrep2.sched_node WHERE node_id = ?", new Object[] {obNode});
        // The interval goes straight into the store; ti_id is one above the highest there, or 1
        // when the table is empty, by the COALESCE.
        db.update("INSERT INTO obrep2.time_interval (ti_id, ob_id, ti_index, ti_type, start_interval, end_interval, preference)"
                + " VALUES ((SELECT COALESCE(MAX(ti_id), 0) + 1 FROM obrep2.time_interval), ?, 0, 'T', 1704067200, 1704070800, 0)",
                new Object[] {ob});
        select(obNode);
        executeLater(context, "timeIntervalsCommandMenu");
        Window report = waitForWindow("TimeIntervals");
        String text = ((JTextArea) findType((JDialog) report, JTextArea.class)).getText();
        report.dispose();
        assertTrue(text, text.contains("OB Id: " + ob) && text.contains("Absolute Time Intervals:"));
        // The report is expected to list the stored interval under the date 2024-01-01.
        assertTrue(text, text.contains("2024-01-01"));
    }

    @Test
    public void hTheStatusColumnTellsAnAcceptedOBsState() throws Exception {
        select(obNode);
        final String[] tip = new String[1];
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                SchedJXTreeTable table = table();
                int row = table.getSelectedRow();
                ((JXTreeNodeObsBlock) table.getPathForRow(row).getLastPathComponent()).getSummaryObsBlock().setStatus("+");
                // prepareRenderer is called directly on column 1 of the selected row, so the
                // tooltip comes from the renderer without a repaint.
                tip[0] = ((JComponent) table.prepareRenderer(table.getCellRenderer(row, 1), row, 1)).getToolTipText();
            }
        });
        assertEquals("(+)Accepted", tip[0]);
    }

    @Test
    public void iAssignPhase1TargetGivesTheOBTheChosenTargetOfItsRun() throws Exception {
        select(obNode);
        final ActionCommand assign = (ActionCommand) context.getBean("assignPhaseOneTargetCommandMenu");
        assertTrue(assign.isEnabled());
        // invokeLater keeps this thread free to find the dialog the command opens.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                assign.execute();
            }
        });
        JDialog targets = null;
        // Polls up to about 10 seconds for a showing dialog with this title.
        for (int i = 0; i < 100 && targets == null; i++) {
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && window instanceof JDialog
                        && "Select Phase 1 Target to Assign".equals(((JDialog) window).getTitle())) {
                    targets = (JDialog) window;
                }
            }
            Thread.sleep(100);
        }
        final JList list = (JList) findType(targets, JList.class);
        // Each entry reads RA :: Dec :: name; the second one, M43, is chosen.
        assertEquals(" 05:35:31.300 :: -05:16:03.000 :: M43", list.getModel().getElementAt(1));
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                list.setSelectedIndex(1);
            }
        });
        flushEvents();
        // Choosing an entry closes the dialog; the query then joins the OB's target row to the
        // node and concatenates name, RA and Dec with ||.
        assertFalse(targets.isShowing());
        // (the OB's target takes the phase 1 target's name, RA and Dec, in milliarcseconds)
        assertEquals("M43 301969500 -18963000", db.queryForObject("SELECT t.item_name || ' ' || t.ra || ' ' || t.dec"
                + " FROM obrep2.target t, obrep2.sched_node n WHERE t.ob_id = n.ob_id AND n.node_id = ?",
                new Object[] {obNode}, String.class));
    }

    @Test
    public void jCopyOBPropertyInstrumentCommentsAndObservationDescriptionOntoANewOB() throws Exception {
        int source = newOB();
        int target = newOB();
        // The source gets comments and an acquisition template through the service; the template
        // points back to the description it is added to.
        ObsBlock ob = obs.findById(obOf(source));
        ob.setInstComments("slit 1.0");
        Template template = new Template();
        template.setItemName("FORS2_img_acq");
        template.setObsDescription(ob.getObsDescription());
        ob.getObsDescription().getTemplateSignatures().add(template);
        obs.saveOrUpdate(ob);
        // Each round copies one property from the source and pastes it onto the target, so both
        // reach it by two separate pastes.
        for (String copy : new String[] {"copyOBInstrumentCommentsCommandMenu", "copyOBObsDescriptionCommandMenu"}) {
            select(source);
            choose(copy);
            select(target);
            choose("pasteOBPropertyCommandMenu");
        }
        ObsBlock pasted = obs.findById(obOf(target));
        assertEquals("slit 1.0", pasted.getInstComments());
        // The target ends up with exactly one template, the source's acquisition template.
        assertEquals(1, pasted.getObsDescription().getTemplateSignatures().size());
    }

    @Test
    public void kRenameThenEditOBAtOnce() throws Exception {
        int node = newOB();
        rename(node, "Orion bar", true);
        final OBMainView window = (OBMainView) context.getBean("obViewWindow");
        // Non-modal, so choose returns while the window is open and its document can be read.
        window.setModal(false);
        choose("editOBCommandMenu");
        // Read before the dialog is closed, while the window still holds the OB.
        String shown = window.getObsBlockDocument().getObsBlock().getItemName();
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                window.getDialog().dispose();
            }
        });
        assertEquals("Orion bar", shown);
    }

    @Test
    public void lRenameThenDragAtOnce() throws Exception {
        final int node = newOB();
        rename(node, "Orion bar 2", true);
        // the user drags it onto the folder
        drag(node, folder);
        assertEquals(folder.intValue(), parentOf(node));
        // the autosaver's round, as each minute: no error shown
        final ObjectSaver saver = (ObjectSaver) context.getBean("objectSaver");
        // The flush runs on its own thread, so an error dialog it opens cannot stop the test.
        Thread round = new Thread() {
            public void run() {
                saver.flush(null);
            }
        };
        round.start();
        round.join(10000);
        // Still alive after a 10 second join means the round has not finished.
        final boolean stopped = round.isAlive();
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                for (Window window : Window.getWindows()) {
                    // Any error dialog left showing is closed here, before the assert, so it
                    // cannot block the tests that follow.
                    if (window instanceof JDialog && window.isShowing() && findType((JDialog) window, JXErrorPane.class) != null) {
                        window.dispose();
                    }
                }
            }
        });
        assertFalse("the round stopped at an error", stopped);
    }

    @Test
    public void mExportOfAContainerWritesItsOBsAndImportsAgainIntoAFolder() throws Exception {
        // Each entry pairs the command and node_type with the extension the export file gets.
        String[][] kinds = {{"newGroupCommandMenu", "G", ".grp"}, {"newConcatenationCommandMenu", "C", ".con"},
                {"newTimeLinkCommandMenu", "T", ".tlk"}};
        for (String[] kind : kinds) {
            select(run);
            choose(kind[0]);
            int container = db.queryForInt("SELECT MAX(node_id) FROM obrep2.sched_node WHERE node_type = ?", new Object[] {kind[1]});
            // Two new OBs are cut and pasted into each container, so the export has two children.
            for (int node : new int[] {newOB(), newOB()}) {
                select(node);
                choose("cutCommandMenu");
                select(container);
                choose("pasteCommandMenu");
            }
            // File > Export... of the container, into a folder
            File dir = File.createTempFile("p2pptree", "");
            dir.delete();
            dir.mkdir();
            select(container);
            executeLater(context, "exportCommandMenu");
            // Qualified because the class's own choose(String) shadows the statically imported
            // choose.
            SelectedOBTestSupport.choose(dir);
            File exported = new File(dir, nameOf(container) + kind[2]);
            // Polls up to about 10 seconds until the file exists and holds CHILD.1.NAME, that is,
            // the second child has been written.
            for (int i = 0; i < 100 && !(exported.exists() && FileUtils.readFileToString(exported).contains("CHILD.1.NAME")); i++) {
                Thread.sleep(100);
            }
            String text = exported.exists() ? FileUtils.readFileToString(exported) : "";
            assertTrue(kind[2] + ": " + text, text.contains("NUMCHILDREN   \"2\""));
            if (kind[1].equals("G")) {
                // Only groups write a contribution for each child, here 10 for each.
                assertTrue(text, text.contains("CHILD.0.CONTRIBUTION  \"10\"") && text.contains("CHILD.1.CONTRIBUTION  \"10\""));
            }
            // File > Import... of that file into a new folder: the container again, with both OBs
            select(run);
            choose("newFolderCommandMenu");
            // This local folder hides the static field, which the next test still needs unchanged.
            int folder = db.queryForInt("SELECT MAX(node_id) FROM obrep2.sched_node WHERE node_type = 'F'");
            select(folder);
            executeLater(context, "importCommandMenu");
            SelectedOBTestSupport.choose(exported);
            // The Import dialog is closed before the store is read.
            waitForWindow("Import").dispose();
            // Counts the 'O' nodes under a container of this kind inside the new folder: both OBs
            // must come back.
            assertEquals(2, db.queryForInt("SELECT COUNT(*) FROM obrep2.sched_edge e, obrep2.sched_edge c, obrep2.sched_node n"
                    + " WHERE e.parent_id = ? AND c.parent_id = e.node_id AND c.parent_type = ? AND n.node_id = c.node_id"
                    + " AND n.node_type = 'O'", new Object[] {folder, kind[1]}));
        }
    }

    @Test
    public void zRenameThenTheProgramIsClosed() throws Exception {
        // The rename is committed and the main window closes at once, before any save round.
        rename(folder, "Standards", true);
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                // WINDOW_CLOSING is what the close button sends, dispatched to the application's
                // active frame.
                JFrame frame = Application.instance().getActiveWindow().getControl();
                frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
            }
        });
        // The committed name must reach the store when the program closes.
        assertEquals("Standards", nameOf(folder));
    }
}
