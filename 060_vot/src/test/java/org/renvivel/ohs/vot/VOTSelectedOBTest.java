package org.renvivel.ohs.vot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.renvivel.ohs.p2pp.gui.springrc.SelectedOBTestSupport.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.sql.DataSource;
import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.renvivel.ohs.instruments.InstrumentList;
import org.junit.BeforeClass;
import org.junit.Test;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.dal.phase1.service.ObservingRunService;
import org.renvivel.ohs.dal.phase2.service.ObsBlockService;
import org.renvivel.ohs.dal.phase2.verification.ObsBlockVerifier;
import org.renvivel.ohs.dal.phase2.verification.VerificationReport;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.esoAuthenticator.DBdataHelper;
import org.renvivel.ohs.gui.RunViewPanel;
import org.renvivel.ohs.dal.user.AccountService;
import org.renvivel.ohs.domain.user.Account;
import org.renvivel.ohs.gui.interactor.ObsRunsInteractor;
import org.renvivel.ohs.p2pp.gui.performer.DownloadObsRunsPerformer;
import org.renvivel.ohs.gui.treetable.SchedJXTreeTableContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.richclient.application.Application;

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

    private static ClassPathXmlApplicationContext context;

    private static Integer obId;

    private static ObsBlockService obs;

    private static JdbcTemplate db;

    private static int edge;

    private static Thread messages;

    @BeforeClass
    public static void signInAndSelectAnOB() throws Exception {
        System.setProperty("richclient.noExit", "true");
        DBdataHelper.buildInstance("jdbc:sybase:Tds:localhost:4100/authenticator", "auth", "auth");
        System.setProperty("local.db.url", "jdbc:h2:mem:votselected;DB_CLOSE_DELAY=-1;LOCK_TIMEOUT=10000");
        context = new ClassPathXmlApplicationContext("org/renvivel/ohs/vot/ctx/richclient-application-context.xml");

        // the user signs in through the login dialog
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
        Application.instance().start();
        signIn.join();

        // the runs came from the repository; an OB of run 110.A-0001(A) is put in the local store
        db = new JdbcTemplate((DataSource) context.getBean("localDataSource"));
        waitFor(db, "SELECT COUNT(*) FROM obrep2.sched_node WHERE node_type = 'F'", 2);
        // (the user's local store is kept in the working folder: new ids after those there)
        int node = db.queryForInt("SELECT MAX(node_id) + 1 FROM obrep2.sched_node");
        edge = db.queryForInt("SELECT COALESCE(MAX(edge_id), 0) + 1 FROM obrep2.sched_edge");
        int folder = db.queryForInt("SELECT n.node_id FROM obrep2.sched_node n, obrep2.sched_rep r"
                + " WHERE n.node_type = 'F' AND n.sched_rep_id = r.sched_rep_id AND r.progid = ?",
                new Object[] {"110.A-0001(A)"});
        int schedRep = db.queryForInt("SELECT sched_rep_id FROM obrep2.sched_rep WHERE progid = ?",
                new Object[] {"110.A-0001(A)"});
        obs = (ObsBlockService) context.getBean("localObsBlockService");
        ObsBlock ob = newOB(schedRep);
        obs.saveOrUpdate(ob);
        db.update("INSERT INTO obrep2.sched_node (node_id, node_type, sched_rep_id, ob_id) VALUES (?, ?, ?, ?)",
                new Object[] {node, "O", schedRep, ob.getObId()});
        db.update("INSERT INTO obrep2.sched_edge (edge_id, node_id, parent_id, edge_index, parent_type) VALUES (?, ?, ?, ?, ?)",
                new Object[] {edge, node, folder, 0, "F"});
        // the runs view shows it (the runs loaded again, as after a refresh) and the user selects it
        // (once the first load is shown)
        RunViewPanel runsPanel = (RunViewPanel) context.getBean("runViewPanel");
        for (int i = 0; i < 100 && (runsPanel.getTreeTableSched() == null
                || runsPanel.getTreeTableSched().getTreeTableModel() == null); i++) {
            Thread.sleep(100);
        }
        Account demo = ((AccountService) context.getBean("localAccountService")).findAccount("demo");
        ((ObsRunsInteractor) context.getBean("obsRunsInteractor")).setModel(
                ((DownloadObsRunsPerformer) context.getBean("downloadObsRunsPerformer")).loadRuns(demo));
        final SchedJXTreeTableContext runsView = (SchedJXTreeTableContext) context.getBean("treeTableContext");
        obId = ob.getObId();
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

    @Test
    public void theScheduleServersStatusEventSetsTheStatusOfTheOBShown() throws Exception {
        ((EventCommandListener) context.getBean("obStatusListener")).obStatusInfoUpdated(
                String.valueOf(obId), "2026-12-12T03:00:00", "STARTED", "");
        assertEquals(OBStatus.Status.STARTED, obs.findById(obId).getStatus());
        // and the runs view (loaded a second time) shows the OB with it
        flushEvents();
        SchedJXTreeTableContext runsView = (SchedJXTreeTableContext) context.getBean("treeTableContext");
        assertEquals(OBStatus.Status.STARTED,
                OBStatus.Status.fromCode((String) runsView.getSelectedNode().getProperty("status")));
    }

    @Test
    public void theScheduleServersRequestGetsTheOBShownWhenItsInstrumentsScriptVerifiesIt() throws Exception {
        // BOB asks VOT (through the schedule server) for the next OB: the OB selected is verified
        // and its OBD is the reply
        String obd = askForTheNextOB();
        assertTrue(obd, obd.contains("OBS.NAME                  \"NGC-3603-imaging\""));
        // without its templates FORS2's verification script refuses it: the user is asked (and
        // answers No) and nothing is sent
        ObsBlock ob = obs.findById(obId);
        ob.getObsDescription().getTemplateSignatures().clear();
        obs.saveOrUpdate(ob);
        VerificationReport report = new VerificationReport();
        ((ObsBlockVerifier) context.getBean("obsBlockVerifier")).verify(obs.findById(obId), report,
                ((ObservingRunService) context.getBean("localObsRunService")).findSchedRepById(ob.getSchedRepId()));
        assertTrue(report.toString(), report.toString().contains("NGC 3603 imaging: no observation template"));
        assertEquals("", askForTheNextOB());
        assertTrue(shown.toString(), shown.toString().contains("However, it could not be verified."));
    }

    /** BOB's NextObsBlocks command to VOT's schedule server, sent through the CCS stand-in. */
    private static String askForTheNextOB() throws Exception {
        final String[] reply = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        new CcsCommand("wenv", "vot", "SCRIPT", "NextObsBlocks 1") {
            public void replyReceived(CcsReplyEvent r) {
                reply[0] = r.getBuffer();
                done.countDown();
            }
            public void errorReplyReceived(CcsErrorReplyEvent r) {
                reply[0] = "ERROR " + r.getBuffer();
                done.countDown();
            }
        };
        assertTrue("no reply", done.await(60, TimeUnit.SECONDS));
        return reply[0];
    }

    @AfterClass
    public static void closeContext() throws Exception {
        messages.interrupt();
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                for (Window open : Window.getWindows()) {
                    open.dispose();
                }
            }
        });
        obs.delete(obs.findObNodeByObId(obId));
        // (its edge too: a later run's OB node takes the same id and would be listed again under it)
        db.update("DELETE FROM obrep2.sched_edge WHERE edge_id = ?", new Object[] {edge});
        context.close();
        System.clearProperty("local.db.url");
        // the program is not running any more (nor its instrument packages)
        InstrumentList.resetInstrumentList();
        Field application = Application.class.getDeclaredField("instance");
        application.setAccessible(true);
        application.set(null, null);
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
