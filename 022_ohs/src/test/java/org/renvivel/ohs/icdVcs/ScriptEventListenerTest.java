/*
 * Builds a local cache holding one OB, points the BOB configuration at it, and calls the script
 * and event listeners directly instead of through CCS. setUp saves every global singleton the test
 * replaces. tearDown disposes the log window and then restores those singletons, so later tests
 * see the configuration they started with. The test first asks for the next block while a helper
 * thread answers Yes on the error dialog. It then feeds two status events and checks both the OB's
 * status and the text in the log window.
 */
package org.renvivel.ohs.icdVcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.LocalDirMgr;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.phase2.apps.p2pp.MyPersistCfg;
import org.renvivel.ohs.phase2.apps.p2pp.Persistence;

/**
 * The older BOB listeners: asked for the next block, the script listener sends the selected OB of
 * the local cache in OBD form (after the user lets it go despite its verification errors); the
 * block's events then go to the event log and set its status.
 */
public class ScriptEventListenerTest {

    private File dir;
    private AppConfig savedAppConfig;
    private Config savedConfig;
    private IcdVcsCfg savedIcdVcsCfg;
    private Persistence savedPersistence;
    private ObjectManager savedManager;
    private Log log;

    /** The listeners as the BOB makes them, left off the CCS command queues of this process. */
    private static class Script extends ScriptListener {
        Script(Log log) throws Exception { super(log); }
        protected void initialise() { }
    }

    private static class Events extends EventListener {
        Events(Log log, ScriptListener script) throws Exception { super(log, script); }
        protected void initialise() { }
    }

    /** The application's selection: one OB. */
    private static class Selection extends IcdVcsCfg {
        /**
         * The one OB id, captured when the selection is built.
         */
        private final long id;
        Selection(long id) { this.id = id; }
        public String getCCSServer() { return "bobTest"; }
        public boolean isInEngineeringMode() { return false; }
        public boolean isInVisitorMode() { return false; }
        public boolean isInCloneMode() { return false; }
        public Class getObjectClassToSend() { return ObservationBlock.class; }
        public boolean hasValidSelection() { return true; }
        /**
         * Every class and index returns the same id, so whichever lookup the script listener uses,
         * it finds the registered OB.
         */
        public long getSelection(Class c) { return id; }
        public long[] getSelections(int c) { return new long[] { id }; }
        public Class getObjType(long selectedObject) { return ObservationBlock.class; }
        public Component getContainer() { return null; }
    }

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh temporary directory for the local cache, and tearDown deletes it.
        dir = java.nio.file.Files.createTempDirectory("bob").toFile();
        // The global singletons are saved before being replaced, so tearDown can restore them
        // however the test ends.
        savedAppConfig = AppConfig.getAppConfig();
        savedConfig = Config.getCfg();
        savedIcdVcsCfg = IcdVcsCfg.getCfg();
        savedPersistence = Persistence.getInstance();
        savedManager = ObjectManager.getObjectManager();
        AppConfig.setAppConfig(new AppConfig());
        Config.setCfg(new MyPersistCfg());
        ObjectFactory.setFactory(new ObjectFactory());
    }

    @After
    public void tearDown() throws Exception {
        // The log window is disposed only if the test got far enough to create it.
        if (log != null) log.dispose();
        AppConfig.setAppConfig(savedAppConfig);
        Config.setCfg(savedConfig);
        IcdVcsCfg.setCfg(savedIcdVcsCfg);
        Persistence.setInstance(savedPersistence);
        ObjectManager.setObjectManager(savedManager);
        FileUtils.deleteDirectory(dir);
    }

    /** Answers Yes to the "send despite the errors?" question once it shows. */
    private static Thread answerYes() {
        Thread t = new Thread() {
            public void run() {
                // Polls every 50 ms for up to 200 rounds (about 10 s) for a showing dialog titled
                // Error. After that it gives up silently and leaves the outcome to the test's own
                // assertions.
                for (int i = 0; i < 200; i++) {
                    for (Window w : Window.getWindows()) {
                        if (w instanceof JDialog && w.isShowing() && "Error".equals(((JDialog) w).getTitle())) {
                            // Takes the option pane as the first child of the content pane, which
                            // is how JOptionPane's own dialogs are laid out.
                            final JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
                            // setValue is posted to the event thread, because Swing components are
                            // only touched there. Setting the value closes the dialog and hands
                            // Yes to the code that opened it.
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() { pane.setValue(Integer.valueOf(JOptionPane.YES_OPTION)); }
                            });
                            return;
                        }
                    }
                    try { Thread.sleep(50); } catch (InterruptedException e) { return; }
                }
            }
        };
        t.start();
        return t;
    }

    /**
     * Depth-first search that returns the text of the first JTextArea found, or null if there is
     * none. It reads what the log window shows.
     */
    private static String text(Container c) {
        for (Component k : c.getComponents()) {
            if (k instanceof JTextArea) return ((JTextArea) k).getText();
            if (k instanceof Container) {
                String found = text((Container) k);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void sendsTheSelectedBlockAndLogsItsEvents() throws Exception {
        Persistence p2pp = new Persistence();
        Persistence.setInstance(p2pp);
        LocalDirMgr cache = new LocalDirMgr(dir.getAbsolutePath(), 101);
        p2pp.setStorageManager(Media.LOCAL, cache);
        ObservationBlock ob = (ObservationBlock) ObjectFactory.getFactory().createRecursive(ObservationBlock.class);
        ob.setName("Cepheid-1");
        ObservingRun run = new ObservingRun();
        run.setName("067.C-0008/SM/FORS1");
        ob.setObsRun(run);
        // The Selection is installed only after the OB is registered in the cache, and it captures
        // the id the OB has at that point.
        p2pp.recursiveRegister(Media.LOCAL, cache.getRoot(), ob);
        IcdVcsCfg.setCfg(new Selection(ob.getId()));

        log = new Log();
        Script script = new Script(log);
        Events events = new Events(log, script);

        // The answering thread starts before NextObsBlocks, because that call waits on the error
        // dialog about the unverified OB until Yes is chosen.
        Thread answer = answerYes();
        String obd = script.NextObsBlocks("1");
        // join uses a timeout, so a dialog that never appears cannot hang the test.
        answer.join(10000);
        assertTrue(obd, obd.contains("Cepheid-1"));
        assertEquals("I", ob.getStatus());

        // An event is one string made of the id, the user, the event word and an optional braced
        // message. Each event sets the OB's status through the same conversion
        // CalibrationBlock.convertBobEventToStatus provides.
        events.ObsBlockStatus(ob.getId() + " smith STARTED");
        assertEquals(CalibrationBlock.convertBobEventToStatus("STARTED"), ob.getStatus());
        events.ObsBlockStatus(ob.getId() + " smith TERMINATED {all done}");
        assertEquals(CalibrationBlock.convertBobEventToStatus("TERMINATED"), ob.getStatus());
        String shown = text(log.getContentPane());
        // An event without a message is logged as it was sent, followed by a newline.
        assertTrue(shown, shown.contains(ob.getId() + " smith STARTED\n"));
        // A braced message is shown after a colon, with its braces removed.
        assertTrue(shown, shown.contains(ob.getId() + " smith TERMINATED: all done"));
    }
}
