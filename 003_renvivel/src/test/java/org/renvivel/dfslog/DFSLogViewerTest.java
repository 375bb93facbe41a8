/*
 * Exercises the log viewer's database connection server, a select-based table model, the priority
 * name mapping, the tree-graph reader and the viewer's start-up preferences editor. All of them
 * use the resources /dfslog/dfslogrc and /dfslog/treegraph from the test classpath. Each database
 * test builds its server through the server helper and disconnects at its end, so those tests need
 * a reachable database. The last test starts a polling thread before building the viewer and joins
 * it afterwards, so the editor the viewer opens can be inspected and closed without user input.
 */
package org.renvivel.dfslog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

public class DFSLogViewerTest {

    /**
     * Fails the calling test at once when connectToServer returns false, instead of later on a
     * query.
     */
    private static DFSLogConnectionServer server() throws Exception {
        Properties p = new Properties();
        p.load(DFSLogViewerTest.class.getResourceAsStream("/dfslog/dfslogrc"));
        DFSLogConnectionServer server = new DFSLogConnectionServer(p);
        assertTrue(server.connectToServer());
        return server;
    }

    @Test
    public void anAddedErrorBecomesTheAlarmLineAndAnInfoDoesNot() throws Exception {
        DFSLogConnectionServer server = server();
        assertTrue(server.addMessage("wdfs01", "archive", "ngas", "Error", "Disk DISK01 full", false));
        String alarm = server.getMostRecentMessage(true);
        // Passing alarm as the assertion message shows the actual line when the suffix does not
        // match.
        assertTrue(alarm, alarm.endsWith("Error wdfs01 archive Disk DISK01 full"));
        // priorid 6 is not below 5: the alarm line stays on the error
        Thread.sleep(1100);
        assertTrue(server.addMessage("wdfs01", "archive", "ngas", "Info", "Disk DISK02 mounted", true));
        // The info was added after the error, yet the most recent alarm line still ends with the
        // error's text.
        assertTrue(server.getMostRecentMessage(true).endsWith("Disk DISK01 full"));
        server.disconnectFromServer();
    }

    @Test
    public void theAlarmLineKeepsItsMessageWhileNoStatementIsFree() throws Exception {
        DFSLogConnectionServer server = server();
        assertTrue(server.addMessage("wdfs02", "archive", "ngas", "Error", "Disk DISK03 full", false));
        String alarm = server.getMostRecentMessage(true);
        // the one statement is taken, as while a report runs
        java.sql.Statement busy = server.getStatement();
        // Asked for while the statement is held, the alarm line is still the one read before.
        assertEquals(alarm, server.getMostRecentMessage(true));
        server.releaseStatement(busy);
        // Once the statement is released, the call with false returns that same line.
        assertEquals(alarm, server.getMostRecentMessage(false));
        server.disconnectFromServer();
    }

    @Test
    public void aViewWhoseFirstReadFailedStaysInvalidAfterAnUpdate() throws Exception {
        DFSLogConnectionServer server = server();
        // The query names a table that does not exist, so the model's first read fails.
        SelectTableModel model = new SelectTableModel(server, "dfslog", "select * from dfslog..no_such_table");
        assertFalse(model.isValid());
        assertFalse(model.update());
        assertFalse(model.isValid());
        assertEquals(0, model.getColumnCount());
        server.disconnectFromServer();
    }

    @Test
    public void prioritiesAreNumberedFromEmergencyToDebugAndUnknownOnesComeLast() {
        assertEquals(0, DFSLogConnectionServer.priorityFromString("Emergency"));
        assertEquals(3, DFSLogConnectionServer.priorityFromString("Error"));
        assertEquals(7, DFSLogConnectionServer.priorityFromString("Debug"));
        // Loud is not a known name, so it maps to 8, one more than Debug's 7.
        assertEquals(8, DFSLogConnectionServer.priorityFromString("Loud"));
    }

    @Test
    public void theShippedTreeGraphGivesTwoBranchesWithTheirViews() throws Exception {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(new ViewInfo("VLT Dataflow System"));
        // Going through a File requires the resource to be a plain file; a resource packed in a
        // jar gives a jar URI, which the File constructor rejects.
        File graph = new File(DFSLogViewerTest.class.getResource("/dfslog/treegraph").toURI());
        assertTrue(TreeGraphReader.readTreeGraph(root, graph.getPath()));
        assertEquals(2, root.getChildCount());
        DefaultMutableTreeNode workstations = (DefaultMutableTreeNode) root.getChildAt(0);
        assertEquals("Workstations", workstations.toString());
        assertEquals(2, workstations.getChildCount());
        ViewInfo errors = (ViewInfo) ((DefaultMutableTreeNode) workstations.getChildAt(1)).getUserObject();
        // With Error at 3 in the numbering checked above, priorid <= 3 keeps priorities 0 to 3,
        // from Emergency through Error.
        assertTrue(errors.getCommandName().contains("priorid <= 3"));
        assertFalse(TreeGraphReader.readTreeGraph(root, new File(graph.getParentFile(), "none").getPath()));
    }

    @Test
    public void aPreferencesFileWithoutPasswordKeepsItsOtherValues() throws Exception {
        Properties saved = new Properties();
        saved.load(DFSLogViewerTest.class.getResourceAsStream("/dfslog/dfslogrc"));
        saved.remove("Password");
        // A non-default select is stored so the test can check that this value reaches the editor
        // unchanged.
        saved.setProperty("SystemWideMessageSelect", "select logdt, logmsg from dfslog..recent_message");
        File pref = File.createTempFile("dfslogrc", null);
        pref.deleteOnExit();
        FileOutputStream out = new FileOutputStream(pref);
        saved.store(out, null);
        out.close();

        // the editor opens for the missing password: note what it offers, then cancel it
        final Properties shown = new Properties();
        // Polls up to 200 times at 100 ms, about 20 seconds, and stops once an editor's properties
        // have been copied into shown.
        Thread closer = new Thread() {
            public void run() {
                for (int i = 0; i < 200 && shown.isEmpty(); i++) {
                    for (final Window w : Window.getWindows()) {
                        if (w instanceof SimplePropertyEditor && w.isShowing()) {
                            shown.putAll(((SimplePropertyEditor) w).getProperties());
                            // The editor is disposed on the event dispatch thread, while this
                            // polling thread only reads its properties.
                            EventQueue.invokeLater(new Runnable() {
                                public void run() {
                                    w.dispose();
                                }
                            });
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
        closer.start();
        DFSLogViewer viewer = new DFSLogViewer("test", pref.getPath());
        // If no editor appeared within the polling time, shown stays empty and both asserts
        // compare the saved values with null.
        closer.join();
        viewer.dispose();
        assertEquals(saved.getProperty("DatabaseServerURL"), shown.getProperty("DatabaseServerURL"));
        assertEquals(saved.getProperty("SystemWideMessageSelect"), shown.getProperty("SystemWideMessageSelect"));
    }
}
