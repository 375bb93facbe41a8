/*
 * Runs P2PP's Attach Finding Charts action on a saved OB under the look and feel P2PP sets, while
 * a helper thread plays the user in the file chooser it opens. The test builds a run folder and an
 * OB in a local cache, writes two small JPEG files into a charts folder, then starts pick before
 * calling actionPerformedImpl. pick polls the open windows for the chooser, points it at the
 * charts folder, waits for the file list to show the second file, selects every row and approves.
 * The test then drains the event queue until the OB holds two finding charts. setUp records and
 * tearDown restores the look and feel, configuration and singletons.
 */
package org.renvivel.ohs.phase2.apps.p2pp.actions;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.LocalDirMgr;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSApplication;
import org.renvivel.ohs.persistence.ObjectSelector;
import org.renvivel.ohs.phase2.apps.p2pp.MyPersistCfg;
import org.renvivel.ohs.phase2.apps.p2pp.Persistence;

/**
 * Finding Charts > Attach Finding Charts (AttachFindingChartsMultiOBSel on the displayed OB), in the
 * look and feel P2PP sets: two JPEG files picked in its chooser's file list and approved become the
 * OB's two finding charts.
 */
public class AttachFindingChartsMultiOBSelTest {

    private File dir;
    private AppConfig savedAppConfig;
    private Config savedConfig;
    private Persistence savedPersistence;
    private org.renvivel.ohs.persistence.ObjectManager savedManager;
    /**
     * setUp switches to P2PP's look and feel, so the previous one is kept here for tearDown.
     */
    private LookAndFeel savedLookAndFeel;

    @Before
    public void setUp() throws Exception {
        dir = Files.createTempDirectory("fc").toFile();
        savedAppConfig = AppConfig.getAppConfig();
        savedConfig = Config.getCfg();
        savedPersistence = Persistence.getInstance();
        savedManager = org.renvivel.ohs.persistence.ObjectManager.getObjectManager();
        savedLookAndFeel = UIManager.getLookAndFeel();
        AppConfig cfg = new AppConfig();
        // The standard keys point at the temporary directory, so anything the action reads or
        // writes through AppConfig stays inside it.
        cfg.setStandardOHSKeys(dir.getPath(), dir.getPath());
        AppConfig.setAppConfig(cfg);
        Config.setCfg(new MyPersistCfg());
        ObjectFactory.setFactory(new ObjectFactory());
        // Sets the same look and feel P2PP uses, so the chooser's component tree is the one a user
        // would see.
        OHSApplication.getApplication().setLookAndFeel();
    }

    @After
    public void tearDown() throws Exception {
        UIManager.setLookAndFeel(savedLookAndFeel);
        AppConfig.setAppConfig(savedAppConfig);
        Config.setCfg(savedConfig);
        Persistence.setInstance(savedPersistence);
        org.renvivel.ohs.persistence.ObjectManager.setObjectManager(savedManager);
        FileUtils.deleteDirectory(dir);
    }

    /**
     * Returns the first JList, depth-first, whose model contains the wanted File; null when no
     * list shows it yet.
     */
    private static JList findList(Container c, File wanted) {
        for (Component child : c.getComponents()) {
            if (child instanceof JList) {
                JList l = (JList) child;
                for (int i = 0; i < l.getModel().getSize(); i++)
                    if (wanted.equals(l.getModel().getElementAt(i)))
                        return l;
            }
            if (child instanceof Container) {
                JList l = findList((Container) child, wanted);
                if (l != null)
                    return l;
            }
        }
        return null;
    }

    /**
     * Searches every window that is currently showing and returns the first JFileChooser found in
     * its components, or null.
     */
    private static JFileChooser showingChooser() {
        for (Window w : Window.getWindows())
            if (w.isShowing() && w.getComponentCount() > 0)
                for (Component c : ((Container) w).getComponents())
                    if (c instanceof Container) {
                        JFileChooser fc = findChooser((Container) c);
                        if (fc != null)
                            return fc;
                    }
        return null;
    }

