/*
 * Exercises AttachFindingCharts.doAttach on a fresh ObservationBlock whose files live in a
 * per-test temporary folder. setUp installs a new AppConfig with its standard keys pointed at that
 * folder, plus a new ObjectFactory. tearDown puts the saved AppConfig back and deletes the folder,
 * so each test sees only its own files and settings. The helpers build an OB that has a run and
 * write all-black square JPEGs. The tests check the chart's name and CRC32, a save and reread
 * through LocalDirMgr, and that nothing is attached when one file exceeds the size limit.
 */
package org.renvivel.ohs.phase2.apps.p2pp.actions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.renvivel.ohs.dfs.FindingChart;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.LocalDirMgr;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.phase2.apps.p2pp.MyPersistCfg;
import org.renvivel.ohs.phase2.apps.p2pp.Persistence;

/**
 * Attaching a JPEG file as a finding chart of an OB (AttachFindingCharts.doAttach, what the action
 * does with the files picked in its chooser), and the size limit of the application's settings.
 */
public class AttachFindingChartsTest {

    private File dir;
    private AppConfig savedAppConfig;

    @Before
    public void setUp() throws Exception {
        dir = Files.createTempDirectory("fc").toFile();
        // Saved before it is replaced, so tearDown can restore the process-wide settings that
        // other test classes share.
        savedAppConfig = AppConfig.getAppConfig();
        AppConfig cfg = new AppConfig();
        cfg.setStandardOHSKeys(dir.getPath(), dir.getPath());
        AppConfig.setAppConfig(cfg);
        ObjectFactory.setFactory(new ObjectFactory());
    }

    @After
    public void tearDown() throws Exception {
        AppConfig.setAppConfig(savedAppConfig);
        FileUtils.deleteDirectory(dir);
    }

    private ObservationBlock newOB() {
        ObservationBlock ob = (ObservationBlock) ObjectFactory.getFactory().createRecursive(ObservationBlock.class);
        ob.setName("Cepheid-1");
        ObservingRun run = new ObservingRun();
        run.setName("067.C-0008/SM/FORS1");
        ob.setObsRun(run);
        return ob;
    }

    private File jpeg(String name, int size) throws Exception {
        File f = new File(dir, name);
        // A new TYPE_INT_RGB image has all pixels zero, so this is a black square of size by size
        // pixels; the limit test uses a large size to get a large file.
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f;
    }

    @Test
    public void aJpegFileBecomesAFindingChartOfTheOB() throws Exception {
        ObservationBlock ob = newOB();
        File chart = jpeg("field.jpg", 64);

        // 0 is the result the tests take as success; the size-limit test expects -1 when nothing
        // is attached.
        assertEquals(0, AttachFindingCharts.doAttach(ob, new File[] { chart }, Media.LOCAL, dir.getPath()));

        FindingChart[] charts = ob.getFindingCharts();
        assertEquals(1, charts.length);
        assertEquals("field.jpg", charts[0].getFcName());
        // The stored checksum must equal the CRC32 of the file's bytes as read from disk, so the
        // chart carries the file contents unchanged.
        CRC32 crc = new CRC32();
        crc.update(FileUtils.readFileToByteArray(chart));
        assertEquals(crc.getValue(), charts[0].getCheckSum());
    }

    @Test
    public void anAttachedChartIsSavedWithTheOBAndReadBack() throws Exception {
        Config savedConfig = Config.getCfg();
        // Persistence runs under the P2PP persistence config; the previous config is restored in
        // finally so later tests are not affected.
        Config.setCfg(new MyPersistCfg());
        try {
            Persistence p2pp = new Persistence();
            LocalDirMgr cache = new LocalDirMgr(dir.getAbsolutePath(), 101);
            p2pp.setStorageManager(Media.LOCAL, cache);
            ObservationBlock ob = newOB();
            // The OB is registered in the local store before attaching, so putBusObj afterwards
            // writes the OB with its chart into the cache folder.
            p2pp.recursiveRegister(Media.LOCAL, cache.getRoot(), ob);
            File chart = jpeg("field.jpg", 64);
            assertEquals(0, AttachFindingCharts.doAttach(ob, new File[] { chart }, Media.LOCAL, dir.getPath()));
            p2pp.putBusObj(ob);

            // A separate manager on the same folder, so the read back does not go through the
            // instance that wrote the OB.
            LocalDirMgr again = new LocalDirMgr(dir.getAbsolutePath(), 101);
            ObservationBlock back = (ObservationBlock) again.read(again.getRoot(), ob.getId(), ObservationBlock.class).getObject();
            assertEquals(1, back.getFindingCharts().length);
            assertEquals("field.jpg", back.getFindingCharts()[0].getFcName());
            assertArrayEquals(FileUtils.readFileToByteArray(chart), back.getFindingCharts()[0].getFcData());
        } finally {
            Config.setCfg(savedConfig);
        }
    }

    @Test
    public void aFileOverTheSizeLimitAttachesNoneOfTheFiles() throws Exception {
        // The limit is set to 2000 in this test's own AppConfig, and the 400-pixel image is meant
        // to cross it. The result is -1 and neither file is attached, including the small one
        // listed first.
        AppConfig.getAppConfig().setValue("MAX.FINDING.CHARTSSIZE", "2000");
        ObservationBlock ob = newOB();
        File small = jpeg("small.jpg", 8);
        File large = jpeg("large.jpg", 400);

        assertEquals(-1, AttachFindingCharts.doAttach(ob, new File[] { small, large }, Media.LOCAL, dir.getPath()));
        assertEquals(0, ob.getFindingCharts().length);
    }
}
