/*
 * Drives the execution sequence panel through its table, listeners, interactor and performers on
 * the Swing event thread. The phase 2 service is a dynamic proxy that records every call as its
 * method name plus deep-printed arguments, and answers lookups from the test's own lists. Each
 * test loads entries through the interactor, selects rows and runs a performer. It then waits
 * until the performer's worker has made its service call, and compares the rows the interactor
 * reports with the calls recorded. The collision test also serves laser-traffic replies from a
 * loopback HTTP server. tearDown disposes every window so that a report dialog left by one test is
 * never found by the next.
 */
package org.renvivel.ohs.executionsequence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.TimeZone;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.dal.phase2.service.Phase2Service;
import org.renvivel.ohs.domain.phase2.CollisionReport;
import org.renvivel.ohs.domain.phase2.Concatenation;
import org.renvivel.ohs.domain.phase2.ConcatenationEdge;
import org.renvivel.ohs.domain.phase2.ExecutionSequenceEntry;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.domain.phase2.SchedEdge;
import org.renvivel.ohs.gui.ProgressBarMonImpl;
import org.renvivel.ohs.gui.obreport.ObIdType;
import org.renvivel.ohs.gui.performer.AddOBToExecutionSequenceActionPerformer;
import org.renvivel.ohs.gui.performer.DisplayCollisionActionPerformer;
import org.renvivel.ohs.lasercollision.LaserCollisionConfiguration;
import org.renvivel.ohs.gui.performer.MoveObsInExecSeqActionPerformer;
import org.renvivel.ohs.gui.performer.RemoveFromExecSeqActionPerformer;
import org.springframework.richclient.command.ActionCommand;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import alma.obops.perfint.AbstractPerformer;

/**
 * The execution sequence panel wired as its beans are (table, listeners, interactor, performers)
 * over a recording phase 2 service: rows shown, moved, removed and added, and the stored order
 * and deletions the service is asked for.
 */
public class ExecutionSequencePanelTest {

    /** The calls the performers make on the phase 2 service, and the answers they get. */
    private final List<String> calls = new Vector<String>();
    /**
     * Blocks that findObsBlocksForStatusChange filters by the ids it is given; a test fills this
     * before performing.
     */
    private final List<ObsBlock> obsBlocks = new ArrayList<ObsBlock>();
    /**
     * Returned unchanged by findOBsInExecutionSequence, so an OB id listed here counts as already
     * in the sequence.
     */
    private final List<Integer> alreadyInSequence = new ArrayList<Integer>();
    /**
     * Returned for every findConcatenationChildren call; findParent always answers the same
     * concatenation, so every concatenated OB leads to these children.
     */
    private final List<ConcatenationEdge> concatenationChildren = new ArrayList<ConcatenationEdge>();
    /**
     * The recording proxy built in setUp; it is given to the header listener and to each
     * performer.
     */
    private Phase2Service service;

    private ExecutionSequencePanel panel;
    private ExecutionSequenceInteractor interactor;
    /**
     * Counts perform calls on the tree-view performer given to the event listener; it is only
     * changed on the event thread.
     */
    private int treeViewRequests;

    /**
     * The name "OB " + id is what the status label reads back, e.g. "OB 12: NO COLLISION". Rows
     * that share a container and container id form a group, which the remove test relies on.
     */
    private static ExecutionSequenceEntry entry(int obId, String container, Integer containerId) {
        ExecutionSequenceEntry entry = new ExecutionSequenceEntry();
        entry.setObId(obId);
        entry.setObName("OB " + obId);
        entry.setContainer(container);
        entry.setContainerId(containerId);
        return entry;
    }

    private static ObsBlock ob(int obId, OBStatus.Status status) {
        ObsBlock ob = new ObsBlock();
        ob.setObId(obId);
        ob.setStatus(status);
        return ob;
    }

