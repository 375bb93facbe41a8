/*
 * Each test replaces the global AppConfig, Config, ObjectFactory, adaptor factory and Persistence
 * before it runs. Afterwards it restores the ones it saved, clears the instrument list and deletes
 * the temporary directory. Views are built and bound to their object on the Swing event thread
 * through invokeAndWait. They are then searched by walking their component tree for a table, a
 * button or a custom widget. The grid model tests skip the views and move columns in ODGridModel
 * directly. Tests that need templates first extract the FORS1 80.0 instrument package from the
 * test classpath into the temporary directory.
 */
package org.renvivel.ohs.phase2.apps.p2pp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.InputStream;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.dfs.TimeInterval;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.instruments.TemplateSignatureFactory;
import org.renvivel.ohs.instruments.ZipUtils;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.LocalDirMgr;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.phase2.apps.p2pp.views.CBView;
import org.renvivel.ohs.phase2.apps.p2pp.views.OBView;
import org.renvivel.ohs.phase2.apps.p2pp.views.ODGridModel;
import org.renvivel.ohs.phase2.apps.p2pp.views.TIView;

/**
 * The OB editor and the reports a P2PP user reaches from the main window: the time-interval tab
 * shows the OB's intervals through the adaptor factory P2PP installs, an acquisition template set
 * in the editor shows as a column of its template table.
 */
public class OBEditorTest {

    private File dir;
    private AppConfig savedAppConfig;
    private Config savedConfig;
    private Persistence savedPersistence;
    private org.renvivel.ohs.persistence.ObjectManager savedManager;
    private org.renvivel.ohs.docview.datatrans.AdaptorFactory savedFactory;

    @Before
    public void setUp() throws Exception {
        dir = java.nio.file.Files.createTempDirectory("p2pp").toFile();
        savedAppConfig = AppConfig.getAppConfig();
        savedConfig = Config.getCfg();
        savedFactory = org.renvivel.ohs.docview.datatrans.AdaptorFactory.getInstance();
        AppConfig.setAppConfig(new AppConfig());
        Config.setCfg(new MyPersistCfg());
        ObjectFactory.setFactory(new ObjectFactory());
        // The OHS adaptor factory becomes the global instance for the test, and the one saved
        // above is put back in tearDown.
        org.renvivel.ohs.docview.datatrans.AdaptorFactory.setInstance(new org.renvivel.ohs.apps.OHSAdaptorFactory());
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
        org.renvivel.ohs.docview.datatrans.AdaptorFactory.setInstance(savedFactory);
        // The list is reset so instruments set up from the temporary directory are not kept after
        // that directory is deleted.
        InstrumentList.resetInstrumentList();
        FileUtils.deleteDirectory(dir);
    }

    private static ObservationBlock newOB() {
        // createRecursive builds the block together with its child objects, which is why the tests
        // below can call getOd on it directly.
        ObservationBlock ob = (ObservationBlock) ObjectFactory.getFactory().createRecursive(ObservationBlock.class);
        ob.setName("Cepheid-1");
        return ob;
    }

