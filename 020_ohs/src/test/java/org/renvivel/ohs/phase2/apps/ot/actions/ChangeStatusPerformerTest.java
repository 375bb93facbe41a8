/*
 * Drives ChangeStatusPerformer end to end against live databases and a real Swing dialog. Class
 * setup opens a rich-client main window and the shared Spring context once. Each test swaps in
 * fresh global configuration, points the phase-2 tables at obrep2, resets both OBs to DEFINED with
 * direct SQL and registers a listener with QueueManager; tearDown restores the saved
 * configuration, the table target and the listener. The dialog test calls perform on its own
 * thread, finds the dialog by name and fills it on the event thread, then joins and checks
 * statuses, events, queue rows and what the listener heard.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Before;
import org.junit.Test;
import org.renvivel.ohs.core.utilities.OBStatus.Status;
import org.renvivel.ohs.dal.phase2.service.Phase2ServiceImpl;
import org.renvivel.ohs.dal.utils.configuration.Configuration;
import org.renvivel.ohs.domain.phase2.ObEvent;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.OBEvent;
import org.renvivel.ohs.persistence.OBListener;
import org.renvivel.ohs.persistence.dbase.phase2.Phase2SelectStmt;
import org.renvivel.ohs.phase2.apps.ot.MyPersistCfg;
import org.renvivel.ohs.phase2.apps.ot.OBEventManager;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;
import org.renvivel.ohs.phase2.apps.ot.gui.OTConfiguration;
import org.renvivel.ohs.phase2.apps.ot.interactor.ChangeStatusInteractorGui;
import org.renvivel.ohs.phase2.apps.ot.interactor.ObReportData;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.StaticApplicationContext;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.application.config.DefaultApplicationLifecycleAdvisor;

/**
 * The 020 OT's change of an OB's status: the OBs the user selected are read through the phase-2
 * service, the dialog offers the statuses the OBs' status may go to, the chosen one is saved with
 * an event (and its report) per OB, the OBs leave every queue (their schedule_items rows in obrep2),
 * and the listeners hear of it. The phase-2 service is the OT's (spring/hibernate-remote.xml,
 * service.xml, dao.xml) over the stand-in's p2pp database, whose OBs 302001 and 302002 stand in one
 * folder; the events are read back through the service (p2pp's ob_events).
 */
public class ChangeStatusPerformerTest {

    /** The dialog, its warnings kept instead of shown. */
    static class Gui extends ChangeStatusInteractorGui {
        /**
         * Holds only the last message given to warnUser. A fresh Gui for each perform keeps one
         * run's warning out of the next check.
         */
        String warning;

        @Override
        public void warnUser(String msg) {
            warning = msg;
        }
    }

    /**
     * The global AppConfig and Config in place before the test, put back in tearDown so that later
     * tests see them.
     */
    private AppConfig savedAppConfig;
    private Config savedConfig;
    /**
     * Database and owner of the schedule-items table before setUp redirects it.
     */
    private String savedDb;
    private String savedOwner;
    /**
     * Static, so one Spring context serves all tests; it is built by openContext and closed in
     * closeMainWindow.
     */
    private static ClassPathXmlApplicationContext context;
    private Phase2ServiceImpl service;
    /**
     * Filled by the listener on whichever thread fires the event, so both the writes and the reads
     * lock on the list itself.
     */
    private final List<OBEvent> heard = new ArrayList<OBEvent>();
    private final OBListener listener = new OBListener() {
        public void obPropertyChange(OBEvent event) {
            synchronized (heard) {
                heard.add(event);
            }
        }
    };

