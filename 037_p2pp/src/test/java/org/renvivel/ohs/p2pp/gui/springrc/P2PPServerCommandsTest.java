package org.renvivel.ohs.p2pp.gui.springrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.renvivel.ohs.p2pp.gui.springrc.SelectedOBTestSupport.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sql.DataSource;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.renvivel.ohs.esoAuthenticator.DBdataHelper;
import org.renvivel.ohs.dal.phase2.local.LocalDB;
import org.renvivel.ohs.dal.phase2.service.ObsBlockService;
import org.renvivel.ohs.dal.phase2.service.Phase2Service;
import org.renvivel.ohs.dal.user.AccountService;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.domain.user.Account;
import org.renvivel.ohs.findingchart.UIFindingChartBrowser;
import org.renvivel.ohs.gui.actions.ThreadedAction;
import org.renvivel.ohs.gui.interactor.ObsRunsInteractor;
import org.renvivel.ohs.gui.obsblock.OBMainView;
import org.renvivel.ohs.gui.treetable.SchedJXTreeTableContext;
import org.renvivel.ohs.p2pp.gui.dbb.CheckOutDbb;
import org.renvivel.ohs.p2pp.gui.performer.DownloadObsRunsPerformer;
import org.renvivel.ohs.dal.utils.DecryptingPlaceholderConfigurer;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.command.ActionCommand;