    /**
     * A container that is itself the chooser is returned at once; otherwise its child containers
     * are searched depth-first.
     */
    private static JFileChooser findChooser(Container c) {
        if (c instanceof JFileChooser)
            return (JFileChooser) c;
        for (Component child : c.getComponents())
            if (child instanceof Container) {
                JFileChooser fc = findChooser((Container) child);
                if (fc != null)
                    return fc;
            }
        return null;
    }

    /** The user: in the chooser's folder of the charts, selects both files in its list and approves. */
    private void pick(final File folder, final File two) {
        new Thread() {
            public void run() {
                try {
                    JFileChooser fc = null;
                    // Polls at most 200 times, 50 ms apart, for the chooser to appear; fc stays
                    // null if it never shows.
                    for (int i = 0; i < 200 && (fc = showingChooser()) == null; i++)
                        Thread.sleep(50);
                    final JFileChooser chooser = fc;
                    // The chooser is changed on the event thread.
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() { chooser.setCurrentDirectory(folder); }
                    });
                    JList list = null;
                    // The chooser lists a folder's files after the directory changes, so this
                    // waits until the second chart appears in its list.
                    for (int i = 0; i < 200 && (list = findList(chooser, two)) == null; i++)
                        Thread.sleep(50);
                    final JList files = list;
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            // Selects every row from 0 to size − 1, i.e. both files; if no list
                            // was found, the selection is left as it is and approval still goes
                            // ahead.
                            if (files != null)
                                files.setSelectionInterval(0, files.getModel().getSize() - 1);
                            chooser.approveSelection();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Test
    public void twoJpegsPickedInTheChooserBecomeTheOBsFindingCharts() throws Exception {
        Persistence p2pp = new Persistence();
        Persistence.setInstance(p2pp);
        LocalDirMgr cache = new LocalDirMgr(dir.getAbsolutePath(), 101);
        p2pp.setStorageManager(Media.LOCAL, cache);
        ObservingRun run = new ObservingRun();
        run.setName("067.C-0008/SM/FORS1");
        // The run gets its own folder under the cache root, and the OB is registered inside that
        // folder.
        DirectoryNode runDir = cache.getRoot().getDirectory(p2pp.createDirectory(Media.LOCAL, cache.getRoot()));
        p2pp.register(Media.LOCAL, runDir, run);
        // The run is saved before the OB, which is then linked to it through setObsRun.
        p2pp.putBusObj(run);
        final ObservationBlock ob = (ObservationBlock) ObjectFactory.getFactory().createRecursive(ObservationBlock.class);
        ob.setName("Cepheid-1");
        ob.setObsRun(run);
        p2pp.recursiveRegister(Media.LOCAL, runDir, ob);
        p2pp.putBusObj(ob);
        File charts = new File(dir, "charts");
        charts.mkdir();
        File one = new File(charts, "field-a.jpg");
        File two = new File(charts, "field-b.jpg");
        // Two valid JPEG files of different sizes, written through ImageIO.
        ImageIO.write(new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB), "jpg", one);
        ImageIO.write(new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB), "jpg", two);

        // The selector always reports ob as displayed, so the action attaches the charts to it.
        AttachFindingChartsMultiOBSel action = new AttachFindingChartsMultiOBSel(new ObjectSelector() {
            public BusinessObject getDisplayedObject() { return ob; }
        }, new javax.swing.JFrame(), Media.LOCAL);
        // The helper thread is started first, so it is already polling when the action opens its
        // chooser.
        pick(charts, two);
        action.actionPerformedImpl(null);
        // Up to 100 rounds: each empty invokeAndWait lets queued event-thread work finish, then
        // the loop sleeps 50 ms before checking the chart count again.
        for (int i = 0; i < 100 && ob.getFindingCharts().length < 2; i++) {
            SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
            Thread.sleep(50);
        }
        assertEquals(2, ob.getFindingCharts().length);
    }
}
