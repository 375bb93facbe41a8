/*
 * Builds a local cache with one calibration block and two observation blocks, lists them in a
 * folder, and shows the folder in a visible frame so the Verify action has blocks to work on.
 * setUp fills the folder's summaries by hand with Id, Name and Status properties, and creates the
 * view and frame on the event thread. verify posts the action to the event thread, polls for the
 * dialog it shows, captures that dialog's title and message, and closes it. The test checks the
 * default tab and the block counts, a single-block verification, and the refusal once everything
 * is selected.
 */
package org.renvivel.ohs.p2pp.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.renvivel.ohs.core.utilities.ObjConfig;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.p2pp.FolderGridView;
import org.renvivel.ohs.p2pp.Persistence;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.LocalDirMgr;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.phase2.apps.p2pp.MyPersistCfg;

/**
 * The older P2PP's Verify on its folder view (one tab per block class, as its folder window
 * shows a local folder): the block picked in the ObsBlock tab is read from the local cache and
 * its verification errors shown; with two blocks picked nothing is verified.
 */
public class VerifyBOActionTest {

    private File dir;
    private AppConfig savedAppConfig;
    private Config savedConfig;
    private Persistence savedPersistence;
    private ObjectManager savedManager;
    private JFrame frame;
    private FolderGridView view;

    @Before
    public void setUp() throws Exception {
        dir = java.nio.file.Files.createTempDirectory("p2pp").toFile();
        savedAppConfig = AppConfig.getAppConfig();
        savedConfig = Config.getCfg();
        savedPersistence = Persistence.getInstance();
        savedManager = ObjectManager.getObjectManager();
        AppConfig.setAppConfig(new AppConfig());
        // The same three columns configure both block classes and are also the properties copied
        // into each summary below.
        String[] columns = { "Id", "Name", "Status" };
        AppConfig.getAppConfig().putObjCfg(new ObjConfig(ObservationBlock.class, columns, columns, new String[0]));
        AppConfig.getAppConfig().putObjCfg(new ObjConfig(CalibrationBlock.class, columns, columns, new String[0]));
        Config.setCfg(new MyPersistCfg());
        ObjectFactory.setFactory(new ObjectFactory());

        Persistence p2pp = new Persistence();
        Persistence.setInstance(p2pp);
        LocalDirMgr cache = new LocalDirMgr(dir.getAbsolutePath(), 101);
        p2pp.setStorageManager(Media.LOCAL, cache);
        DirectoryNode root = cache.getRoot();
        ObservingRun run = new ObservingRun();
        run.setName("067.C-0008/SM/FORS1");
        final Folder folder = new Folder();
        // The folder and the cache root are linked both ways: the folder's media node is the root,
        // and the root's object is the folder.
        folder.setMediaNode(Media.LOCAL, root);
        root.setObject(folder);
        // Each row is a name and a kind. "ob" makes an ObservationBlock and anything else a
        // CalibrationBlock, giving two OBs and one calibration block, all handled through
        // CalibrationBlock's setters.
        for (String[] block : new String[][] { { "Flat-1", "cb" }, { "Cepheid-1", "ob" }, { "Cepheid-2", "ob" } }) {
            CalibrationBlock bo = (CalibrationBlock) ObjectFactory.getFactory().createRecursive(
                    block[1].equals("ob") ? ObservationBlock.class : CalibrationBlock.class);
            bo.setName(block[0]);
            bo.setObsRun(run);
            p2pp.recursiveRegister(Media.LOCAL, root, bo);
            // The summary is built from the registered id, the class and the configured column
            // properties, so the folder lists the block without any listener.
            Summary s = new Summary();
            s.setId(bo.getId());
            s.setObjectClass(bo.getClass());
            s.extractProperties(bo, columns);
            folder.insertSummary(s);
        }
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                view = new FolderGridView(Media.LOCAL, folder);
                frame = new JFrame("P2PP");
                frame.getContentPane().add(view);
                frame.pack();
                // The frame is shown so the view is displayed before the action runs.
                frame.setVisible(true);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        if (frame != null) frame.dispose();
        AppConfig.setAppConfig(savedAppConfig);
        Config.setCfg(savedConfig);
        Persistence.setInstance(savedPersistence);
        ObjectManager.setObjectManager(savedManager);
        FileUtils.deleteDirectory(dir);
    }

    /** Runs Verify as the menu does and returns the title and text of the dialog it shows. */
    private String verify() throws Exception {
        // The action runs later on the event thread, because the modal dialog it shows would
        // otherwise block this thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() { new VerifyBOAction(view).actionPerformedImpl(null); }
        });
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    final JDialog dialog = (JDialog) w;
                    // Takes the first child of the content pane as the option pane and treats its
                    // message as an array of lines.
                    JOptionPane pane = (JOptionPane) dialog.getContentPane().getComponent(0);
                    // The title followed by the lines in brackets, for example "Verification: [The
                    // following errors were detected:, ...]".
                    String shown = dialog.getTitle() + ": " + Arrays.toString((Object[]) pane.getMessage());
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() { dialog.dispose(); }
                    });
                    return shown;
                }
            }
            Thread.sleep(50);
        }
        // Returns null when no dialog shows within about 10 s (200 × 50 ms).
        return null;
    }

    @Test
    public void verifiesThePickedBlockAndRefusesTwo() throws Exception {
        // The ObsBlock tab is the one shown, and the view counts blocks per class: two OBs in that
        // tab and the calibration block in its own.
        assertEquals(ObservationBlock.class, view.getDisplayedObjectClass());
        assertEquals(2, view.getAll(ObservationBlock.class).length);
        assertEquals(1, view.getAll(CalibrationBlock.class).length);

        String shown = verify();
        assertNotNull(shown);
        assertTrue(shown, shown.startsWith("Verification: [The following errors were detected:"));
        // The verification errors for the block include "Acquisition Template not defined".
        assertTrue(shown, shown.contains("Acquisition Template not defined"));

        SwingUtilities.invokeAndWait(new Runnable() {
            // The selection is changed on the event thread; with both OBs picked, the action
            // refuses instead of verifying.
            public void run() { view.selectAllObjects(); }
        });
        shown = verify();
        assertNotNull(shown);
        assertTrue(shown, shown.startsWith("Verification failed: [Cannot verify multiple"));
    }
}
