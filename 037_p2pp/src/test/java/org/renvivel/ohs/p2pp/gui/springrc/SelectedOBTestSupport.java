/*
 * Helpers for GUI tests that drive the program through Spring and Swing: they build its
 * application context, sign in through the login dialog, select runs and OBs, run commands and
 * answer dialogues. Most of them poll Window.getWindows() or a database count in fixed sleeps
 * until a window, component or row appears, and touch Swing state only through
 * EventQueue.invokeAndWait or invokeLater. The static list shown and the field answering are
 * shared between answerMessages and stop. stop interrupts the answerer, closes the context and
 * empties Application's static instance field, so the next test starts from none.
 */
package org.renvivel.ohs.p2pp.gui.springrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sql.DataSource;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.tree.TreePath;

import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.dal.utils.DecryptingPlaceholderConfigurer;
import org.renvivel.ohs.domain.phase2.ConstraintSet;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsDescription;
import org.renvivel.ohs.domain.phase2.TargetPackage;
import org.renvivel.ohs.domain.phase2.Template;
import org.renvivel.ohs.domain.phase2.TemplateParameter;
import org.renvivel.ohs.gui.RunViewPanel;
import org.renvivel.ohs.gui.treetable.JXTreeNodeObsBlock;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;
import org.renvivel.ohs.gui.treetable.SchedJXTreeTable;
import org.renvivel.ohs.gui.treetable.SchedJXTreeTableContext;
import org.renvivel.ohs.instruments.InstrumentList;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.command.ActionCommand;

/**
 * What the tests of the signed-in P2PP 3 and VOT share: the message dialogues answered, the
 * windows and components looked up, the FORS2 OB they put in.
 */
public final class SelectedOBTestSupport {

    /**
     * Only static helpers; the private constructor keeps the class from being instantiated.
     */
    private SelectedOBTestSupport() {
    }

    /** What the program told the user in message dialogues (each answered with its first option). */
    public static final List<Object> shown = new CopyOnWriteArrayList<Object>();

    /** The last thread started to answer the message dialogues (stopped with the program). */
    private static Thread answering;

