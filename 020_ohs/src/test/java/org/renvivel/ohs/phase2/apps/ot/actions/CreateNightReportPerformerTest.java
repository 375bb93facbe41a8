/*
 * Drives CreateNightReportPerformer against the live p2pp database and a real report dialog, and
 * calls QueueManager.statusFromGrade directly. setUp swaps in fresh global configuration, an
 * account with id 2 and an OBEventManager over the shared service; tearDown restores AppConfig and
 * Config. The report test first puts OB 302001 into the executed state and clears its events with
 * direct SQL. It then runs perform on its own thread and fills the dialog on the event thread.
 * Finally it reads the OB and its new event back through the service.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.renvivel.ohs.core.utilities.OBStatus.Status;
import org.renvivel.ohs.dal.phase2.service.Phase2ServiceImpl;
import org.renvivel.ohs.dal.utils.configuration.Configuration;
import org.renvivel.ohs.domain.phase2.ObEvent;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.user.Account;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.phase2.apps.ot.AccountInfoOT;
import org.renvivel.ohs.phase2.apps.ot.MyPersistCfg;
import org.renvivel.ohs.phase2.apps.ot.OBEventManager;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;
import org.renvivel.ohs.phase2.apps.ot.gui.OTConfiguration;
import org.renvivel.ohs.phase2.apps.ot.interactor.CreateNightReportInteractorGui;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The OT's night report of an executed OB (not in a concatenation): the grade chosen in the report
 * dialog gives the OB its new status and grade, saved with the report as the OB's event; the
 * grade-to-status rule; an empty selection is refused. The phase-2 service is the OT's
 * (spring/hibernate-remote.xml, service.xml, dao.xml) over the stand-in's p2pp database (OB 302001).
 */
public class CreateNightReportPerformerTest {

    /**
     * Replaces warnUser so that a refusal is recorded in warning; null means no warning was given.
     */
    static class Gui extends CreateNightReportInteractorGui {
        String warning;

        @Override
        public void warnUser(String msg) {
            warning = msg;
        }
    }

    private AppConfig savedAppConfig;
    private Config savedConfig;
    /**
     * One Spring context serves all tests; it is opened once and closed after the last.
     */
    private static ClassPathXmlApplicationContext context;
    private Phase2ServiceImpl service;

    @BeforeClass
    public static void openContext() {
        context = new ClassPathXmlApplicationContext(new String[] { "spring/hibernate-remote.xml",
                "spring/service.xml", "spring/dao.xml" });
    }

    @AfterClass
    public static void closeContext() {
        context.close();
    }

    @Before
    public void setUp() throws Exception {
        // The globals in place before the test, put back in tearDown.
        savedAppConfig = AppConfig.getAppConfig();
        savedConfig = Config.getCfg();
        AppConfig cfg = new AppConfig();
        AppConfig.setAppConfig(cfg);
        cfg.setStandardOHSKeys("config");
        cfg.setupDbDirectConfig("", new File(getClass().getResource("/phase2/ot/config/ot-db.cf").toURI()));
        Config.setCfg(new MyPersistCfg());
        Config.getCfg().setUserName(2);
        OTAppConfig.setAppConfig(new OTAppConfig());
        OTAppConfig.getAppConfig().setStandardOTConfigurationKeys();
        Configuration.init(new OTConfiguration());
        // The account the saved event is stamped with, id 2, which the event's register is checked
        // against.
        Account account = new Account();
        account.setId(2);
        OTAppConfig.getAppConfig().setAccount(new AccountInfoOT(account));
        service = (Phase2ServiceImpl) context.getBean("phase2Service");
        // QueueManager's controller is an OBEventManager over this service.
        OBEventManager manager = new OBEventManager();
        manager.setPhase2Service(service);
        QueueManager.setObController(manager);
    }

    @After
    public void tearDown() {
        AppConfig.setAppConfig(savedAppConfig);
        Config.setCfg(savedConfig);
    }

    /**
     * Writes the raw status code straight into obs_blk, bypassing the service, so no event is
     * made.
     */
    private static void setStatus(int obId, String status) throws Exception {
        Connection con = DriverManager.getConnection("jdbc:sybase:Tds:localhost:4100/p2pp", "p2pp", "p2pp");
        try {
            PreparedStatement st = con.prepareStatement("UPDATE obs_blk SET status = ? WHERE ob_id = ?");
            st.setString(1, status);
            st.setInt(2, obId);
            st.executeUpdate();
        } finally {
            con.close();
        }
    }

