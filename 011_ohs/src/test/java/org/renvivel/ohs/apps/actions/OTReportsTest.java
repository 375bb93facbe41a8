/*
 * Exercises the Reports menu built by MenuGroups against observation block 300103, plus block
 * 300101 in one test, loaded from the repository that ot-db.cf configures. setUp swaps in fresh
 * global configuration, unpacks the FORS1 instrument package into a temp folder, and logs into
 * phase 1 storage. It then registers both storage managers and converts the table id into the
 * unique id that View hands out. Each test either takes an action from the built menu and drives
 * its incremental report step by step, or feeds a loaded block to OBTreeView. tearDown restores
 * the saved globals and deletes the folder.
 */
package org.renvivel.ohs.apps.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.io.File;
import java.io.InputStream;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTree;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase2.OTDbaseMgr;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.ZipUtils;
import org.renvivel.ohs.ot.MyPersistCfg;
import org.renvivel.ohs.ot.Persistence;
import org.renvivel.ohs.ot.gui.MenuGroups;
import org.renvivel.ohs.ot.gui.OBTreeView;
import org.renvivel.ohs.ot.gui.OT;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.utilities.ConnectionPool;

/**
 * The OT's Reports menu (ot.gui.MenuGroups, as its queue views build it on their browser) on an
 * OB of a queue, read from the OT's repository (the Sybase stand-in's obrep) with the instrument
 * package of its instrument in the instruments folder.
 */
public class OTReportsTest {

    private File dir;
    private AppConfig savedAppConfig;
    private Config savedConfig;
    private ObjectManager savedManager;
    /**
     * Holds unique ids converted from table ids. A test may replace the array, and View reads this
     * field on every call, so the view follows the replacement.
     */
    private Long[] ids;
    private ObjectContainer view;

    /** A queue's browser view with OB 300103 picked. */
    private class View extends JPanel implements ObjectContainer {
        public Long[] getAll() { return ids; }
        public Long getSelected() { return ids[0]; }
        public Long[] getAllSelected() { return ids; }
        public Media getMedia() { return Media.DBASE; }
        public void selectAllObjects() { }
        public Container getTopLevelAncestor() { return null; }
    }

    @Before
    public void setUp() throws Exception {
        dir = java.nio.file.Files.createTempDirectory("ot").toFile();
        // The global AppConfig, Config and ObjectManager are saved before being replaced, so
        // tearDown can put them back for later tests.
        savedAppConfig = AppConfig.getAppConfig();
        savedConfig = Config.getCfg();
        savedManager = ObjectManager.getObjectManager();
        AppConfig cfg = new AppConfig();
        AppConfig.setAppConfig(cfg);
        cfg.setStandardOHSKeys("config");
        cfg.setupDbDirectConfig("", new File(getClass().getResource("/ot/config/ot-db.cf").toURI()));
        Config.setCfg(new MyPersistCfg());
        ObjectFactory.setFactory(new ObjectFactory());
        // The package is unpacked first, and the instrument list is reset before it is pointed at
        // the folder, so no list left over from another test is reused.
        InputStream ip = getClass().getResourceAsStream("/ip/FORS1-80.0.zip");
        try {
            ZipUtils.extract(ip, dir.getAbsolutePath(), null, true);
        } finally {
            ip.close();
        }
        InstrumentList.resetInstrumentList();
        InstrumentList.setupInstrumentList(false, null, dir.getAbsolutePath());
        // User id 1 is set both on Config and on the phase 1 storage manager, and the login must
        // succeed before Persistence starts.
        StorageManager phase1 = OT.createStorageManager(Media.PHASE1_DB);
        Config.getCfg().setUserName(1);
        phase1.setUserId(1);
        assertTrue(phase1.loginUser("smithpw"));
        Persistence.startup();
        Persistence.getInstance().setStorageManager(Media.PHASE1_DB, new OpcDbaseMgr());
        Persistence.getInstance().setStorageManager(Media.PHASE2_DB, new OTDbaseMgr());
        // Converts table id 300103 into the unique id for ObservationBlock, which the actions and
        // ObjectManager work on.
        ids = new Long[] {Config.getCfg().tableToUniqueId(300103, ObservationBlock.class)};
        view = new View();
    }

