/*
 * Runs the verify action's incremental steps by hand on two kinds of object. The first is an OB
 * with an instrument but no templates, which must be logged as FAILED with its reason and counted
 * as an error. The second is an observing run, which must be logged as OK and counted as verified.
 * Each test registers its object in the local cache, makes it available with putBusObj, and passes
 * its id through a container that returns only that id. The log is read from the action's msgLog
 * after endOfAction.
 */
package org.renvivel.ohs.phase2.actions;

import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.io.File;
import java.io.InputStream;

import javax.swing.JPanel;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.ZipUtils;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.LocalDirMgr;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectContainer;
import org.renvivel.ohs.phase2.apps.p2pp.MyPersistCfg;
import org.renvivel.ohs.phase2.apps.p2pp.Persistence;

/**
 * Reports > Verify (the OT's and P2PP's Stage2VerifyBOAction) on an OB with no templates: it fails
 * the basic check, and the log says why.
 */
public class Stage2VerifyBOActionTest {

    /**
     * A fresh directory per test. The first test extracts the package into it; the second uses it
     * only as the cache root.
     */
    private File dir;
    private AppConfig savedAppConfig;
    private Config savedConfig;
    private Persistence savedPersistence;
    private org.renvivel.ohs.persistence.ObjectManager savedManager;

    @Before
    public void setUp() throws Exception {
        dir = java.nio.file.Files.createTempDirectory("p2pp").toFile();
        savedAppConfig = AppConfig.getAppConfig();
        savedConfig = Config.getCfg();
        AppConfig.setAppConfig(new AppConfig());
        Config.setCfg(new MyPersistCfg());
        ObjectFactory.setFactory(new ObjectFactory());
        // Captured after the config singletons are replaced; tearDown puts these back together
        // with the saved configs.
        savedPersistence = Persistence.getInstance();
        savedManager = org.renvivel.ohs.persistence.ObjectManager.getObjectManager();
    }

    @After
    public void tearDown() throws Exception {
        AppConfig.setAppConfig(savedAppConfig);
        Config.setCfg(savedConfig);
        InstrumentList.resetInstrumentList();
        Persistence.setInstance(savedPersistence);
        org.renvivel.ohs.persistence.ObjectManager.setObjectManager(savedManager);
        FileUtils.deleteDirectory(dir);
    }

    @Test
    public void anOBWithNoTemplatesFailsVerification() throws Exception {
        InputStream ip = getClass().getResourceAsStream("/ip/FORS1-80.0.zip");
        try {
            ZipUtils.extract(ip, dir.getAbsolutePath(), null, true);
        } finally {
            ip.close();
        }
        InstrumentList.resetInstrumentList();
        InstrumentList.setupInstrumentList(false, null, dir.getAbsolutePath());
        Persistence p2pp = new Persistence();
        Persistence.setInstance(p2pp);
        LocalDirMgr cache = new LocalDirMgr(dir.getAbsolutePath(), 101);
        p2pp.setStorageManager(Media.LOCAL, cache);
        ObservationBlock ob = (ObservationBlock) ObjectFactory.getFactory().createRecursive(ObservationBlock.class);
        ob.setName("NGC 253 MOS");
        ObservingRun run = new ObservingRun();
        run.setName("067.A-0001/SM/FORS1");
        ob.setObsRun(run);
        // The instrument is set but no template signature is added, which is the condition the
        // failure message names.
        ob.getOd().setInstrument("FORS1", 80.0f);
        p2pp.recursiveRegister(Media.LOCAL, cache.getRoot(), ob);
        // Without putBusObj the action could not find the object by id.
        p2pp.putBusObj(ob);

        final Long[] ids = { ob.getId() };
        ObjectContainer folder = new ObjectContainer() {
            public Long[] getAllSelected() { return ids; }
            public Long getSelected() { return ids[0]; }
            public Container getTopLevelAncestor() { return null; }
            public Long[] getAll() { return ids; }
            public Media getMedia() { return Media.LOCAL; }
            public void selectAllObjects() { }
        };
        Stage2VerifyBOAction action = new Stage2VerifyBOAction(folder, new JPanel(), false, "Selected");
        // IncrementalVerify is an inner class of the action and is created through it.
        Stage2VerifyBOAction.IncrementalVerify verify = action.new IncrementalVerify(ids);
        // The three calls in this order produce the log header, the per-object line and the
        // summary counts that the assertions check.
        verify.startOfAction();
        verify.performStep(0);
        verify.endOfAction();
        String text = action.msgLog.toString();
        assertTrue(text, text.startsWith("VERIFICATION MESSAGE LOG "));
        assertTrue(text, text.contains("NGC 253 MOS : FAILED"));
        assertTrue(text, text.contains("There are no Template Signatures in the Observation Description."));
        // The count of 1 matches the single id passed in. The leading space belongs to the summary
        // line's wording.
        assertTrue(text, text.contains(" 1 OB(s) have verification errors."));
    }

    @Test
    public void anObjectThatIsNoCalibrationBlockPassesAndIsCounted() throws Exception {
        Persistence p2pp = new Persistence();
        Persistence.setInstance(p2pp);
        LocalDirMgr cache = new LocalDirMgr(dir.getAbsolutePath(), 101);
        p2pp.setStorageManager(Media.LOCAL, cache);
        // The run has no templates or description of its own, yet verify must log it as OK.
        ObservingRun run = (ObservingRun) ObjectFactory.getFactory().createRecursive(ObservingRun.class);
        run.setName("067.A-0001/SM/FORS1");
        p2pp.recursiveRegister(Media.LOCAL, cache.getRoot(), run);
        p2pp.putBusObj(run);

        // The run's registered id is the only id the action is given.
        final Long[] ids = { run.getId() };
        ObjectContainer folder = new ObjectContainer() {
            public Long[] getAllSelected() { return ids; }
            public Long getSelected() { return ids[0]; }
            public Container getTopLevelAncestor() { return null; }
            public Long[] getAll() { return ids; }
            public Media getMedia() { return Media.LOCAL; }
            public void selectAllObjects() { }
        };
        Stage2VerifyBOAction action = new Stage2VerifyBOAction(folder, new JPanel(), false, "Selected");
        Stage2VerifyBOAction.IncrementalVerify verify = action.new IncrementalVerify(ids);
        verify.startOfAction();
        verify.performStep(0);
        verify.endOfAction();
        String text = action.msgLog.toString();
        assertTrue(text, text.contains("067.A-0001/SM/FORS1 : OK"));
        // The run is counted in the summary as a successfully verified OB.
        assertTrue(text, text.contains(" 1 OB(s) verified succesfully."));
    }
}
