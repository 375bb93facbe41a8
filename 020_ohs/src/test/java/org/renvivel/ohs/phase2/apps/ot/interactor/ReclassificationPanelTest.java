/*
 * Checks a reclassification end to end against live databases. OB 302001 is first set to status
 * 'M' and given a row in the online execution sequence. ReclassificationPanel's modal report
 * dialog is then filled with grade A and confirmed. The OB must then read back as COMPLETED with
 * grade "A", its sequence row must be gone, and no warning may have been raised. setUp installs
 * the application configs, the Phase 2 table database and a QueueManager controller built from
 * Spring beans; tearDown restores the table database and both configs.
 */
package org.renvivel.ohs.phase2.apps.ot.interactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.renvivel.ohs.core.utilities.OBStatus.Status;
import org.renvivel.ohs.dal.phase1.service.ObservingRunService;
import org.renvivel.ohs.dal.phase2.service.Phase2ServiceImpl;
import org.renvivel.ohs.dal.utils.configuration.Configuration;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.user.Account;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.dbase.phase2.Phase2SelectStmt;
import org.renvivel.ohs.phase2.apps.ot.AccountInfoOT;
import org.renvivel.ohs.phase2.apps.ot.MyPersistCfg;
import org.renvivel.ohs.phase2.apps.ot.OBEventManager;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;
import org.renvivel.ohs.phase2.apps.ot.gui.OTConfiguration;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The reclassification of a must-repeat OB through the OT's phase-2 service (OB 302001 of the
 * stand-in's p2pp): grade A makes it completed and takes it out of the online execution sequence
 * (obrep2), with no warning.
 */
public class ReclassificationPanelTest {

    /**
     * Replaces the user warning with a field the test can check, so no warning window needs to
     * appear.
     */
    static class Gui extends ReclassificationPanel {
        String warning;

        @Override
        public void warnUser(String msg) {
            warning = msg;
        }
    }

    /**
     * Built once per class; it supplies the phase2Service and observingRunService beans.
     */
    private static ClassPathXmlApplicationContext context;
    private AppConfig savedAppConfig;
    private Config savedConfig;
    private String savedDb;
    private String savedOwner;
    /**
     * The same service is used by the controller and by the test to read the OB before and after
     * the change.
     */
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
        // Both configs are saved before they are replaced, so tearDown can put them back.
        savedAppConfig = AppConfig.getAppConfig();
        savedConfig = Config.getCfg();
        AppConfig cfg = new AppConfig();
        AppConfig.setAppConfig(cfg);
        cfg.setStandardOHSKeys("config");
        // The database setup is read from a classpath resource turned into a File, so that
        // resource must exist on the test classpath.
        cfg.setupDbDirectConfig("", new File(getClass().getResource("/phase2/ot/config/ot-db.cf").toURI()));
        Config.setCfg(new MyPersistCfg());
        Config.getCfg().setUserName(2);
        OTAppConfig.setAppConfig(new OTAppConfig());
        OTAppConfig.getAppConfig().setStandardOTConfigurationKeys();
        Configuration.init(new OTConfiguration());
        Account account = new Account();
        // Account id 2 matches the user name 2 given to the persistence config just above.
        account.setId(2);
        OTAppConfig.getAppConfig().setAccount(new AccountInfoOT(account));
        // the OT's start-up (OTSpringRC) names the phase-2 database
        savedDb = Phase2SelectStmt.scheduleItemsTable.getDatabase();
        savedOwner = Phase2SelectStmt.scheduleItemsTable.getOwner();
        // The Phase 2 tables are pointed at obrep2 with an empty owner.
        Phase2SelectStmt.definePhase2TableDb("obrep2", "");
        service = (Phase2ServiceImpl) context.getBean("phase2Service");
        OBEventManager manager = new OBEventManager();
        // The controller needs both services before QueueManager hands it to the panel.
        manager.setPhase2Service(service);
        manager.setObservingRunService((ObservingRunService) context.getBean("observingRunService"));
        QueueManager.setObController(manager);
    }

    @After
    public void tearDown() {
        Phase2SelectStmt.definePhase2TableDb(savedDb, savedOwner);
        AppConfig.setAppConfig(savedAppConfig);
        Config.setCfg(savedConfig);
    }

    /**
     * Connects with the database name as user and password as well. A statement beginning with
     * SELECT returns the first column of its first row; any other statement returns its update
     * count.
     */
    private static int sql(String db, String statement) throws Exception {
        Connection con = DriverManager.getConnection("jdbc:sybase:Tds:localhost:4100/" + db, db, db);
        try {
            if (statement.startsWith("SELECT")) {
                ResultSet rs = con.createStatement().executeQuery(statement);
                rs.next();
                return rs.getInt(1);
            }
            return con.createStatement().executeUpdate(statement);
        } finally {
            con.close();
        }
    }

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
     * Polls up to 200 times, 50 ms apart (about 10 s), for a showing dialog whose component name
     * is "reportDialog".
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
    public void aMustRepeatObGradedAIsCompletedAndLeavesTheExecutionSequence() throws Exception {
        // The OB is put into status 'M' directly in the database so the panel starts from a known
        // state.
        sql("p2pp", "UPDATE obs_blk SET status = 'M' WHERE ob_id = 302001");
        // The sequence row added here is the one the reclassification must remove.
        sql("obrep2", "INSERT INTO online_execution_sequence (ob_id, hostname, sequence) VALUES (302001, 'wt', 0)");
        final Gui gui = new Gui();
        gui.setOb(service.findObsBlockLight(302001));
        // askForData blocks while its modal dialog is open, so it runs on its own thread.
        Thread user = new Thread() {
            public void run() {
                gui.askForData();
            }
        };
        user.start();
        final JDialog dialog = reportDialog();
        // the run of the OB's schedule report, read through the OT's mapping
        assertEquals("67.A-0011(A)", ((JLabel) named(dialog.getContentPane(), "lblRunIdValue")).getText());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((JComboBox) named(dialog.getContentPane(), "comboPossibleGrades"))
                        .setSelectedItem("(A) Fully within constraints");
                ((JTextArea) named(dialog.getContentPane(), "txtAreaPublicComment")).setText("Seeing was within");
                ((JTextField) named(dialog.getContentPane(), "txtUserName")).setText("jsmith");
                ((AbstractButton) named(dialog.getContentPane(), "btnOK")).doClick();
            }
        });
        // Waits up to 10 s for askForData to return once OK has been clicked.
        user.join(10000);

        assertNull(gui.warning);
        // Read again from the database, so the assertions check what was stored and not the object
        // held by the panel.
        ObsBlock ob = service.findObsBlockLight(302001);
        assertEquals(Status.COMPLETED, ob.getStatus());
        assertEquals("A", ob.getObsGrade());
        // A count of 0 shows that the reclassification removed the row inserted above.
        assertEquals(0, sql("obrep2", "SELECT count(*) FROM online_execution_sequence WHERE ob_id = 302001"));
    }
}
