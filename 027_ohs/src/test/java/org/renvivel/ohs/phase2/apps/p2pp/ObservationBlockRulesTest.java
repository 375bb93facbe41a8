/*
 * Checks the rules P2PP applies to an observation block: verifyBO names a missing acquisition
 * template, verify also asks for an observation template in the OD, and verifyCheck turns true
 * only when both are satisfied. Templates come from the FORS1 v80.0 package, unpacked from a test
 * resource into a temporary directory and loaded through InstrumentList. The last test saves an OB
 * through Persistence into a local cache and reads it back through a second LocalDirMgr on the
 * same directory. setUp swaps in fresh configuration globals; tearDown restores the recorded ones,
 * resets the instrument list and removes the directory.
 */
package org.renvivel.ohs.phase2.apps.p2pp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.TemplateSignatureFactory;
import org.renvivel.ohs.instruments.ZipUtils;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.LocalDirMgr;
import org.renvivel.ohs.persistence.Media;

/**
 * The rules P2PP applies to an observation block: verification names a missing acquisition
 * template until one of the run's instrument package (the shipped FORS1 v80.0) is set, and an OB
 * saved in the local cache is read back with its changes.
 */
public class ObservationBlockRulesTest {

    /**
     * Holds the unpacked instrument package in two tests and the local cache in the third.
     */
    private File dir;
    private AppConfig savedAppConfig;
    private Config savedConfig;

    @Before
    public void setUp() throws Exception {
        dir = java.nio.file.Files.createTempDirectory("p2pp").toFile();
        savedAppConfig = AppConfig.getAppConfig();
        savedConfig = Config.getCfg();
        AppConfig.setAppConfig(new AppConfig());
        Config.setCfg(new MyPersistCfg());
        ObjectFactory.setFactory(new ObjectFactory());
    }

    @After
    public void tearDown() throws Exception {
        AppConfig.setAppConfig(savedAppConfig);
        Config.setCfg(savedConfig);
        // Clears the FORS1 package loaded by a test, so the next test does not start with it.
        InstrumentList.resetInstrumentList();
        FileUtils.deleteDirectory(dir);
    }

    private static ObservationBlock newOB() {
        ObservationBlock ob = (ObservationBlock) ObjectFactory.getFactory().createRecursive(ObservationBlock.class);
        ob.setName("Cepheid-1");
        return ob;
    }

    @Test
    public void verificationAsksForTheAcquisitionTemplateOfThePackage() throws Exception {
        ObservationBlock ob = newOB();
        // The verifyBO text doubles as the failure message, so a failed check shows exactly what
        // verification reported.
        assertTrue(ob.verifyBO(), ob.verifyBO().contains("Acquisition Template not defined"));
        // verifyCheck is false as long as verification still reports a problem.
        assertFalse(ob.verifyCheck());

        InputStream ip = getClass().getResourceAsStream("/ip/FORS1-80.0.zip");
        try {
            ZipUtils.extract(ip, dir.getAbsolutePath(), null, true);
        } finally {
            ip.close();
        }
        InstrumentList.resetInstrumentList();
        InstrumentList.setupInstrumentList(false, null, dir.getAbsolutePath());
        Instrument fors1 = InstrumentList.getInstance().getInstrument("FORS1", 80.0f);
        // Precondition: the package's templates are valid, so a later verification error cannot
        // come from the package itself.
        assertFalse(fors1.hasInvalidTemplates());
        ob.setTemplateSignature(TemplateSignatureFactory.getTemplate(fors1, "FORS1_img_acq"));
        // An empty string from verifyBO means no rule is broken.
        assertEquals("", ob.verifyBO());
    }

    @Test
    public void theFullCheckAsksForAnObservationTemplateBesidesTheAcquisition() throws Exception {
        ObservationBlock ob = newOB();
        InputStream ip = getClass().getResourceAsStream("/ip/FORS1-80.0.zip");
        try {
            ZipUtils.extract(ip, dir.getAbsolutePath(), null, true);
        } finally {
            ip.close();
        }
        InstrumentList.resetInstrumentList();
        InstrumentList.setupInstrumentList(false, null, dir.getAbsolutePath());
        ob.setTemplateSignature(TemplateSignatureFactory.getTemplate(
                InstrumentList.getInstance().getInstrument("FORS1", 80.0f), "FORS1_img_acq"));

        // The acquisition template alone is enough for verifyBO, while verify goes further and
        // also inspects the observation description.
        assertEquals("", ob.verifyBO());
        assertTrue(ob.verify(), ob.verify().contains("There are no Template Signatures in the Observation Description."));
        assertFalse(ob.verifyCheck());

        // Adding one observation template to the OD clears the last error, so verify returns empty
        // and verifyCheck becomes true.
        ob.getOd().appendSignature(TemplateSignatureFactory.getTemplate(
                InstrumentList.getInstance().getInstrument("FORS1", 80.0f), "FORS1_img_obs_exp"));
        assertEquals("", ob.verify());
        assertTrue(ob.verifyCheck());
    }

    @Test
    public void anOBSavedInTheLocalCacheIsReadBackWithItsName() throws Exception {
        // A standalone Persistence, not installed as the singleton, is enough to register and
        // save.
        Persistence p2pp = new Persistence();
        LocalDirMgr cache = new LocalDirMgr(dir.getAbsolutePath(), 101);
        p2pp.setStorageManager(Media.LOCAL, cache);
        ObservationBlock ob = newOB();
        p2pp.recursiveRegister(Media.LOCAL, cache.getRoot(), ob);
        // The name changes after registration, so reading back "Cepheid-2" proves putBusObj wrote
        // the change to disk.
        ob.setName("Cepheid-2");
        p2pp.putBusObj(ob);

        // A second manager on the same directory has nothing held in memory from the first, so the
        // read must come from the saved file.
        LocalDirMgr again = new LocalDirMgr(dir.getAbsolutePath(), 101);
        BusinessObject back = (BusinessObject) again.read(again.getRoot(), ob.getId(), ObservationBlock.class).getObject();
        assertTrue(back instanceof ObservationBlock);
        assertEquals("Cepheid-2", back.getName());
    }
}
