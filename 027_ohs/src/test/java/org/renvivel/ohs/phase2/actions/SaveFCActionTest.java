/*
 * Before each test the global AppConfig, Config, Persistence and ObjectManager are saved and test
 * versions of the first three are installed. All four are restored afterwards. The test then
 * drives one IncrementalSave by hand, calling its start, step and end methods in order on the test
 * thread, with a temporary directory as the target.
 */
package org.renvivel.ohs.phase2.actions;

import static org.junit.Assert.assertEquals;

import java.awt.Container;
import java.io.File;

import javax.swing.JPanel;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectContainer;
import org.renvivel.ohs.phase2.apps.p2pp.MyPersistCfg;
import org.renvivel.ohs.phase2.apps.p2pp.Persistence;

/**
 * Save Finding Charts for an OB when the action's device is not the database: no charts are
 * read, nothing is written and the save goes on.
 */
public class SaveFCActionTest {

    private File dir;
    private AppConfig savedAppConfig;
    private Config savedConfig;
    private Persistence savedPersistence;
    /**
     * This is saved and put back in tearDown even though setUp installs none, so a manager set
     * during the test does not reach later tests.
     */
    private org.renvivel.ohs.persistence.ObjectManager savedManager;

    @Before
    public void setUp() throws Exception {
        dir = java.nio.file.Files.createTempDirectory("fc").toFile();
        savedAppConfig = AppConfig.getAppConfig();
        savedConfig = Config.getCfg();
        AppConfig cfg = new AppConfig();
        // Both standard keys point at the temporary directory, so the test's config paths lie
        // inside the folder that tearDown deletes.
        cfg.setStandardOHSKeys(dir.getAbsolutePath(), dir.getAbsolutePath());
        AppConfig.setAppConfig(cfg);
        Config.setCfg(new MyPersistCfg());
        savedPersistence = Persistence.getInstance();
        savedManager = org.renvivel.ohs.persistence.ObjectManager.getObjectManager();
        Persistence.setInstance(new Persistence());
    }

    @After
    public void tearDown() throws Exception {
        AppConfig.setAppConfig(savedAppConfig);
        Config.setCfg(savedConfig);
        Persistence.setInstance(savedPersistence);
        org.renvivel.ohs.persistence.ObjectManager.setObjectManager(savedManager);
        FileUtils.deleteDirectory(dir);
    }

    @Test
    public void savingChartsFromTheLocalCacheWritesNothingAndDoesNotFail() throws Exception {
        // The unique id is derived from 7 and the observation block class by the MyPersistCfg
        // installed in setUp.
        final Long[] ids = { Config.getCfg().tableToUniqueId(7, ObservationBlock.class) };
        // The stub folder offers the one id as all, selected and single selection. It reports
        // LOCAL media and has no window above it.
        ObjectContainer folder = new ObjectContainer() {
            public Long[] getAllSelected() { return ids; }
            public Long getSelected() { return ids[0]; }
            public Container getTopLevelAncestor() { return null; }
            public Long[] getAll() { return ids; }
            public Media getMedia() { return Media.LOCAL; }
            public void selectAllObjects() { }
        };
        SaveFCAction action = new SaveFCAction(Media.LOCAL, folder, new JPanel(), "Selected", false);
        // IncrementalSave is an inner class, so it is created through the action. It gets the
        // LOCAL device, the target directory and the ids.
        SaveFCAction.IncrementalSave save = action.new IncrementalSave(Media.LOCAL, dir.getAbsolutePath(), ids);
        save.startOfAction();
        save.performStep(0);
        save.endOfAction();
        // An empty directory shows that no chart file was written.
        assertEquals(0, dir.list().length);
    }
}