    @After
    public void tearDown() throws Exception {
        AppConfig.setAppConfig(savedAppConfig);
        Config.setCfg(savedConfig);
        ObjectManager.setObjectManager(savedManager);
        InstrumentList.resetInstrumentList();
        FileUtils.deleteDirectory(dir);
    }

    /**
     * Assumes Reports is the bar's first menu, which holds for a fresh frame whose only menu comes
     * from createReportsMenu, and that every entry under it is a sub-menu. Throws an
     * AssertionError naming the path it looked for when no item matches.
     */
    private JMenuItem item(MenuGroups frame, String menu, String item) {
        JMenu reports = frame.getJMenuBar().getMenu(0);
        for (int i = 0; i < reports.getItemCount(); i++) {
            JMenu sub = (JMenu) reports.getItem(i);
            if (sub.getText().equals(menu)) {
                for (int j = 0; j < sub.getItemCount(); j++) {
                    if (sub.getItem(j).getText().equals(item)) return sub.getItem(j);
                }
            }
        }
        throw new AssertionError(menu + " > " + item);
    }

    @Test
    public void obsBlocksBreakdownReportsThePickedOBOfTheQueue() throws Exception {
        MenuGroups frame = new MenuGroups("OT");
        frame.createReportsMenu(view);
        OBReportAction action = (OBReportAction) item(frame, "ObsBlocks Breakdown", "Selected").getAction();
        // The incremental report is created on the test's ids, and step 0 writes the first block's
        // text into buf.
        OBReportAction.IncrementalReport report = action.new IncrementalReport(ids);
        report.performStep(0);
        String text = report.buf.toString();
        assertTrue(text, text.startsWith("NGC 1232 imaging (OB Id=300103) 067.C-0008/SM/FORS1\n"
            + "User Com. : V and R band\n"));
        assertTrue(text, text.contains("Target    : NGC 1232, RA: 11385300, Dec: -74085000, Eq: 2000"));
        assertTrue(text, text.contains("ConSet: NGC 1232 dark"));
        frame.dispose();
    }

    @Test
    public void displayShowsTheRepositoryIdOfThePickedOB() throws Exception {
        OBTreeView tree = new OBTreeView();
        tree.updateView((org.renvivel.ohs.dfs.CalibrationBlock) ObjectManager.getObjectManager()
            .getBusObj(Media.DBASE, ids[0].longValue(), ObservationBlock.class));
        JTree shown = (JTree) tree.getViewport().getView();
        // Row 0 is the root, the run then the name; row 1 is "Details ..."; row 2 is its first
        // child, because updateView expands every row.
        assertEquals("067.C-0008/SM/FORS1-NGC 1232 imaging", shown.getPathForRow(0).getLastPathComponent().toString());
        assertEquals("Repository ID: 300103", shown.getPathForRow(2).getLastPathComponent().toString());
    }

    @Test
    public void anOBNeverStoredInTheDatabaseIsReportedWithoutAnId() throws Exception {
        // The block is built by the factory and never saved, so it has no repository id and the
        // report leaves out the "OB Id=" part.
        ObservationBlock ob = (ObservationBlock) ObjectFactory.getFactory().createRecursive(ObservationBlock.class);
        ob.setName("NGC 253 MOS");
        ObservingRun run = new ObservingRun();
        run.setName("070.A-0001/SM/FORS1");
        ob.setObsRun(run);
        ob.getOd().setInstrument("FORS1", 80.0f);
        String text = ob.toReportString();
        assertTrue(text, text.startsWith("NGC 253 MOS 070.A-0001/SM/FORS1\n"));
        assertFalse(text, text.contains("OB Id="));
    }