    /** The OT's main window, whose progress window the change reports in. */
    @BeforeClass
    public static void openMainWindow() throws Exception {
        // An empty, refreshed context is handed to the new Application, which the later calls
        // reach through Application.instance().
        StaticApplicationContext context = new StaticApplicationContext();
        context.refresh();
        new Application(new DefaultApplicationLifecycleAdvisor()).setApplicationContext(context);
        // Opening the window is Swing work, so it runs on the event thread, and invokeAndWait
        // makes sure the window exists before any test starts.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                Application.instance().openWindow();
            }
        });
    }

    @BeforeClass
    public static void openContext() {
        context = new ClassPathXmlApplicationContext(new String[] { "spring/hibernate-remote.xml",
                "spring/service.xml", "spring/dao.xml" });
    }

    @AfterClass
    public static void closeMainWindow() throws Exception {
        context.close();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                Application.instance().getActiveWindow().getControl().dispose();
            }
        });
        // Application keeps its instance in a private static field. Clearing that field by
        // reflection lets a later Application in the same JVM start without this one.
        Field instance = Application.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        savedAppConfig = AppConfig.getAppConfig();
        savedConfig = Config.getCfg();
        AppConfig cfg = new AppConfig();
        AppConfig.setAppConfig(cfg);
        // Reads the standard keys, then the database setup from the ot-db.cf test resource. A
        // missing resource gives a null URL and a NullPointerException here.
        cfg.setStandardOHSKeys("config");
        cfg.setupDbDirectConfig("", new File(getClass().getResource("/phase2/ot/config/ot-db.cf").toURI()));
        Config.setCfg(new MyPersistCfg());
        Config.getCfg().setUserName(2);
        // the OT's configuration, as OTSpringRC loads it (config.properties: site code P)
        OTAppConfig.setAppConfig(new OTAppConfig());
        OTAppConfig.getAppConfig().setStandardOTConfigurationKeys();
        Configuration.init(new OTConfiguration());
        // Saved so that tearDown can return the table definitions to their earlier database and
        // owner.
        savedDb = Phase2SelectStmt.scheduleItemsTable.getDatabase();
        savedOwner = Phase2SelectStmt.scheduleItemsTable.getOwner();
        // Phase-2 tables now resolve to database obrep2 with an empty owner, the same database
        // queueItems counts rows in.
        Phase2SelectStmt.definePhase2TableDb("obrep2", "");
        // The service bean from the shared context, cast to its implementation class.
        service = (Phase2ServiceImpl) context.getBean("phase2Service");
        // Each test starts with both OBs DEFINED, whatever the previous test left, such as the
        // refusal test's EXECUTED and ACCEPTED.
        setStatus(302001, Status.DEFINED);
        setStatus(302002, Status.DEFINED);
        // QueueManager's controller becomes a fresh OBEventManager over this service before the
        // listener is added. tearDown removes the listener again, so registrations do not pile up
        // across tests.
        OBEventManager manager = new OBEventManager();
        manager.setPhase2Service(service);
        QueueManager.setObController(manager);
        QueueManager.addOBListener(listener);
    }

    @After
    public void tearDown() {
        Phase2SelectStmt.definePhase2TableDb(savedDb, savedOwner);
        QueueManager.removeOBListener(listener);
        AppConfig.setAppConfig(savedAppConfig);
        Config.setCfg(savedConfig);
    }

    /**
     * Writes Status.toString() straight into obs_blk, bypassing the service, so no event is logged
     * and no listener hears of it.
     */
    private static void setStatus(int obId, Status status) throws Exception {
        Connection con = DriverManager.getConnection("jdbc:sybase:Tds:localhost:4100/p2pp", "p2pp", "p2pp");
        try {
            PreparedStatement st = con.prepareStatement("UPDATE obs_blk SET status = ? WHERE ob_id = ?");
            st.setString(1, status.toString());
            st.setInt(2, obId);
            st.executeUpdate();
        } finally {
            con.close();
        }
    }

    /**
     * Reads the raw status column. The result of rs.next() is not checked, so an unknown id ends
     * in an SQLException from getString.
     */
    private static String status(int obId) throws Exception {
        Connection con = DriverManager.getConnection("jdbc:sybase:Tds:localhost:4100/p2pp", "p2pp", "p2pp");
        try {
            ResultSet rs = con.createStatement().executeQuery("SELECT status FROM obs_blk WHERE ob_id = " + obId);
            rs.next();
            return rs.getString(1);
        } finally {
            con.close();
        }
    }

    /**
     * Links the performer and the dialog both ways and hands the dialog the selected ids; with no
     * ids given, the selection is an empty array.
     */
    private ChangeStatusPerformer performer(Gui gui, Integer... obIds) {
        ChangeStatusPerformer performer = new ChangeStatusPerformer(null, false);
        performer.setPhase2Service(service);
        performer.setInteractor(gui);
        gui.setPerformer(performer);
        gui.setObIds(obIds);
        return performer;
    }

    /**
     * Searches depth first by component name: the first match in component order wins, and the
     * result is null when there is none.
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

    private static JDialog openDialog() throws InterruptedException {
        // Polls for about 10 seconds (200 tries of 50 ms). isShowing skips dialogs from earlier
        // tests that Window.getWindows may still list.
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && "changeStatusDialog".equals(w.getName()) && w.isShowing()) {
                    return (JDialog) w;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no change-status dialog");
    }

    private static int queueItems(int obId) throws Exception {
        // Counts the OB's rows in obrep2's schedule_items directly, as user ot rather than through
        // the service.
        Connection con = DriverManager.getConnection("jdbc:sybase:Tds:localhost:4100/obrep2", "ot", "ot");
        try {
            ResultSet rs = con.createStatement().executeQuery("SELECT COUNT(*) FROM schedule_items WHERE ob_id = " + obId);
            rs.next();
            return rs.getInt(1);
        } finally {
            con.close();
        }
    }

    @Test
    public void definedObsAcceptedInTheDialogAreSavedAnnouncedAndStayInTheirQueue() throws Exception {
        // Precondition: 302001 starts with exactly one queue row.
        assertEquals(1, queueItems(302001));
        // Events are counted relative to this number, because earlier tests leave their own events
        // behind.
        int before = service.findObEventsByObId(302002).size();
        final Gui gui = new Gui();
        final ChangeStatusPerformer performer = performer(gui, 302001, 302002);
        final Object[] result = new Object[1];
        // perform blocks until the dialog is answered, so it runs on its own thread while this one
        // drives the dialog. The array carries its result out of the anonymous class.
        Thread user = new Thread() {
            public void run() {
                result[0] = performer.perform();
            }
        };
        user.start();
        final JDialog dialog = openDialog();
        final List<Object> offered = new ArrayList<Object>();
        // All component access happens on the event thread, and this thread waits until it is
        // done.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JComboBox status = (JComboBox) named(dialog.getContentPane(), "changeStatus");
                for (int i = 0; i < status.getItemCount(); i++) {
                    offered.add(status.getItemAt(i));
                }
                // The combo box holds Status values, so selecting by enum constant works.
                status.setSelectedItem(Status.ACCEPTED);
                ((JTextArea) named(dialog.getContentPane(), "publicComment")).setText("Checked, ready for the queue");
                ((JButton) named(dialog.getContentPane(), "okButton")).doClick();
            }
        });
        // If perform has not returned within 10 seconds, result[0] is still null and the report
        // checks fail with a NullPointerException.
        user.join(10000);
        // For DEFINED OBs the dialog offers exactly these five statuses, in this order.
        assertEquals(java.util.Arrays.asList((Object) Status.REJECTED, Status.REVISIONED, Status.ACCEPTED,
                Status.CANCELLED, Status.TERMINATED), offered);
        ObReportData report = (ObReportData) result[0];
        assertEquals(Status.ACCEPTED, report.getStatus());
        assertEquals("Checked, ready for the queue", report.getPublicComment());

        // The listener may hear of the change after perform returns, so this waits up to about 10
        // seconds for the first event.
        for (int i = 0; i < 200 && heard.isEmpty(); i++) {
            Thread.sleep(50);
        }
        // Both OBs now read back as "+", the code that the refusal test's warning shows for an
        // ACCEPTED OB.
        assertEquals("+", status(302001));
        assertEquals("+", status(302002));
        List<ObEvent> events = service.findObEventsByObId(302002);
        // Exactly one new event for 302002, taken as the last in the service's order.
        assertEquals(before + 1, events.size());
        ObEvent event = events.get(events.size() - 1);
        assertEquals(Status.ACCEPTED, event.getObEventRegister().getStatus());
        assertEquals(Character.valueOf('P'), event.getObEventPK().getSiteCode());
        assertEquals("Checked, ready for the queue", event.getObReport().getPublicComment());
        // the last of the OB's events of that status (as the status recovery reads the last start), and only those
        List<ObEvent> accepted = service.findObEventsByObIdAndStatus(302002, Status.ACCEPTED);
        assertEquals(event.getObEventPK(), accepted.get(accepted.size() - 1).getObEventPK());
        for (ObEvent e : accepted)
            assertEquals(Status.ACCEPTED, e.getObEventRegister().getStatus());
        // each event has its own key
        List<ObEvent> first = service.findObEventsByObId(302001);
        assertNotEquals(first.get(first.size() - 1).getObEventPK(), event.getObEventPK());
        // One event covers the whole selection: it carries both ids in selection order and the new
        // status code as its value.
        synchronized (heard) {
            assertEquals(1, heard.size());
            assertEquals("+", heard.get(0).getValue());
            assertArrayEquals(new long[] {302001, 302002}, heard.get(0).getOBsId());
        }
        // only REJECTED and REVISIONED take the OBs out of the queues; accepted OBs stay in theirs
        assertEquals(1, queueItems(302001));
        assertEquals(1, queueItems(302002));
    }

    @Test
    public void eachStatusOffersOnlyTheStatusesItMayGoTo() {
        // Arrays are compared element by element, so the order in which statuses are offered is
        // part of what is checked.
        ChangeStatusPerformer performer = new ChangeStatusPerformer(null, false);
        assertArrayEquals(new Status[] {Status.ACCEPTED, Status.CANCELLED, Status.TERMINATED},
                performer.getNewStatus(false, Status.REJECTED));
        assertArrayEquals(new Status[] {Status.ACCEPTED, Status.REJECTED, Status.CANCELLED, Status.TERMINATED},
                performer.getNewStatus(false, Status.REVISIONED));
        assertArrayEquals(new Status[] {Status.REJECTED, Status.REVISIONED, Status.CANCELLED, Status.TERMINATED},
                performer.getNewStatus(true, Status.ABORTED));
        assertArrayEquals(new Status[] {Status.REJECTED, Status.REVISIONED, Status.CANCELLED, Status.TERMINATED},
                performer.getNewStatus(false, Status.MUST_REPEAT));
        // an accepted OB is not offered acceptance again; executed ones are changed by their report
        assertEquals(-1, java.util.Arrays.asList(performer.getNewStatus(false, Status.ACCEPTED)).indexOf(Status.ACCEPTED));
        // EXECUTED gets an empty array, not null.
        assertEquals(0, performer.getNewStatus(false, Status.EXECUTED).length);
    }

    @Test
    public void obsOfMixedOrExecutedStatusAreRefusedWithNothingSaved() throws Exception {
        // The sum of both OBs' events, which must not change through the three refusals below.
        int before = service.findObEventsByObId(302001).size() + service.findObEventsByObId(302002).size();
        // 302001 stays DEFINED from setUp, so the selection mixes two statuses.
        setStatus(302002, Status.ACCEPTED);
        Gui gui = new Gui();
        // A refusal returns null and only warns; the warning names 302002 with its raw status.
        assertNull(performer(gui, 302001, 302002).perform());
        assertTrue(gui.warning, gui.warning.contains("all selected OB must have the same status"));
        assertTrue(gui.warning, gui.warning.contains("The OB 302002 has status +."));

        // An EXECUTED OB on its own is refused too, with this exact message.
        setStatus(302001, Status.EXECUTED);
        gui = new Gui();
        assertNull(performer(gui, 302001).perform());
        assertEquals("The OB 302001 has status X.\nStatus change is triggered by 'Create Report...' action.\n", gui.warning);

        // nothing selected
        gui = new Gui();
        // No ids are set on this dialog, so the selection is empty.
        ChangeStatusPerformer performer = new ChangeStatusPerformer(null, false);
        performer.setPhase2Service(service);
        performer.setInteractor(gui);
        assertNull(performer.perform());
        assertEquals("no OB in selection", gui.warning);
        // The refusals leave the directly written statuses and the event counts as they were.
        assertEquals("X", status(302001));
        assertEquals("+", status(302002));
        assertEquals(before, service.findObEventsByObId(302001).size() + service.findObEventsByObId(302002).size());
    }
}