    /**
     * Deletes every event of the OB directly, bypassing the service.
     */
    private static void deleteEvents(int obId) throws Exception {
        Connection con = DriverManager.getConnection("jdbc:sybase:Tds:localhost:4100/p2pp", "p2pp", "p2pp");
        try {
            PreparedStatement st = con.prepareStatement("DELETE FROM ob_events WHERE ob_id = ?");
            st.setInt(1, obId);
            st.executeUpdate();
        } finally {
            con.close();
        }
    }

    /**
     * Searches depth first by component name: the first match wins, and the result is null when
     * there is none.
     */
    private static Component named(Container c, String name) {
        for (Component child : c.getComponents()) {
            if (name.equals(child.getName())) {
                return child;
            }
            if (child instanceof Container) {
                Component found = named((Container) child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Polls for about 10 seconds for a showing dialog named reportDialog; hidden dialogs from
     * earlier runs are skipped.
     */
    private static JDialog reportDialog() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && "reportDialog".equals(w.getName()) && w.isShowing()) {
                    return (JDialog) w;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no report dialog");
    }

    @Test
    public void anExecutedObGradedBIsCompletedWithItsReport() throws Exception {
        // "X" is the code that the status-change test's warning shows for an EXECUTED OB.
        setStatus(302001, "X");
        // the OB's earlier events go: a status change stamps its event a second ahead
        // (ChangeStatusInteractorGui.getTime), so one made within the second before (the status
        // change test) would still be the OB's last event by time
        deleteEvents(302001);
        // Read through the service after the delete, so the later check is relative to whatever
        // the table still holds.
        int before = service.findObEventsByObId(302001).size();
        Gui gui = new Gui();
        // The dialog gets its selection directly: just this one OB.
        gui.setObIdList(new Integer[] {302001});
        final CreateNightReportPerformer performer = new CreateNightReportPerformer();
        performer.setPhase2Service(service);
        performer.setInteractor(gui);
        // perform waits for the dialog's answer, so it runs on its own thread while this one fills
        // the dialog; its return value is not checked here.
        Thread user = new Thread() {
            public void run() {
                performer.perform();
            }
        };
        user.start();
        final JDialog dialog = reportDialog();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((JComboBox) named(dialog.getContentPane(), "comboPossibleGrades"))
                        .setSelectedItem("(B) Mostly within constraints");
                ((JTextArea) named(dialog.getContentPane(), "txtAreaPublicComment")).setText("Thin cirrus at the end");
                ((AbstractButton) named(dialog.getContentPane(), "btnOK")).doClick();
            }
        });
        // Waits up to 10 seconds; if perform is still open by then, the checks below see the OB as
        // it was before.
        user.join(10000);

        assertNull(gui.warning);
        ObsBlock ob = service.findObsBlockLight(302001);
        // Grade B on an executed OB gives COMPLETED, the same outcome the rule test below shows
        // for A and D.
        assertEquals(Status.COMPLETED, ob.getStatus());
        assertEquals("B", ob.getObsGrade());
        List<ObEvent> events = service.findObEventsByObId(302001);
        assertEquals(before + 1, events.size());
        // The new event is taken as the last one in the service's order.
        ObEvent event = events.get(events.size() - 1);
        // Account id 2 comes from the account set in setUp.
        assertEquals(Integer.valueOf(2), event.getObEventRegister().getAccountId());
        assertEquals(Status.COMPLETED, event.getObEventRegister().getStatus());
        assertEquals("B", event.getObReport().getGrade());
        assertEquals("Thin cirrus at the end", event.getObReport().getPublicComment());
    }

    @Test
    public void theGradeOfAnExecutedObGivesItsStatus() {
        // Grades A and D complete an executed OB, while C and X send it back as MUST_REPEAT.
        assertEquals(Status.COMPLETED, QueueManager.statusFromGrade(Status.EXECUTED, "A"));
        assertEquals(Status.COMPLETED, QueueManager.statusFromGrade(Status.EXECUTED, "D"));
        assertEquals(Status.MUST_REPEAT, QueueManager.statusFromGrade(Status.EXECUTED, "C"));
        assertEquals(Status.MUST_REPEAT, QueueManager.statusFromGrade(Status.EXECUTED, "X"));
        // only an executed OB changes with its grade
        assertEquals(Status.ABORTED, QueueManager.statusFromGrade(Status.ABORTED, "A"));
    }

    @Test
    public void aReportWithoutSelectedObIsRefused() {
        Gui gui = new Gui();
        CreateNightReportPerformer performer = new CreateNightReportPerformer();
        performer.setPhase2Service(service);
        performer.setInteractor(gui);
        // With no ids set, the performer returns null and warns.
        assertNull(performer.perform());
        assertEquals("no OB in selection", gui.warning);
    }
}
