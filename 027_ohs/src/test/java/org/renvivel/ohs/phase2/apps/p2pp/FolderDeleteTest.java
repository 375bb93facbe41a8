/*
 * Checks how P2PP's Persistence deletes objects from a LocalDirMgr cache rooted in a fresh
 * temporary directory. One test builds a run folder and a child folder, saves the child, deletes
 * it, and checks that both its directory on disk and its entry in the parent are gone. The other
 * registers an OB, swaps in a target that was never registered, and checks that recursiveDelete
 * throws while the OB stays registered. setUp installs fresh AppConfig, Config and ObjectFactory
 * globals and records the Persistence and ObjectManager singletons, which tearDown puts back
 * before removing the directory.
 */
package org.renvivel.ohs.phase2.apps.p2pp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.LocalDirMgr;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

/**
 * Folder > Delete on a new folder, as P2PP's Folder > New makes and shows it (CreateDirectoryAction:
 * Persistence.createDirectory, then FolderFactory.getFolder) and DeleteDirectoryAction deletes it
 * (Persistence.deleteDirectory on the local cache): the folder, its own summary file and its directory
 * are gone. Deleting an OB whose target was replaced in memory but never registered leaves it in place.
 */
public class FolderDeleteTest {

    /**
     * Temporary root of each test's local cache, removed with its contents in tearDown.
     */
    private File dir;
    private AppConfig savedAppConfig;
    private Config savedConfig;
    /**
     * Both tests call Persistence.setInstance, so the singleton in place before the test is kept
     * here and restored afterwards.
     */
    private Persistence savedPersistence;
    private org.renvivel.ohs.persistence.ObjectManager savedManager;

    @Before
    public void setUp() throws Exception {
        dir = Files.createTempDirectory("p2pp").toFile();
        savedAppConfig = AppConfig.getAppConfig();
        savedConfig = Config.getCfg();
        // Fresh globals, so cache reads and writes go through MyPersistCfg and not through
        // whatever an earlier test left behind.
        AppConfig.setAppConfig(new AppConfig());
        Config.setCfg(new MyPersistCfg());
        ObjectFactory.setFactory(new ObjectFactory());
        // Recorded before any test replaces them; tearDown hands these same objects back.
        savedPersistence = Persistence.getInstance();
        savedManager = org.renvivel.ohs.persistence.ObjectManager.getObjectManager();
    }

    @After
    public void tearDown() throws Exception {
        AppConfig.setAppConfig(savedAppConfig);
        Config.setCfg(savedConfig);
        Persistence.setInstance(savedPersistence);
        org.renvivel.ohs.persistence.ObjectManager.setObjectManager(savedManager);
        // The directory is removed last, after the singletons that point into it have been swapped
        // back.
        FileUtils.deleteDirectory(dir);
    }

    @Test
    public void aNewFolderShownIsDeleted() throws Exception {
        Persistence p2pp = new Persistence();
        Persistence.setInstance(p2pp);
        LocalDirMgr cache = new LocalDirMgr(dir.getAbsolutePath(), 101);
        p2pp.setStorageManager(Media.LOCAL, cache);
        // createDirectory returns the key under which the new node is then fetched from the root,
        // giving the run folder as a DirectoryNode.
        DirectoryNode run = cache.getRoot().getDirectory(p2pp.createDirectory(Media.LOCAL, cache.getRoot()));
        // Shows the run folder as Folder > New would, before the child folder is made inside it.
        FolderFactory.getFolder(Media.LOCAL, run);
        DirectoryNode folder = run.getDirectory(p2pp.createDirectory(Media.LOCAL, run));
        // shown, and saved as P2PP's auto-saver does: its own <id>.sum in its directory
        p2pp.putBusObj(FolderFactory.getFolder(Media.LOCAL, folder));
        // Filename maps the node to its directory on disk, so the assertions below can see the
        // real files.
        File folderDir = cache.new Filename(folder).getFile();
        // Exactly one entry: the summary file that putBusObj just wrote for the folder.
        assertTrue(folderDir.list().length == 1);

        // deleteDirectory reports success as true; the next two checks confirm that both the disk
        // and the parent node were updated.
        assertTrue(p2pp.deleteDirectory(Media.LOCAL, folder));
        assertFalse(folderDir.exists());
        assertFalse(run.hasSubdir(folder.getId()));
    }

    @Test
    public void anUnregisteredChildLeavesTheBlockInPlace() throws Exception {
        Persistence p2pp = new Persistence();
        Persistence.setInstance(p2pp);
        LocalDirMgr cache = new LocalDirMgr(dir.getAbsolutePath(), 101);
        p2pp.setStorageManager(Media.LOCAL, cache);
        // createRecursive builds the OB together with its child objects, so recursiveRegister has
        // a whole tree to register.
        ObservationBlock ob = (ObservationBlock) ObjectFactory.getFactory().createRecursive(ObservationBlock.class);
        p2pp.recursiveRegister(Media.LOCAL, cache.getRoot(), ob);
        // The new target replaces the registered one only in memory; it has no registry entry, so
        // deletion fails when it reaches it.
        ob.setTarget((Target) ObjectFactory.getFactory().create(Target.class));
        try {
            p2pp.recursiveDelete(ob);
            fail("the new target is not registered");
        } catch (ObjectNotFoundException expected) {
        }
        // The failed delete must not have removed the parent OB from the registry.
        assertTrue(p2pp.isInRegistry(ob.getId()));
    }
}