    @Before
    public void setUp() throws Exception {
        // Every call is recorded before it is dispatched, so calls also lists methods answered
        // with null; any method not matched below returns null.
        service = (Phase2Service) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {Phase2Service.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        String name = method.getName();
                        // With args {[10, 12, 11]} this records "updateExecOBsSequences[[10, 12,
                        // 11]]": the outer brackets come from the argument array and the inner
                        // ones from the first argument.
                        calls.add(name + (args == null ? "" : Arrays.deepToString(args)));
                        if (name.equals("findObsBlocksForStatusChange")) {
                            List<ObsBlock> found = new ArrayList<ObsBlock>();
                            // The first argument is taken as an array of ids; contains compares
                            // with equals, so Integer ids match by value.
                            List<Object> ids = Arrays.asList((Object[]) args[0]);
                            for (ObsBlock ob : obsBlocks) {
                                if (ids.contains(ob.getObId())) {
                                    found.add(ob);
                                }
                            }
                            return found;
                        }
                        if (name.equals("findOBsInExecutionSequence")) {
                            return alreadyInSequence;
                        }
                        if (name.equals("findParent")) {
                            return new Concatenation(1, "concatenation", 1);
                        }
                        if (name.equals("findConcatenationChildren")) {
                            return concatenationChildren;
                        }
                        // One "F"/100 entry is built per id, in the collection's order; after an
                        // add, these entries are the rows that rows() reports, e.g. 20, 30, 31.
                        if (name.equals("findExecSeqEntriesByObIdAndHost")) {
                            List<ExecutionSequenceEntry> entries = new ArrayList<ExecutionSequenceEntry>();
                            for (Object id : (Collection<?>) args[0]) {
                                entries.add(entry((Integer) id, "F", 100));
                            }
                            return entries;
                        }
                        return null;
                    }
                });
        // invokeAndWait builds the Swing components on the event thread and returns only once the
        // wiring is done. A checked exception is rewrapped so that invokeAndWait rethrows it and
        // setUp fails.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    buildPanel();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * The order matters: the listeners get the interactor before the table is made, and the panel
     * gets its table, progress monitor and commands before afterPropertiesSet builds it. Only then
     * is the interactor pointed at the finished panel as its view.
     */
    private void buildPanel() throws Exception {
        interactor = new ExecutionSequenceInteractor();
        ExecutionSequenceEventListener eventListener = new ExecutionSequenceEventListener();
        eventListener.setInteractor(interactor);
        // Instead of opening a tree view, this performer only counts requests; one row selection
        // in the first test yields exactly one.
        eventListener.setTreeViewPerformer(new AbstractPerformer() {
            public Object perform() {
                treeViewRequests++;
                return null;
            }
        });
        ExecutionSequenceHeaderListener headerListener = new ExecutionSequenceHeaderListener();
        headerListener.setInteractor(interactor);
        headerListener.setPhase2Service(service);
        ExecutionSequenceTable table = new ExecutionSequenceTable(new ExecutionSequenceTableModel(),
                new ExecutionSequenceTableRendererManager(null), eventListener, headerListener);

        ProgressBarMonImpl progress = new ProgressBarMonImpl();
        panel = new ExecutionSequencePanel();
        panel.setExecSeqTable(table);
        panel.setProgressMonitor(progress);
        List<ActionCommand> commands = new ArrayList<ActionCommand>();
        // The panel is given one command under this id whose execution does nothing.
        commands.add(new ActionCommand("displayCollisionExecSeqCommand") {
            protected void doExecuteCommand() {
            }
        });
        panel.setCommands(commands);
        panel.setPopupMenuCommandList(Collections.<String>emptyList());
        // Called by hand because no container is here to call it after the setters.
        panel.afterPropertiesSet();

        interactor.setExecSeqView(panel);
        interactor.setProgressMonitor(progress);
        // The same progress object serves as both the progress monitor and the progress bar
        // monitor.
        interactor.setProgressBarMonitor(progress);
    }

    @After
    public void tearDown() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // let the report window of the add performer go
                for (java.awt.Window window : java.awt.Window.getWindows()) {
                    window.dispose();
                }
            }
        });
    }

    /**
     * Runs the task on the event thread and blocks until it ends. The result leaves the anonymous
     * Runnable through a one-element list, and a task returning null yields null. A task exception
     * is rethrown as RuntimeException, which invokeAndWait reports to the caller, so the test
     * fails at that point.
     */
    private <T> T onEdt(final Callable<T> task) throws Exception {
        final List<T> result = new ArrayList<T>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    result.add(task.call());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        return result.get(0);
    }

    /** Waits until a performer's worker has called the service and its done() has run. */
    private void waitForCall(String name) throws Exception {
        // Polls every 20 ms for up to 10 s. The list is copied before each scan because the worker
        // thread may append while it is read.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (String call : new ArrayList<String>(calls)) {
                if (call.startsWith(name)) {
                    // After the call shows up, the 200 ms pause lets the worker post its
                    // completion. The empty event-thread task then returns only after everything
                    // queued before it has run.
                    Thread.sleep(200);
                    onEdt(new Callable<Object>() {
                        public Object call() {
                            return null;
                        }
                    });
                    return;
                }
            }
            Thread.sleep(20);
        }
        // The message lists every call seen, to show what came instead.
        throw new AssertionError("no call of " + name + " in " + calls);
    }

    /**
     * The OB ids in table order, read on the event thread.
     */
    private List<Integer> rows() throws Exception {
        return onEdt(new Callable<List<Integer>>() {
            public List<Integer> call() {
                return interactor.getAllOBIds();
            }
        });
    }

    /**
     * Both ends are inclusive, so select(2, 2) selects only row 2.
     */
    private void select(final int first, final int last) throws Exception {
        onEdt(new Callable<Object>() {
            public Object call() {
                panel.getExecSeqTable().setRowSelectionInterval(first, last);
                return null;
            }
        });
    }

    /**
     * The interactor is set on the performer before perform, on the event thread; the performer's
     * result is returned unchanged.
     */
    private Object perform(final alma.obops.perfint.Performer performer) throws Exception {
        return onEdt(new Callable<Object>() {
            public Object call() {
                performer.setInteractor(interactor);
                return performer.perform();
            }
        });
    }

    /**
     * Selecting row 2 (OB 12, which carries a collision report) fills the status label and the
     * details text and requests one tree view. Moving it up swaps it with OB 11, the new order is
     * stored in a single call, and the selection follows the row to index 1.
     */
    @Test
    public void rowsMovedUpAreStoredInTheirNewOrderAndASelectedRowShowsItsCollisionReport()
            throws Exception {
        ExecutionSequenceEntry reported = entry(12, "F", 100);
        reported.setCollisionReport(new CollisionReport(12, 100, CollisionReport.CollisionStatus.NONE,
                "no collision", "request 12"));
        final List<ExecutionSequenceEntry> entries = Arrays.asList(entry(10, "F", 100),
                entry(11, "F", 100), reported);
        onEdt(new Callable<Object>() {
            public Object call() {
                interactor.setData(entries);
                return null;
            }
        });
        select(2, 2);

        // Components are located by the names the panel gives them, not by their position in the
        // layout.
        JLabel status = (JLabel) find(panel, "collisionStatusLabel");
        JTextArea details = (JTextArea) find(panel, "collisionDetailsText");
        assertEquals("OB 12: NO COLLISION", status.getText());
        assertTrue(details.getText().contains("Reply: no collision"));
        assertEquals(1, treeViewRequests);

        MoveObsInExecSeqActionPerformer moveUp = new MoveObsInExecSeqActionPerformer();
        // Type 1 moves the selection one row up, as the asserted order 10, 12, 11 shows.
        moveUp.setType(1);
        moveUp.setPhase2Service(service);
        perform(moveUp);
        // The move stores its order from a worker, so the rows are checked only after the service
        // call has happened.
        waitForCall("updateExecOBsSequences");

        assertEquals(Arrays.asList(10, 12, 11), rows());
        // Exactly one call: loading entries and selecting a row reach no service method.
        assertEquals(Arrays.asList("updateExecOBsSequences[[10, 12, 11]]"), calls);
        assertEquals(1, (int) onEdt(new Callable<Integer>() {
            public Integer call() {
                return panel.getExecSeqTable().getSelectedRow();
            }
        }));
    }

    /**
     * Depth-first search by component name; it returns the first match, or null when no component
     * has that name.
     */
    private static Component find(Container container, String name) {
        for (Component component : container.getComponents()) {
            if (name.equals(component.getName())) {
                return component;
            }
            if (component instanceof Container) {
                Component found = find((Container) component, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * With OB 1 to 4: rows 0-1 cannot go up and rows 2-3 cannot go down, so both moves return
     * false and change nothing. Moving rows 2-3 to the top gives 3, 4, 1, 2. With no selection,
     * moveRowsToTop returns false.
     */
    @Test
    public void moveRulesKeepTheBlockInsideTheTable() throws Exception {
        final List<ExecutionSequenceEntry> entries = Arrays.asList(entry(1, "F", 100),
                entry(2, "F", 100), entry(3, "F", 100), entry(4, "F", 100));
        // All steps run in one event-thread task, so each selection is in place when the next move
        // reads it.
        Boolean[] moved = onEdt(new Callable<Boolean[]>() {
            public Boolean[] call() {
                interactor.setData(entries);
                Boolean[] moved = new Boolean[4];
                panel.getExecSeqTable().setRowSelectionInterval(0, 1);
                moved[0] = interactor.moveUpRows();
                panel.getExecSeqTable().setRowSelectionInterval(2, 3);
                moved[1] = interactor.moveDownRows();
                moved[2] = interactor.moveRowsToTop();
                panel.getExecSeqTable().clearSelection();
                moved[3] = interactor.moveRowsToTop();
                return moved;
            }
        });
        // the first rows can't go up, the last ones can't go down; to the top they go
        assertEquals(Arrays.asList(false, false, true, false), Arrays.asList(moved));
        assertEquals(Arrays.asList(3, 4, 1, 2), rows());
        // Moves made directly on the interactor change only the table; they store nothing.
        assertTrue(calls.isEmpty());
    }

    /**
     * OB 2 and OB 4 share container "C" with id 200. Selecting only OB 2 deletes both in one call,
     * [2, 4], and leaves OB 1 and OB 3.
     */
    @Test
    public void removingAConcatenatedOBRemovesItsWholeConcatenation() throws Exception {
        final List<ExecutionSequenceEntry> entries = Arrays.asList(entry(1, "F", 100),
                entry(2, "C", 200), entry(3, "F", 100), entry(4, "C", 200));
        onEdt(new Callable<Object>() {
            public Object call() {
                interactor.setData(entries);
                return null;
            }
        });
        select(1, 1);
        RemoveFromExecSeqActionPerformer remove = new RemoveFromExecSeqActionPerformer();
        remove.setPhase2Service(service);
        perform(remove);
        waitForCall("deleteFromExecutionSequence");

        assertEquals(Arrays.asList("deleteFromExecutionSequence[[2, 4]]"), calls);
        assertEquals(Arrays.asList(1, 3), rows());
    }

    /**
     * OB 20 (ACCEPTED) is added. OB 21 (COMPLETED) is refused and named in the report. OB 22 is
     * already in the sequence and is reported. OB 30 comes as a concatenation, so its children 30
     * and 31 are added, with 31 added although it is MUST_REPEAT. The resulting rows are 20, 30,
     * 31.
     */
    @Test
    public void onlyObservableOBsNotYetInTheSequenceAreAddedAndAConcatenationBringsItsOBs()
            throws Exception {
        obsBlocks.add(ob(20, OBStatus.Status.ACCEPTED));
        obsBlocks.add(ob(21, OBStatus.Status.COMPLETED));
        obsBlocks.add(ob(22, OBStatus.Status.ACCEPTED));
        obsBlocks.add(ob(30, OBStatus.Status.ACCEPTED));
        obsBlocks.add(ob(31, OBStatus.Status.MUST_REPEAT));
        alreadyInSequence.add(22);
        Concatenation concatenation = new Concatenation(1, "concatenation", 1);
        concatenationChildren.add(new ConcatenationEdge(new ObsBlockNode(1, 30), concatenation, 0));
        concatenationChildren.add(new ConcatenationEdge(new ObsBlockNode(1, 31), concatenation, 1));

        final ObIdType[] selected = {new ObIdType(20, SchedEdge.Type.UNDEFINED, 120, 0),
                new ObIdType(21, SchedEdge.Type.UNDEFINED, 121, 1),
                new ObIdType(22, SchedEdge.Type.UNDEFINED, 122, 2),
                new ObIdType(30, SchedEdge.Type.CONCATENATION, 130, 0)};
        AddOBToExecutionSequenceActionPerformer add = new AddOBToExecutionSequenceActionPerformer();
        add.setPhase2Service(service);
        add.setObSourceInteractor(new AddToExecutionSequenceInteractor() {
            public ObIdType[] getAllSelectedOBIdTypes() {
                return selected;
            }
        });
        perform(add);
        // The test waits for saveAuditInfo and not for addToExecutionSequence, and checks the rows
        // and the report only after that.
        waitForCall("saveAuditInfo");

        assertEquals(Arrays.asList(20, 30, 31), rows());
        Set<String> stored = new TreeSet<String>();
        for (String call : calls) {
            if (call.startsWith("addToExecutionSequence")) {
                // Cutting at the last comma drops the final argument, which the test does not pin
                // down: "addToExecutionSequence[[20, 30, 31], x]" becomes
                // "addToExecutionSequence[[20, 30, 31]". The set also folds repeated identical
                // calls into one.
                stored.add(call.substring(0, call.lastIndexOf(',')));
            }
        }
        // Set equality ignores the implementation, so the TreeSet compares equal to a HashSet
        // holding the same strings.
        assertEquals(new HashSet<String>(Arrays.asList("addToExecutionSequence[[20, 30, 31]")), stored);
        // The report is taken to be the first text area in any visible window; tearDown later
        // disposes that window.
        JTextArea report = onEdt(new Callable<JTextArea>() {
            public JTextArea call() {
                for (java.awt.Window window : java.awt.Window.getWindows()) {
                    if (window.isVisible() && window instanceof Container) {
                        Component area = findArea((Container) window);
                        if (area != null) {
                            return (JTextArea) area;
                        }
                    }
                }
                return null;
            }
        });
        // OB 22 appears under the "already been added" heading, after three line breaks.
        assertTrue(report.getText().contains("already been added to the Execution Sequence:\n\n\n22"));
        assertTrue(report.getText().contains("OB 21 has status C."));
    }

    /**
     * Depth-first search that returns the first JTextArea at any depth, or null.
     */
    private static Component findArea(Container container) {
        for (Component component : container.getComponents()) {
            if (component instanceof JTextArea) {
                return component;
            }
            if (component instanceof Container) {
                Component found = findArea((Container) component);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void addingWithNothingSelectedCallsNoService() throws Exception {
        // The dialog telling so is modal; it is closed from another thread as a user would.
        final AddOBToExecutionSequenceActionPerformer add = new AddOBToExecutionSequenceActionPerformer();
        add.setPhase2Service(service);
        add.setObSourceInteractor(new AddToExecutionSequenceInteractor() {
            public ObIdType[] getAllSelectedOBIdTypes() {
                return new ObIdType[0];
            }
        });
        // perform does not return while the dialog is showing, so it is closed from this thread.
        // The thread polls every 50 ms for up to 10 s and matches the dialog by its title; on
        // interrupt it gives up.
        Thread closer = new Thread() {
            public void run() {
                long end = System.currentTimeMillis() + 10000;
                while (System.currentTimeMillis() < end) {
                    for (java.awt.Window window : java.awt.Window.getWindows()) {
                        if (window.isVisible() && window instanceof javax.swing.JDialog
                                && "Nothing selected".equals(((javax.swing.JDialog) window).getTitle())) {
                            window.dispose();
                            return;
                        }
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        closer.start();
        perform(add);
        // This join has no timeout; it returns at the latest when the 10 s poll ends.
        closer.join();
        assertTrue(calls.isEmpty());
        assertFalse(rows().iterator().hasNext());
    }

    /**
     * A laser-sensitive entry at dec -20, equinox 2000. Its ra alone decides which reply the HTTP
     * handler gives.
     */
    private static ExecutionSequenceEntry laserEntry(int obId, String container, Integer containerId, int ra) {
        ExecutionSequenceEntry entry = entry(obId, container, containerId);
        entry.setLaserSensitive(true);
        entry.setRa(ra);
        entry.setDec(-20);
        entry.setEquinox("2000");
        return entry;
    }

    /**
     * Reads the collision status of one model row on the event thread.
     */
    private CollisionReport.CollisionStatus status(final int row) throws Exception {
        return onEdt(new Callable<CollisionReport.CollisionStatus>() {
            public CollisionReport.CollisionStatus call() {
                return panel.getExecSeqModel().getStatusAt(row);
            }
        });
    }

    /**
     * perform starts the check. The loop polls canPerform on the event thread every 20 ms until it
     * returns true, and fails after 10 s.
     */
    private void check(final DisplayCollisionActionPerformer display) throws Exception {
        perform(display);
        long end = System.currentTimeMillis() + 10000;
        while (!onEdt(new Callable<Boolean>() {
            public Boolean call() {
                return display.canPerform();
            }
        })) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("collision check did not end");
            }
            Thread.sleep(20);
        }
    }

    @Test
    public void collisionCheckAsksTheLaserTrafficServiceAndAConcatenationTakesItsWorstStatus()
            throws Exception {
        // stand-in of the laser traffic control service, on loopback: the answer depends on ra
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // The pattern has no zone, so the formatter is set to UTC to fix what the written times
        // mean.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // now is taken once, so every window in the replies is measured from the same instant.
        final long now = System.currentTimeMillis();
        final List<String> queries = new Vector<String>();
        // Port 0 lets the system pick a free port, which is read back below for the URL.
        HttpServer ltcs = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ltcs.createContext("/ltcs", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                String query = exchange.getRequestURI().getQuery();
                queries.add(query);
                String reply = "";
                // ra=2 gets a window from one minute before now to one minute after, so it covers
                // now and gives COLLISION. ra=3 gets a window starting 10 minutes ahead, which
                // gives PREDICTED. Any other ra gets an empty reply, which gives NONE. The
                // trailing "&" keeps, for example, ra=20 from matching ra=2.
                if (query.contains("ra=2&")) {
                    reply = "UT4 UT4 1 " + format.format(new Date(now - 60000)) + " "
                            + format.format(new Date(now + 60000)) + "\n";
                } else if (query.contains("ra=3&")) {
                    reply = "UT4 UT4 2 " + format.format(new Date(now + 600000)) + " "
                            + format.format(new Date(now + 900000)) + "\n";
                }
                byte[] bytes = reply.getBytes("UTF-8");
                // A length of -1 tells HttpExchange that no body follows, which is used for the
                // empty reply.
                exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            }
        });
        ltcs.start();
        try {
            Properties properties = new Properties();
            properties.setProperty("TELESCOPE", "UT4");
            properties.setProperty("LASER.TELESCOPES", "UT4");
            properties.setProperty("LASER.COLLISION.URL",
                    "http://127.0.0.1:" + ltcs.getAddress().getPort() + "/ltcs");
            properties.setProperty("LASER.COLLISION.CHECK.MODE", "FETCH");
            properties.setProperty("LASER.COLLISION.NR.OBS", "10");
            LaserCollisionConfiguration cfg = new LaserCollisionConfiguration(properties);
            // OB 1 (ra 1) and OB 2 (ra 2) stand alone. OB 3 (ra 1) and OB 4 (ra 3) share
            // concatenation 300. OB 5 is built without laser fields.
            final List<ExecutionSequenceEntry> entries = Arrays.asList(laserEntry(1, "F", 100, 1),
                    laserEntry(2, "F", 100, 2), laserEntry(3, "C", 300, 1), laserEntry(4, "C", 300, 3),
                    entry(5, "F", 100));
            // OB 5 is marked not laser sensitive explicitly, which keeps it out of the queries.
            entries.get(4).setLaserSensitive(false);
            onEdt(new Callable<Object>() {
                public Object call() {
                    interactor.setData(entries);
                    return null;
                }
            });
            DisplayCollisionActionPerformer display = new DisplayCollisionActionPerformer();
            display.setInteractor(interactor);
            display.setCfg(cfg);
            check(display);

            // One query per laser-sensitive entry, four in all; OB 5 is never asked about.
            assertEquals(4, queries.size());
            // The query itself is the failure message; its parameters are expected in this exact
            // order.
            assertTrue(queries.get(0), queries.get(0).startsWith("telescope=UT4&ra=1&dec=-20&equinox=2000&fov=1.0"));
            assertEquals(CollisionReport.CollisionStatus.NONE, status(0));
            // OB 2 is in the ra=2 window, which spans now.
            assertEquals(CollisionReport.CollisionStatus.COLLISION, status(1));
            // the concatenation shows its worst status on both of its rows
            assertEquals(CollisionReport.CollisionStatus.PREDICTED, status(2));
            // OB 3 alone would be NONE, but OB 4 is PREDICTED, so both rows take PREDICTED.
            assertEquals(CollisionReport.CollisionStatus.PREDICTED, status(3));
            // neither shoots nor is disturbed by a laser: not asked for
            assertEquals(CollisionReport.CollisionStatus.UNCHECKED, status(4));

            // Selecting OB 2's row shows its status in the label the same way as the first test.
            select(1, 1);
            JLabel label = (JLabel) find(panel, "collisionStatusLabel");
            assertEquals("OB 2: COLLISION NOW (NOW)", label.getText());

            // another check mode: the statuses found are dropped; off, nothing is asked
            cfg.setCheckMode(LaserCollisionConfiguration.CheckMode.OFF);
            // The statuses found are dropped as soon as the mode changes, before any new check
            // runs.
            assertEquals(CollisionReport.CollisionStatus.UNCHECKED, status(1));
            check(display);
            // With the mode OFF no query is sent, so the count stays at four and the row stays
            // UNCHECKED.
            assertEquals(4, queries.size());
            assertEquals(CollisionReport.CollisionStatus.UNCHECKED, status(1));
        } finally {
            // The server is stopped with no delay, in finally so that its port is also freed when
            // an assertion fails.
            ltcs.stop(0);
        }
    }
}