    /**
     * A dialogue is answered at the poll after the one that first saw it showing: the program shows
     * it from its own thread, and hidden before that thread waits on it, it would never return.
     */
    public static Thread answerMessages() {
        // The answerer polls all windows every 200 ms until interrupted; in each showing JDialog
        // it takes the first JOptionPane found, and a pane whose value is still
        // UNINITIALIZED_VALUE is one still waiting for an answer.
        Thread answer = new Thread() {
            public void run() {
                // Identity set: a pane enters it on the first poll that sees it waiting, and add
                // returns false only on a later poll, which is when the pane gets answered and its
                // message recorded.
                Set<JOptionPane> seen = Collections.newSetFromMap(new IdentityHashMap<JOptionPane, Boolean>());
                while (!isInterrupted()) {
                    for (Window window : Window.getWindows()) {
                        if (window instanceof JDialog && window.isShowing()) {
                            final JOptionPane pane = (JOptionPane) findType((JDialog) window, JOptionPane.class);
                            if (pane != null && pane.getValue() == JOptionPane.UNINITIALIZED_VALUE
                                    && !seen.add(pane)) {
                                shown.add(pane.getMessage());
                                EventQueue.invokeLater(new Runnable() {
                                    public void run() {
                                        // setValue runs on the event thread and answers with the
                                        // pane's first option, or with OK_OPTION when the pane has
                                        // no custom options.
                                        pane.setValue(pane.getOptions() != null ? pane.getOptions()[0]
                                                : Integer.valueOf(JOptionPane.OK_OPTION));
                                    }
                                });
                            }
                        }
                    }
                    // Sleep clears the interrupt flag when it throws, so the catch has to return;
                    // the isInterrupted check covers an interrupt that arrives between sleeps.
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        // A daemon thread does not keep the JVM alive; only the latest thread is kept in
        // answering, so stop interrupts just that one.
        answer.setDaemon(true);
        answer.start();
        answering = answer;
        return answer;
    }

    /**
     * Depth-first in component order, a child checked before its own children; the first instance
     * of type is returned, or null when none matches, so callers cast the result to type
     * themselves.
     */
    public static Component findType(Container container, Class<?> type) {
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                return child;
            }
            if (child instanceof Container) {
                Component found = findType((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Builds an OB with no id and sets both directions of each link: target, constraints and
     * description point back to the OB, each template to the description and each parameter to its
     * template. schedRep becomes the OB's run id, and the comment fields are empty strings rather
     * than null.
     */
    public static ObsBlock newOB(int schedRep) {
        ObsBlock ob = new ObsBlock();
        ob.setItemName("NGC 3603 imaging");
        ob.setSchedRepId(schedRep);
        ob.setStatus(OBStatus.Status.DEFINED);
        ob.setType(ObsBlock.Type.OBS_BLOK);
        ob.setObsComments("");
        ob.setUserComments("");
        ob.setCalibrationReq("");
        TargetPackage target = new TargetPackage();
        target.setItemName("NGC 3603");
        target.setRa(607635000);
        target.setDec(-220536000);
        target.setObsBlock(ob);
        ob.setTargetPackage(target);
        ConstraintSet constraints = new ConstraintSet();
        constraints.setObsBlock(ob);
        ob.setConstraintSet(constraints);
        ObsDescription description = new ObsDescription();
        description.setObsBlock(ob);
        description.setInstrument("FORS2");
        description.setIpversion(110.0f);
        description.setItemName("NGC 3603");
        // the package's templates, each with its parameter
        String[][] templates = {{"FORS2_img_acq", "TEL.ROT.OFFANGLE", "0"}, {"FORS2_img_obs_crsplit", "DET.WIN1.UIT1", "30"}};
        // Each row is template name, parameter name, parameter value; FORS2_img_obs_crsplit, for
        // one, gets DET.WIN1.UIT1 set to 30.
        for (String[] each : templates) {
            Template template = new Template();
            template.setItemName(each[0]);
            template.setObsDescription(description);
            TemplateParameter parameter = new TemplateParameter();
            parameter.setItemName(each[1]);
            parameter.setValue(each[2]);
            parameter.setTemplate(template);
            template.getParameters().add(parameter);
            description.getTemplateSignatures().add(template);
        }
        ob.setObsDescription(description);
        return ob;
    }

    /**
     * True if the node or any node below it is an OB node whose summary OB has this id; an OB node
     * is not searched further. obId must not be null, as equals is called on it.
     */
    public static boolean shows(JXTreeNodeSchedNode node, Integer obId) {
        if (node instanceof JXTreeNodeObsBlock) {
            return obId.equals(((JXTreeNodeObsBlock) node).getSummaryObsBlock().getObId());
        }
        if (!node.isLeaf()) {
            for (JXTreeNodeSchedNode child : node.getChildrenList()) {
                if (shows(child, obId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Queues an empty task and waits for it, so on return every event queued before it has run; it
     * must be called off the event thread, where invokeAndWait throws.
     */
    public static void flushEvents() throws Exception {
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }

    /**
     * Polls the count up to 200 times, 100 ms apart (about 20 s), stopping once it reaches count;
     * the last query is asserted, so a count still short fails the test. For count 2 with rows
     * appearing after 0.35 s, the loop ends after four sleeps.
     */
    public static void waitFor(JdbcTemplate db, String sql, int count) throws Exception {
        for (int i = 0; i < 200 && db.queryForInt(sql) < count; i++) {
            Thread.sleep(100);
        }
        assertTrue(db.queryForInt(sql) >= count);
    }

    /**
     * Checks every 100 ms, up to 300 times (about 30 s), for a showing window with this component
     * name, then throws IllegalStateException.
     */
    public static Window waitForWindow(String name) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            for (Window window : Window.getWindows()) {
                if (name.equals(window.getName()) && window.isShowing()) {
                    return window;
                }
            }
            Thread.sleep(100);
        }
        throw new IllegalStateException("no window " + name);
    }

    /**
     * The same depth-first search as findType, matched by component name; calling equals on name
     * lets children with no name simply not match.
     */
    public static Component find(Container container, String name) {
        for (Component child : container.getComponents()) {
            if (name.equals(child.getName())) {
                return child;
            }
            if (child instanceof Container) {
                Component found = find((Container) child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Binding to port 0 lets the system pick a free port; the socket is closed in finally, so only
     * its number is returned.
     */
    public static int freePort() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        try {
            return socket.getLocalPort();
        } finally {
            socket.close();
        }
    }

    /**
     * P2PP 3's context with the launcher's placeholder configurer, its local store in memory under that
     * name (not under the working folder), or with no name the settings' store; with the guide-camera
     * channel on the RMI and HTTP ports given.
     */
    public static ClassPathXmlApplicationContext p2ppContext(String store, int... guideCamPorts) {
        // The context is built without refreshing (false), so the configurer can be added before
        // bean definitions load; the guide-camera XML is added only when ports are given.
        String ctx = "org/renvivel/ohs/p2pp/ctx/";
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(guideCamPorts.length == 0
                ? new String[] {ctx + "richclient-application-context.xml"}
                : new String[] {ctx + "richclient-application-context.xml", ctx + "guidecam-context.xml"}, false);
        DecryptingPlaceholderConfigurer configurer = new DecryptingPlaceholderConfigurer();
        configurer.setLocation(new ClassPathResource("p2pp-context.properties"));
        Properties local = new Properties();
        // An H2 in-memory URL: DB_CLOSE_DELAY=-1 keeps the database for the life of the JVM after
        // its last connection closes, and LOCK_TIMEOUT waits up to 10000 ms for a lock. With a
        // null store no local.db.url is set here.
        if (store != null) {
            local.setProperty("local.db.url", "jdbc:h2:mem:" + store + ";DB_CLOSE_DELAY=-1;LOCK_TIMEOUT=10000");
        }
        // Ports are read as RMI then HTTP, so when any are given there must be at least two; a
        // single one throws ArrayIndexOutOfBoundsException.
        if (guideCamPorts.length > 0) {
            local.setProperty("guidecam.rmi.port", String.valueOf(guideCamPorts[0]));
            local.setProperty("guidecam.http.port", String.valueOf(guideCamPorts[1]));
        }
        configurer.setProperties(local);
        // Local override lets the properties set here win over the same keys in
        // p2pp-context.properties.
        configurer.setLocalOverride(true);
        context.addBeanFactoryPostProcessor(configurer);
        // refresh loads the bean definitions and runs the configurer over them before any bean is
        // created.
        context.refresh();
        return context;
    }

    /** The user signs in as demo through the login dialog (the thread, not started yet). */
    public static Thread signIn() {
        return signIn("demo");
    }

    /** The same with the password given. */
    public static Thread signIn(final String password) {
        // The thread waits up to 30 s for the window named loginDialog, then fills both fields and
        // clicks OK in one event-thread task, so the click sees both fields set. The user name is
        // always demo; any failure, a missing field included, is rethrown as IllegalStateException
        // in this thread, not in the one that started it.
        return new Thread() {
            public void run() {
                try {
                    final Window login = waitForWindow("loginDialog");
                    EventQueue.invokeAndWait(new Runnable() {
                        public void run() {
                            ((JTextField) find(login, "username")).setText("demo");
                            ((JTextField) find(login, "password")).setText(password);
                            ((JButton) find(login, "okCommand")).doClick();
                        }
                    });
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    /** The program started, the user signed in as demo; the thread returned answers the messages. */
    public static Thread startAndSignIn() throws Exception {
        // The sign-in thread starts before the program so it is already polling when the login
        // dialog shows, and join returns once the OK click has run or the wait failed. The
        // answerer also starts first, so dialogues shown during start are answered too.
        Thread signIn = signIn();
        signIn.start();
        Thread messages = answerMessages();
        Application.instance().start();
        signIn.join();
        return messages;
    }

    /** The local store, once the runs came from the repository. */
    public static JdbcTemplate waitForRuns(ApplicationContext context) throws Exception {
        // The bean localDataSource must be a DataSource; the wait fails the test unless
        // obrep2.sched_node holds at least two rows with node_type 'F' within about 20 s.
        JdbcTemplate db = new JdbcTemplate((DataSource) context.getBean("localDataSource"));
        waitFor(db, "SELECT COUNT(*) FROM obrep2.sched_node WHERE node_type = 'F'", 2);
        return db;
    }

    /** The path of the node's row below the parent's in the runs tree, or null. */
    public static TreePath path(TreePath parent, Integer nodeId) {
        // Depth-first from parent: a node matches when its edge's node id equals nodeId, and a
        // node with no edge is only searched below. Each call extends the path by one child, so
        // the result runs from the first given node down to the match.
        JXTreeNodeSchedNode node = (JXTreeNodeSchedNode) parent.getLastPathComponent();
        if (node.getSchedEdge() != null && nodeId.equals(node.getSchedEdge().getSchedNode().getNodeId())) {
            return parent;
        }
        for (JXTreeNodeSchedNode child : node.getChildrenList()) {
            TreePath found = path(parent.pathByAddingChild(child), nodeId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The OB, once the runs view shows it, selected there. */
    public static void selectOB(final SchedJXTreeTableContext runsView, final Integer obId) throws Exception {
        // Polls up to 100 times, 100 ms apart (about 10 s), and goes on even if the OB never
        // appears, in which case the assertion below fails.
        for (int i = 0; i < 100 && !shows(runsView.getRootNode(), obId); i++) {
            Thread.sleep(100);
        }
        // Lets the events already queued run before the row is expanded.
        flushEvents();
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                runsView.expandRow(obId);
            }
        });
        // The runs view's selected OB node must carry this id after expandRow, or the test fails.
        assertEquals(obId, runsView.getSelectedObsBlockNode().getObId());
    }

    /** Selects the run (no id) or its OBs of the ids given, in both tables of the runs view. */
    public static void selectInRun(final ApplicationContext context, final int schedRep, final Integer... obs)
            throws Exception {
        // In both tables the selection is cleared first, then only top-level runs whose run id is
        // schedRep are looked at. With no ids the run's row is selected; with ids, each direct
        // child OB node of the run having one of them is added, and the run itself stays
        // unselected. An id matching no OB adds nothing.
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                RunViewPanel panel = (RunViewPanel) context.getBean("runViewPanel");
                for (SchedJXTreeTable table : new SchedJXTreeTable[] {panel.getTreeTableSched(), panel.getTreeTableOBSummary()}) {
                    JXTreeNodeSchedNode root = (JXTreeNodeSchedNode) table.getTreeTableModel().getRoot();
                    table.getTreeSelectionModel().clearSelection();
                    for (JXTreeNodeSchedNode run : root.getChildrenList()) {
                        if (run.getSchedEdge().getSchedNode().getSchedRepId() != schedRep) {
                            continue;
                        }
                        if (obs.length == 0) {
                            table.getTreeSelectionModel().setSelectionPath(new TreePath(new Object[] {root, run}));
                        }
                        for (JXTreeNodeSchedNode ob : run.getChildrenList()) {
                            for (Integer id : obs) {
                                if (ob instanceof JXTreeNodeObsBlock
                                        && id.equals(((JXTreeNodeObsBlock) ob).getSummaryObsBlock().getObId())) {
                                    table.getTreeSelectionModel().addSelectionPath(new TreePath(new Object[] {root, run, ob}));
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /** Runs the command on the event thread, as its menu item does. */
    public static void execute(final ApplicationContext context, final String command) throws Exception {
        // The bean named command must be an ActionCommand; invokeAndWait returns only after
        // execute has, so a command that opens a modal dialog blocks here until it closes.
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                ((ActionCommand) context.getBean(command)).execute();
            }
        });
    }

    /** The same, not waiting for it (its dialogs are modal: the test goes on meanwhile). */
    public static void executeLater(final ApplicationContext context, final String command) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                ((ActionCommand) context.getBean(command)).execute();
            }
        });
    }

    /**
     * The user picks the files in the file chooser: in their folder first (the program's chooser is
     * shared and opens in the folder of its last use).
     */
    public static Runnable picking(final JFileChooser chooser, final File... files) {
        // files must not be empty: the chooser opens the first file's folder, and in single
        // selection only that file is picked; approveSelection then ends the chooser as its
        // approve button would.
        return new Runnable() {
            public void run() {
                chooser.setCurrentDirectory(files[0].getParentFile());
                if (chooser.isMultiSelectionEnabled()) {
                    chooser.setSelectedFiles(files);
                } else {
                    chooser.setSelectedFile(files[0]);
                }
                chooser.approveSelection();
            }
        };
    }

    /** The user picks the files in the file chooser that the command shows. */
    public static void choose(File... files) throws Exception {
        // Polls every 100 ms, up to 300 times, for a showing JDialog holding a JFileChooser; the
        // picking runs on the event thread and this returns after it, or throws
        // IllegalStateException after about 30 s.
        for (int i = 0; i < 300; i++) {
            for (Window window : Window.getWindows()) {
                JFileChooser chooser = window instanceof JDialog && window.isShowing()
                        ? (JFileChooser) findType((JDialog) window, JFileChooser.class) : null;
                if (chooser != null) {
                    EventQueue.invokeAndWait(picking(chooser, files));
                    return;
                }
            }
            Thread.sleep(100);
        }
        throw new IllegalStateException("no file chooser");
    }

    /**
     * Disposes every window the JVM knows of, shown or not, on the event thread.
     */
    public static void closeWindows() throws Exception {
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                for (Window open : Window.getWindows()) {
                    open.dispose();
                }
            }
        });
    }

    /** The context closed: the program is not running any more (nor its instrument packages). */
    public static void stop(ConfigurableApplicationContext context) throws Exception {
        // Each step is guarded, so stop also works with a null context or before any answerer was
        // started.
        if (answering != null) {
            answering.interrupt();
        }
        if (context != null) {
            context.close();
        }
        InstrumentList.resetInstrumentList();
        // The static field instance is not accessible from here, hence setAccessible before
        // setting it to null.
        Field application = Application.class.getDeclaredField("instance");
        application.setAccessible(true);
        application.set(null, null);
    }
}