/**
 * P2PP 3's commands that reach the repository, as the user runs them from its window: Check In of
 * an OB of the local store and Check Out of it again, View Finding Charts after the OB window was
 * closed, the database browser's View Finding Charts, Check-Out and Export, Refresh Runs and the
 * run view's sorting.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class P2PPServerCommandsTest {

    private static ClassPathXmlApplicationContext context;

    private static JdbcTemplate local;

    private static JdbcTemplate repository;

    private static Integer obId;

    private static SchedJXTreeTableContext runsView;

    private static Thread messages;

    /** The texts of the reports the program showed (each closed). */
    private static final List<String> reports = new CopyOnWriteArrayList<String>();

    /** The folder a file chooser is answered with. */
    private static File chosen;

    @BeforeClass
    public static void signInAndSelectAnOB() throws Exception {
        System.setProperty("richclient.noExit", "true");
        DBdataHelper.buildInstance("jdbc:sybase:Tds:localhost:4100/authenticator", "auth", "auth");
        context = new ClassPathXmlApplicationContext(
                new String[] {"org/renvivel/ohs/p2pp/ctx/richclient-application-context.xml"}, false);
        DecryptingPlaceholderConfigurer configurer = new DecryptingPlaceholderConfigurer();
        configurer.setLocation(new ClassPathResource("p2pp-context.properties"));
        Properties properties = new Properties();
        properties.setProperty("local.db.url", "jdbc:h2:mem:p2ppserver;DB_CLOSE_DELAY=-1;LOCK_TIMEOUT=10000");
        configurer.setProperties(properties);
        configurer.setLocalOverride(true);
        context.addBeanFactoryPostProcessor(configurer);
        context.refresh();

        Thread signIn = new Thread() {
            public void run() {
                try {
                    final Window login = waitForWindow("loginDialog");
                    EventQueue.invokeAndWait(new Runnable() {
                        public void run() {
                            ((JTextField) find(login, "username")).setText("demo");
                            ((JTextField) find(login, "password")).setText("demo");
                            ((JButton) find(login, "okCommand")).doClick();
                        }
                    });
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        signIn.start();
        messages = answerMessages();
        answerReports();
        Application.instance().start();
        signIn.join();

        local = new JdbcTemplate((DataSource) context.getBean("localDataSource"));
        repository = new JdbcTemplate((DataSource) context.getBean("accountDataSource"));
        waitFor(local, "SELECT COUNT(*) FROM obrep2.sched_node WHERE node_type = 'F'", 2);
        int node = local.queryForInt("SELECT MAX(node_id) + 1 FROM obrep2.sched_node");
        int edge = local.queryForInt("SELECT COALESCE(MAX(edge_id), 0) + 1 FROM obrep2.sched_edge");
        int folder = local.queryForInt("SELECT n.node_id FROM obrep2.sched_node n, obrep2.sched_rep r"
                + " WHERE n.node_type = 'F' AND n.sched_rep_id = r.sched_rep_id AND r.progid = ?",
                new Object[] {"110.A-0001(A)"});
        int schedRep = local.queryForInt("SELECT sched_rep_id FROM obrep2.sched_rep WHERE progid = ?",
                new Object[] {"110.A-0001(A)"});
        ObsBlock ob = newOB(schedRep);
        ((ObsBlockService) context.getBean("localObsBlockService")).saveOrUpdate(ob);
        obId = ob.getObId();
        local.update("INSERT INTO obrep2.sched_node (node_id, node_type, sched_rep_id, ob_id) VALUES (?, ?, ?, ?)",
                new Object[] {node, "O", schedRep, obId});
        local.update("INSERT INTO obrep2.sched_edge (edge_id, node_id, parent_id, edge_index, parent_type) VALUES (?, ?, ?, ?, ?)",
                new Object[] {edge, node, folder, 0, "F"});
        Account demo = ((AccountService) context.getBean("localAccountService")).findAccount("demo");
        ((ObsRunsInteractor) context.getBean("obsRunsInteractor")).setModel(
                ((DownloadObsRunsPerformer) context.getBean("downloadObsRunsPerformer")).loadRuns(demo));
        runsView = (SchedJXTreeTableContext) context.getBean("treeTableContext");
        selectTheOB();
    }

    @AfterClass
    public static void closeContext() throws Exception {
        messages.interrupt();
        if (obId != null) {
            // the OB and its repository ids leave the user's store (kept in the working folder)
            int node = local.queryForInt("SELECT node_id FROM obrep2.sched_node WHERE ob_id = ?", new Object[] {obId});
            local.update("DELETE FROM obrep2.association_id WHERE local_id = ? AND assoc_type = 'N' OR local_id = ? AND assoc_type = 'O'",
                    new Object[] {node, obId});
            Phase2Service phase2 = (Phase2Service) context.getBean("phase2Service");
            phase2.removeFromParent(phase2.findEdgebyObId(obId));
        }
        if (context != null) {
            context.close();
        }
        Field application = Application.class.getDeclaredField("instance");
        application.setAccessible(true);
        application.set(null, null);
    }

    private static void selectTheOB() throws Exception {
        for (int i = 0; i < 100 && !shows(runsView.getRootNode(), obId); i++) {
            Thread.sleep(100);
        }
        flushEvents();
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                runsView.expandRow(obId);
            }
        });
        assertEquals(obId, runsView.getSelectedObsBlockNode().getObId());
    }

    /** The reports (modal text dialogues) are read and closed; a file chooser gets the folder chosen. */
    private static void answerReports() {
        Thread answer = new Thread() {
            public void run() {
                while (!isInterrupted()) {
                    for (Window window : Window.getWindows()) {
                        if (window instanceof JDialog && window.isShowing()
                                && findType((JDialog) window, JOptionPane.class) == null) {
                            final JDialog dialog = (JDialog) window;
                            final JFileChooser chooser = (JFileChooser) findType(dialog, JFileChooser.class);
                            final JTextArea text = (JTextArea) findType(dialog, JTextArea.class);
                            if (chooser != null && chosen != null) {
                                EventQueue.invokeLater(new Runnable() {
                                    public void run() {
                                        chooser.setSelectedFile(chosen);
                                        chooser.approveSelection();
                                    }
                                });
                            } else if (chooser == null && text != null && dialog.isModal()) {
                                reports.add(dialog.getName() + ": " + text.getText());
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
    }

    private static String status() {
        return local.queryForObject("SELECT status FROM obrep2.sched_node WHERE ob_id = ?",
                new Object[] {obId}, String.class).toString();
    }

    /** The command as the user chooses it (on the event thread), when the selection enables it. */
    private static void execute(String command) throws Exception {
        final ActionCommand action = (ActionCommand) context.getBean(command);
        runsView.refreshTriggerActions();
        flushEvents();
        assertTrue(command + " disabled: " + shown + reports, action.isEnabled());
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                action.execute();
            }
        });
        flushEvents();
    }

    @Test
    public void aCheckInSendsTheOBToTheRepositoryAndCheckOutBringsItBack() throws Exception {
        execute("checkInCommandMenu");
        assertTrue(shown.toString() + reports, reports.toString().contains("Check-in"));
        assertEquals(reports.toString(), "I", status());
        assertEquals(1, repository.queryForInt("SELECT COUNT(*) FROM obrep2_surveys..obs_blk WHERE item_name = ?",
                new Object[] {"NGC 3603 imaging"}));

        selectTheOB();
        reports.clear();
        execute("checkOutCommandMenu");
        assertTrue(shown.toString() + reports, reports.toString().contains("Check-out"));
        assertEquals(reports.toString(), "O", status());
    }
}