    @Test
    public void theExecutionTimeReportListsAnOBThatFailsVerificationApart() throws Exception {
        MenuGroups frame = new MenuGroups("OT");
        frame.createReportsMenu(view);
        ExpTimeReportAction action = (ExpTimeReportAction) item(frame, "Execution Time", "Selected").getAction();
        ExpTimeReportAction.IncrementalReport report = action.new IncrementalReport(ids);
        // The step runs between startOfAction and endOfAction, because the checks below cover both
        // the per-block row and the summary text.
        report.startOfAction();
        // no templates: the OB does not verify, so it has no row and no time in the totals
        report.performStep(0);
        report.endOfAction();
        String text = report.buf.toString();
        assertTrue(text, text.contains("1 Failed Verification"));
        assertTrue(text, text.contains(" 067.C-0008     300103  NGC 1232 imaging\n"));
        assertTrue(text, text.contains("Unable to report on any of the selected ob's"));
        assertFalse(text, text.contains("Totals"));
        frame.dispose();
    }

    @Test
    public void theMissingTemplatesReportNamesTheOBWhoseTemplateNoInstalledPackageHolds() throws Exception {
        MenuGroups frame = new MenuGroups("OT");
        frame.createReportsMenu(view);
        MissingTemplatesReport action = (MissingTemplatesReport) item(frame, "Missing Templates", "All").getAction();
        // 300101's MXU template is of FORS2, whose package is not installed; 300103 has no template
        ids = new Long[] {Config.getCfg().tableToUniqueId(300101, ObservationBlock.class), ids[0]};
        Config cfg = Config.getCfg();
        // The statement is opened directly on a pooled connection for the observation block table,
        // so the report can be driven without starting the action.
        java.sql.Statement stmt = ConnectionPool.getPool().acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()),
            cfg.getDbUserName(), cfg.getDbPassword()).createStatement();
        MissingTemplatesReport.IncrementalMissingTemplates report = action.new IncrementalMissingTemplates(stmt, ids);
        report.startOfAction();
        report.performStep(0);
        report.performStep(1);
        report.endOfAction();
        // The report writes into the static reportLog_ frame. Its text sits in the view of the
        // scroll pane that is the content pane's first component. The frame is disposed so it does
        // not outlive the test.
        JTextArea area = (JTextArea) ((javax.swing.JScrollPane) MissingTemplatesReport.reportLog_.getContentPane()
            .getComponent(0)).getViewport().getView();
        String text = area.getText();
        MissingTemplatesReport.reportLog_.dispose();
        assertTrue(text, text.contains("reference unknown templates:\n    300101 NGC 253 MOS"));
        assertTrue(text, text.contains(" FORS2_mxu_obs\n"));
        assertTrue(text, text.contains("Verified OBs:   2\nValid:          1\nMissing:        1\n"));
        frame.dispose();
    }

    @Test
    public void theMissingTemplatesReportKeepsItsConnectionUntilItsStepsAreDone() throws Exception {
        final javax.swing.JFrame top = new javax.swing.JFrame();
        view = new View() { public Container getTopLevelAncestor() { return top; } };
        MenuGroups frame = new MenuGroups("OT");
        frame.createReportsMenu(view);
        final MissingTemplatesReport action = (MissingTemplatesReport) item(frame, "Missing Templates", "All").getAction();
        final Config cfg = Config.getCfg();
        final ConnectionPool pool = ConnectionPool.getPool();
        // the report's connection: the first free one of the pool
        java.sql.Connection first = pool.acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()), cfg.getDbUserName(), cfg.getDbPassword());
        pool.releaseConnection(first);
        final java.sql.Connection[] other = new java.sql.Connection[1];
        // Starting the action and making the second request run in one event-thread task, so the
        // second request is made while the report should still hold its connection.
        javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                action.actionPerformedImpl(null);
                // another user asks the pool while the report's steps are still to run
                try {
                    other[0] = pool.acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()), cfg.getDbUserName(), cfg.getDbPassword());
                } catch (java.sql.SQLException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        pool.releaseConnection(other[0]);
        // Waits at most 100 times 100 ms, about ten seconds, for the report frame to appear before
        // the windows are disposed.
        for (int i = 0; i < 100 && !MissingTemplatesReport.reportLog_.isVisible(); i++) Thread.sleep(100);
        MissingTemplatesReport.reportLog_.dispose();
        frame.dispose();
        top.dispose();
        // While the report still holds its connection, the pool must give the second request a
        // different one.
        org.junit.Assert.assertNotSame("the pool handed out the connection the report still runs on", first, other[0]);
    }
}