    /**
     * This is a depth-first search in component order: a child is tested before its own children
     * are searched, and null means no match anywhere below c.
     */
    private static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first JButton whose text equals the given text exactly, searching depth first,
     * or null. Callers call isEnabled on the result directly, so a missing button ends the test
     * with a NullPointerException.
     */
    private static JButton button(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof JButton && text.equals(((JButton) child).getText())) {
                return (JButton) child;
            }
            if (child instanceof Container && button((Container) child, text) != null) {
                return button((Container) child, text);
            }
        }
        return null;
    }

    @Test
    public void theTimeIntervalTabShowsTheIntervalsOfTheOB() throws Exception {
        final ObservationBlock ob = newOB();
        TimeInterval ti = new TimeInterval();
        ti.startTime = 1000000000L;
        ti.endTime = 1000086400L;
        // The block gets a single interval, so the view should show exactly one row.
        ob.setTimeIntervals(new TimeInterval[] { ti });

        // A one-element array carries the view out of the anonymous Runnable, which can only read
        // final locals.
        final TIView[] view = new TIView[1];
        // invokeAndWait returns only after the view is built and bound on the event thread, so the
        // reads below see the finished view.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                view[0] = new TIView();
                view[0].setObject(ob);
            }
        });
        // Each row of the widget's value is a start and end pair, compared exactly with the
        // interval set above.
        long[][] shown = find(view[0], TIView.TimeIntervalsGUI.class).getValue();
        assertEquals(1, shown.length);
        assertEquals(1000000000L, shown[0][0]);
        assertEquals(1000086400L, shown[0][1]);
    }

    @Test
    public void anAcquisitionTemplateSetInTheEditorShowsAsAColumn() throws Exception {
        InputStream ip = getClass().getResourceAsStream("/ip/FORS1-80.0.zip");
        try {
            // The FORS1 package is extracted into the temporary directory, and the finally block
            // closes the resource stream even when extraction fails.
            ZipUtils.extract(ip, dir.getAbsolutePath(), null, true);
        } finally {
            ip.close();
        }
        // Resetting first makes the list load the packages from the temporary directory instead of
        // reusing one built earlier.
        InstrumentList.resetInstrumentList();
        InstrumentList.setupInstrumentList(false, null, dir.getAbsolutePath());
        File objClass = new File(dir, "objClass.dat");
        // objClass.dat is copied from the classpath to a real file because
        // initialiseBusinessObjects takes a File.
        FileUtils.copyURLToFile(getClass().getResource("/p2pp/config/objClass.dat"), objClass);
        Target.initialiseBusinessObjects(objClass);

        final ObservationBlock ob = newOB();
        // The instrument name and version match the extracted package and the run below.
        ob.getOd().setInstrument("FORS1", 80.0f);
        ObservingRun run = new ObservingRun();
        run.setName("067.C-0008/SM/FORS1");
        run.setInstCode("FORS1");
        run.setIPVersion(80.0f);
        ob.setObsRun(run);
        // A local cache in the temporary directory is set as the LOCAL storage manager, and the
        // block and its children are registered under its root before the view opens it.
        LocalDirMgr cache = new LocalDirMgr(dir.getAbsolutePath(), 101);
        Persistence.getInstance().setStorageManager(Media.LOCAL, cache);
        Persistence.getInstance().recursiveRegister(Media.LOCAL, cache.getRoot(), ob);
        final OBView[] view = new OBView[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                view[0] = new OBView();
                view[0].setObject(ob);
            }
        });
        final JTable table = find(view[0], JTable.class);
        // With no template yet, the table has no columns and Delete is disabled.
        assertEquals(0, table.getColumnCount());
        assertFalse("Delete without a template column", button(view[0], "Delete").isEnabled());

        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    // The signature is set on the event thread, where the view lives, and the
                    // column count is read only after this runnable has finished.
                    ob.setTemplateSignature(TemplateSignatureFactory.getTemplate(
                            InstrumentList.getInstance().getInstrument("FORS1", 80.0f), "FORS1_img_acq"));
                } catch (java.io.IOException e) {
                    // run cannot throw a checked exception, so an IOException from loading the
                    // template is wrapped. invokeAndWait then rethrows it as an
                    // InvocationTargetException and the test fails.
                    throw new IllegalStateException(e);
                }
            }
        });
        // One template gives two columns, and the first is named after the template.
        assertEquals(2, table.getColumnCount());
        assertEquals("FORS1_img_acq", table.getColumnName(0));
    }

    @Test
    public void aCalibrationBlockWithoutTemplatesCannotDeleteAColumn() throws Exception {
        // The calibration block gets no templates, so its view opens with an empty table.
        final CalibrationBlock cb = (CalibrationBlock) ObjectFactory.getFactory().createRecursive(CalibrationBlock.class);
        cb.setName("Flat-1");
        LocalDirMgr cache = new LocalDirMgr(dir.getAbsolutePath(), 101);
        Persistence.getInstance().setStorageManager(Media.LOCAL, cache);
        Persistence.getInstance().recursiveRegister(Media.LOCAL, cache.getRoot(), cb);
        final CBView[] view = new CBView[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                view[0] = new CBView();
                view[0].setObject(cb);
            }
        });
        assertEquals(0, find(view[0], JTable.class).getColumnCount());
        // With no template column, both Delete and Duplicate must be disabled.
        assertFalse(button(view[0], "Delete").isEnabled());
        assertFalse(button(view[0], "Duplicate").isEnabled());
    }

    @Test
    public void aTemplateMovedOntoTheLabelsOfAMergingGroupStaysInTheGrid() throws Exception {
        InputStream ip = getClass().getResourceAsStream("/ip/FORS1-80.0.zip");
        try {
            ZipUtils.extract(ip, dir.getAbsolutePath(), null, true);
        } finally {
            ip.close();
        }
        InstrumentList.resetInstrumentList();
        InstrumentList.setupInstrumentList(false, null, dir.getAbsolutePath());
        Instrument fors1 = InstrumentList.getInstance().getInstrument("FORS1", 80.0f);
        ObservationDescription od = newOB().getOd();
        // The order is acquisition, exposure, acquisition, so the first and last signatures are
        // the same template.
        od.setSignatures(new TemplateSignature[] {
                TemplateSignatureFactory.getTemplate(fors1, "FORS1_img_acq"),
                TemplateSignatureFactory.getTemplate(fors1, "FORS1_img_obs_exp"),
                TemplateSignatureFactory.getTemplate(fors1, "FORS1_img_acq") });
        ODGridModel model = ODGridModel.getCachedODModel(this, od, true);
        // labels, acq, labels, exp, labels, acq: the exp column is dropped on the last labels
        model.moveColumn(3, 4);
        // All three signatures must remain: moving the exposure column from index 3 onto the
        // labels at 4 must not drop it.
        assertEquals(3, model.getTemplateSignatures().length);
    }

    @Test
    public void aLoneLastTemplateMovedOntoItsOwnLabelsStaysInTheGrid() throws Exception {
        InputStream ip = getClass().getResourceAsStream("/ip/FORS1-80.0.zip");
        try {
            ZipUtils.extract(ip, dir.getAbsolutePath(), null, true);
        } finally {
            ip.close();
        }
        InstrumentList.resetInstrumentList();
        InstrumentList.setupInstrumentList(false, null, dir.getAbsolutePath());
        Instrument fors1 = InstrumentList.getInstance().getInstrument("FORS1", 80.0f);
        ObservationDescription od = newOB().getOd();
        od.setSignatures(new TemplateSignature[] {
                TemplateSignatureFactory.getTemplate(fors1, "FORS1_img_acq"),
                TemplateSignatureFactory.getTemplate(fors1, "FORS1_img_obs_exp") });
        ODGridModel model = ODGridModel.getCachedODModel(this, od, true);
        // labels, acq, labels, exp: the exp column is dropped on its own labels
        model.moveColumn(3, 2);
        // Both signatures must remain after the exposure column at index 3 is moved onto its own
        // labels at 2.
        assertEquals(2, model.getTemplateSignatures().length);
    }

    @Test
    public void aModelReplacedForItsListenerNoLongerFollowsTheOD() throws Exception {
        InputStream ip = getClass().getResourceAsStream("/ip/FORS1-80.0.zip");
        try {
            ZipUtils.extract(ip, dir.getAbsolutePath(), null, true);
        } finally {
            ip.close();
        }
        InstrumentList.resetInstrumentList();
        InstrumentList.setupInstrumentList(false, null, dir.getAbsolutePath());
        Instrument fors1 = InstrumentList.getInstance().getInstrument("FORS1", 80.0f);
        ObservationDescription od = newOB().getOd();
        od.setSignatures(new TemplateSignature[] {
                TemplateSignatureFactory.getTemplate(fors1, "FORS1_img_acq"),
                TemplateSignatureFactory.getTemplate(fors1, "FORS1_img_obs_exp") });
        // A second call with the same caller and description yields a model that replaces this
        // one.
        ODGridModel replaced = ODGridModel.getCachedODModel(this, od, true);
        ODGridModel.getCachedODModel(this, od, true);
        od.setSignatures(new TemplateSignature[] {TemplateSignatureFactory.getTemplate(fors1, "FORS1_img_acq")});
        // The replaced model still reports the two signatures it had, not the one now set on the
        // description.
        assertEquals(2, replaced.getTemplateSignatures().length);
    }
}
