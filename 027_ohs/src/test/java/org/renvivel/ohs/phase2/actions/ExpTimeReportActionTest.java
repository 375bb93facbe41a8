/*
 * Builds one OB in the local cache with an acquisition template and an exposure template from the
 * extracted package. It adds the site paramfile from the test resources to the application config.
 * It then runs the report's incremental steps by hand on the calling thread: startOfAction,
 * performStep for index 0, endOfAction. The anonymous ObjectContainer answers every selection
 * query with the single id and reports the local medium, so the action sees exactly this OB. setUp
 * swaps the config, persistence and object manager singletons, and tearDown restores them and
 * deletes the directory.
 */
package org.renvivel.ohs.phase2.actions;

import static org.junit.Assert.assertFalse;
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
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.TemplateSignatureFactory;
import org.renvivel.ohs.instruments.ZipUtils;
import org.renvivel.ohs.p2pp.actions.P2PPExpTimeReportAction;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.LocalDirMgr;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectContainer;
import org.renvivel.ohs.phase2.apps.p2pp.MyPersistCfg;
import org.renvivel.ohs.phase2.apps.p2pp.Persistence;

/**
 * P2PP's Reports > Execution Time (MenuGroups' P2PPExpTimeReportAction) on an OB of the local
 * cache, with the script driver of P2PP's shipped site.cf: the shipped FORS1 package's
 * execution-time script gives the OB's exposure and execution time.
 */
public class ExpTimeReportActionTest {

    /**
     * Holds both the extracted package and the local cache.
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
        // Saved after the config singletons have been replaced, so tearDown restores the
        // persistence and object manager captured here.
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
    public void theReportGivesTheExecutionTimeOfAnOBOfTheShippedPackage() throws Exception {
        // Extraction runs inside the test rather than in setUp, and the stream is closed even if
        // it throws.
        InputStream ip = getClass().getResourceAsStream("/ip/FORS1-80.0.zip");
        try {
            ZipUtils.extract(ip, dir.getAbsolutePath(), null, true);
        } finally {
            ip.close();
        }
        InstrumentList.resetInstrumentList();
        InstrumentList.setupInstrumentList(false, null, dir.getAbsolutePath());
        // Looked up by name and version 80.0 in the list just built from the directory. Both
        // template signatures below come from it.
        Instrument fors1 = InstrumentList.getInstance().getInstrument("FORS1", 80.0f);
        // The paramfile must be added before the report runs, because the report reads its
        // settings through the application config.
        AppConfig.getAppConfig().addParamfile(new File(getClass().getResource("/p2pp/config/site.cf").toURI()).getPath());
        Persistence p2pp = new Persistence();
        Persistence.setInstance(p2pp);
        LocalDirMgr cache = new LocalDirMgr(dir.getAbsolutePath(), 101);
        p2pp.setStorageManager(Media.LOCAL, cache);
        // createRecursive builds the OB together with its sub-objects, so getOd below returns a
        // description instead of null.
        ObservationBlock ob = (ObservationBlock) ObjectFactory.getFactory().createRecursive(ObservationBlock.class);
        ob.setName("Cepheid-1");
        ObservingRun run = new ObservingRun();
        run.setName("067.C-0008/SM/FORS1");
        ob.setObsRun(run);
        ob.getOd().setInstrument("FORS1", 80.0f);
        // The acquisition template becomes the OB's own signature, and the exposure template is
        // appended to the description, giving one of each.
        ob.setTemplateSignature(TemplateSignatureFactory.getTemplate(fors1, "FORS1_img_acq"));
        ob.getOd().appendSignature(TemplateSignatureFactory.getTemplate(fors1, "FORS1_img_obs_exp"));
        // Registering in the local cache assigns the id read below, and putBusObj makes the object
        // available to the persistence by that id.
        p2pp.recursiveRegister(Media.LOCAL, cache.getRoot(), ob);
        p2pp.putBusObj(ob);

        // A final array lets the anonymous container return the same id to every query.
        final Long[] ids = { ob.getId() };
        ObjectContainer folder = new ObjectContainer() {
            public Long[] getAllSelected() { return ids; }
            public Long getSelected() { return ids[0]; }
            public Container getTopLevelAncestor() { return null; }
            public Long[] getAll() { return ids; }
            public Media getMedia() { return Media.LOCAL; }
            public void selectAllObjects() { }
        };
        ExpTimeReportAction action = new P2PPExpTimeReportAction(folder, new JPanel(), true, "All");
        // IncrementalReport is an inner class, so it is created through the action instance. Its
        // buf collects the report text.
        ExpTimeReportAction.IncrementalReport report = action.new IncrementalReport(ids);
        // The three calls in this order produce the header, the OB's line and the closing part
        // that the assertions inspect.
        report.startOfAction();
        report.performStep(0);
        report.endOfAction();
        String text = report.buf.toString();
        assertTrue(text, text.startsWith("OB Execution Time Report ("));
        // The report must not list missing execution time scripts, meaning the package's script
        // was found for this OB.
        assertFalse(text, text.contains("Execution Time Scripts that were missing"));
        // exposure 600 s (00:10:00), execution time 600 + 300 + 60 s (00:16:00)
        assertTrue(text, text.contains("067.C-0008") && text.matches("(?s).*Cepheid-1 +00:10:00.000 +00:16:00.000.*"));
    }
}
