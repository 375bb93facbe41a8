/*
 * Runs the New action on a folder grid view over a local cache and checks the blocks it creates.
 * setUp replaces both AppConfig singletons and gives each block-related class an Id and Name
 * column configuration. It also unpacks the instrument package zip into an instruments subfolder
 * and builds the cache, the folder and the view, creating the view on the event thread. Each test
 * sets the folder's run before triggering the action, because the new OB takes its run and
 * instrument from there. tearDown restores every replaced global and deletes the temporary
 * directory.
 */
package org.renvivel.ohs.p2pp.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.io.InputStream;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.renvivel.ohs.core.utilities.ObjConfig;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.ZipUtils;
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.p2pp.FolderFactory;
import org.renvivel.ohs.p2pp.FolderGridView;
import org.renvivel.ohs.p2pp.MyPersistCfg;
import org.renvivel.ohs.p2pp.Persistence;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.LocalDirMgr;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;

/**
 * The older P2PP's New in a local folder of a run: an OB is created with its description,
 * target and constraint set, each initialised from the folder's run (the description gets the
 * run's instrument), and shows in the folder; a run whose instrument package is not installed
 * gets none.
 */
public class CreateBOActionTest {

    private File dir;
    private AppConfig savedAppConfig;
    /**
     * The apps-level AppConfig is a separate singleton from the persistence one, so it is saved
     * and restored on its own.
     */
    private org.renvivel.ohs.apps.AppConfig savedAppsConfig;
    private Config savedConfig;
    private Persistence savedPersistence;
    private ObjectManager savedManager;
    private Folder folder;
    private FolderGridView view;

    @Before
    public void setUp() throws Exception {
        dir = java.nio.file.Files.createTempDirectory("p2pp").toFile();
        savedAppConfig = AppConfig.getAppConfig();
        savedAppsConfig = org.renvivel.ohs.apps.AppConfig.getAppConfig();
        savedConfig = Config.getCfg();
        savedPersistence = Persistence.getInstance();
        savedManager = ObjectManager.getObjectManager();
        AppConfig.setAppConfig(new AppConfig());
        org.renvivel.ohs.apps.AppConfig.setAppConfig(new org.renvivel.ohs.apps.AppConfig());
        // Column configurations for every class the action creates or lists. Each uses Id and Name
        // for both column arrays and an empty third array.
        for (Class c : new Class[] { ObservationBlock.class, CalibrationBlock.class, Target.class,
                ConstraintSet.class, ObservationDescription.class }) {
            String[] columns = { "Id", "Name" };
            AppConfig.getAppConfig().putObjCfg(new ObjConfig(c, columns, columns, new String[0]));
        }
        Config.setCfg(new MyPersistCfg());
        ObjectFactory.setFactory(new ObjectFactory());
        // The instruments and the cache live in separate subfolders of dir, so deleting dir
        // removes both.
        File ips = new File(dir, "instruments");
        InputStream ip = getClass().getResourceAsStream("/ip/FORS1-80.0.zip");
        try {
            ZipUtils.extract(ip, ips.getAbsolutePath(), null, true);
        } finally {
            ip.close();
        }
        InstrumentList.resetInstrumentList();
        // Only the package unpacked here gets installed, which is why a FORS2 run finds no
        // package.
        InstrumentList.setupInstrumentList(false, null, ips.getAbsolutePath());

        Persistence p2pp = new Persistence();
        Persistence.setInstance(p2pp);
        LocalDirMgr cache = new LocalDirMgr(new File(dir, "cache").getAbsolutePath(), 101);
        p2pp.setStorageManager(Media.LOCAL, cache);
        // Connects persistence to the folders FolderFactory hands out. The first test relies on
        // the created target and constraint set appearing among the folder's summaries.
        p2pp.addObjectListener(FolderFactory.getObjectListener());
        folder = FolderFactory.getFolder(Media.LOCAL, cache.getRoot());
        // The view is a Swing component, so it is built on the event thread and setUp waits until
        // it exists.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() { view = new FolderGridView(Media.LOCAL, folder); }
        });
    }

    @After
    public void tearDown() throws Exception {
        AppConfig.setAppConfig(savedAppConfig);
        org.renvivel.ohs.apps.AppConfig.setAppConfig(savedAppsConfig);
        Config.setCfg(savedConfig);
        InstrumentList.resetInstrumentList();
        Persistence.setInstance(savedPersistence);
        ObjectManager.setObjectManager(savedManager);
        FileUtils.deleteDirectory(dir);
    }

    /**
     * The run name ends in the instrument code, the code selects the package, and version 80.0
     * matches the FORS1-80.0 zip unpacked in setUp.
     */
    private static ObservingRun run(String instrument) {
        ObservingRun run = new ObservingRun();
        run.setName("067.C-0008/SM/" + instrument);
        run.setInstCode(instrument);
        run.setIPVersion(80.0f);
        return run;
    }

    @Test
    public void newCreatesAnOBOfTheFolderRun() throws Exception {
        ObservingRun run = run("FORS1");
        folder.setObsRun(run);
        // The action is called directly on the test thread with a null event, since the package
        // exists and no dialog is expected.
        new CreateBOAction(Media.LOCAL, view).actionPerformedImpl(null);

        Long[] obs = view.getAll(ObservationBlock.class);
        assertEquals(1, obs.length);
        ObservationBlock ob = (ObservationBlock) Persistence.getInstance().getBusObj(Media.LOCAL, obs[0], ObservationBlock.class);
        assertEquals(run, ob.getObsRun());
        assertEquals("FORS1", ob.getOd().getInstrument());
        // The target and the constraint set are created along with the OB, and the folder finds a
        // summary for each by its id.
        assertTrue(folder.findSummary(ob.getTarget().getId()) != null);
        assertTrue(folder.findSummary(ob.getConstraintSet().getId()) != null);
    }

    @Test
    public void aRunWithoutItsInstrumentPackageGetsNone() throws Exception {
        folder.setObsRun(run("FORS2"));
        // The action is posted to the event thread because it shows a modal dialog, which would
        // block the test thread if called directly.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() { new CreateBOAction(Media.LOCAL, view).actionPerformedImpl(null); }
        });
        String title = null;
        // Polls up to 200 times at 50 ms for a showing dialog. It records the dialog's title and
        // disposes it on the event thread, which lets the action finish.
        for (int i = 0; i < 200 && title == null; i++) {
            for (final Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    title = ((JDialog) w).getTitle();
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() { w.dispose(); }
                    });
                }
            }
            Thread.sleep(50);
        }
        assertEquals("Cannot create Observation Description", title);
        // No OB is added after the refusal.
        assertEquals(0, view.getAll(ObservationBlock.class).length);
    }
}
