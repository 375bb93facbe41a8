/*
 * Builds two OBs from the extracted package's templates that differ only in name. It compares them
 * with OBDifferenceBuilder using the difference configuration from the test resources, renders the
 * resulting XML as HTML through OB.xsl, and checks cells of the resulting table. setUp only swaps
 * the config singletons and the object factory. tearDown restores them, resets the instrument list
 * and deletes the directory.
 */
package org.renvivel.ohs.phase2.actions;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;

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
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.OBDifferenceBuilder;
import org.renvivel.ohs.persistence.OBDifferenceXSLTransform;
import org.renvivel.ohs.phase2.apps.p2pp.MyPersistCfg;

/**
 * Reports > OB Difference (OBDiffAction) on two complete FORS1 OBs, with the files it reads from
 * P2PP's shipped config folder: OBDiffConfig.xml for the difference, OB.xsl for its HTML.
 */
public class OBDiffActionTest {

    /**
     * Receives the extracted instrument package and is deleted in tearDown.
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
        InstrumentList.resetInstrumentList();
        FileUtils.deleteDirectory(dir);
    }

    /**
     * Creates a complete OB: recursive creation gives it a target and a description, and it gets
     * its own run, one acquisition template, one exposure template and the given RA. Each call
     * builds a separate run object, so the two OBs share a run name but not a run instance.
     */
    private ObservationBlock ob(Instrument fors1, String name, int ra) throws Exception {
        ObservationBlock ob = (ObservationBlock) ObjectFactory.getFactory().createRecursive(ObservationBlock.class);
        ob.setName(name);
        ObservingRun run = new ObservingRun();
        run.setName("067.C-0008/SM/FORS1");
        ob.setObsRun(run);
        ob.getOd().setInstrument("FORS1", 80.0f);
        ob.setTemplateSignature(TemplateSignatureFactory.getTemplate(fors1, "FORS1_img_acq"));
        ob.getOd().appendSignature(TemplateSignatureFactory.getTemplate(fors1, "FORS1_img_obs_exp"));
        ob.getTarget().setRA(ra);
        return ob;
    }

    @Test
    public void twoOBsAreComparedWithTheShippedConfiguration() throws Exception {
        InputStream ip = getClass().getResourceAsStream("/ip/FORS1-80.0.zip");
        try {
            ZipUtils.extract(ip, dir.getAbsolutePath(), null, true);
        } finally {
            ip.close();
        }
        InstrumentList.resetInstrumentList();
        InstrumentList.setupInstrumentList(false, null, dir.getAbsolutePath());
        Instrument fors1 = InstrumentList.getInstance().getInstrument("FORS1", 80.0f);
        // Resolves the resource folder that holds OBDiffConfig.xml. OB.xsl must sit in the same
        // folder, because both paths are built from it.
        String config = new File(getClass().getResource("/p2pp/config/OBDiffConfig.xml").toURI()).getParent();

        // The builder reads the configuration from the given path and returns the difference as an
        // XML string, which the transform then turns into HTML.
        String xml = new OBDifferenceBuilder(config + "/OBDiffConfig.xml").compareObservationBlocksToXML(
            ob(fors1, "Cepheid-1", 18819000), ob(fors1, "Cepheid-2", 18819000));
        String html = new OBDifferenceXSLTransform(config + "/OB.xsl").simpleTransformToString(xml);

        // Each OB name appears in its own cell.
        assertTrue(html, html.contains("<td>Cepheid-1</td>") && html.contains("<td>Cepheid-2</td>"));
        assertTrue(html, html.contains("<tr class=\"Changed\">") && html.contains("<td>Right Ascension</td>"));
        // The exposure template is present in both OBs, and an Equal cell must appear in the
        // table.
        assertTrue(html, html.contains("<td>FORS1_img_obs_exp</td>") && html.contains("<td>Equal</td>"));
    }
}
