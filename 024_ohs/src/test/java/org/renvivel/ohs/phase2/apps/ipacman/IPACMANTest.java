/*
 * Tests IPACMAN against the database described by the shipped ipacman-db.cf. They cover the
 * package browser query, the Observing Runs report, the Verify IP report, a package whose version
 * is not a number, and the package file name rule. Each database test repeats the same setup in
 * order. It installs a fresh AppConfig, sets the standard keys from the config directory, loads
 * the direct database config from the cf file, and then installs MyPersistCfg as the persistence
 * Config. The verify tests also point ZipUtils at a per-test temporary folder.
 */
package org.renvivel.ohs.phase2.apps.ipacman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.core.dbb.server.DbbQuery;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlQueryChunks;
import org.renvivel.ohs.dbase.phase2.InstrumentPackageDBIO;
import org.renvivel.ohs.instruments.ZipUtils;
import org.renvivel.ohs.phase2.apps.ipacman.actions.VerifyIPAction;
import org.renvivel.ohs.persistence.Config;

/**
 * IPACMAN's package list on the Sybase stand-in (obrep2's instrument_packages, outer-joined with
 * ip_periods on version and inst_name together for the Period column), set
 * up from the shipped config/ipacman-db.cf as IPACMAN.readCfgs does, and its package file name rule.
 */
public class IPACMANTest {

    /**
     * Each test gets a fresh root, which the verify tests hand to ZipUtils, so extracted packages
     * are deleted with the folder.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void listsTheInstrumentPackagesOfTheRepository() throws Exception {
        File dbCf = new File(getClass().getResource("/ipacman/config/ipacman-db.cf").toURI());
        AppConfig.setAppConfig(new AppConfig());
        AppConfig cfg = AppConfig.getAppConfig();
        cfg.setStandardOHSKeys(dbCf.getParent());
        cfg.setupDbDirectConfig("", dbCf);
        Config.setCfg(new MyPersistCfg());

        DbbSqlEngine engine = BrowserConfig.getEngine();
        DbbSqlQueryChunks chunks = new DbbSqlQueryChunks();
        // Row arrays come back in this column order, four from instrument_packages and the period
        // from ip_periods, read as Integer. That is why indices 0 to 4 are asserted below.
        chunks.columns = new DbbSqlChunk[] {
            new DbbSqlChunk(BrowserConfig.ip, "inst_name", "Instrument"),
            new DbbSqlChunk(BrowserConfig.ip, "version", "Version"),
            new DbbSqlChunk(BrowserConfig.ip, "added_by", "Added by"),
            new DbbSqlChunk(BrowserConfig.ip, "comment", "Comments"),
            new DbbSqlChunk(BrowserConfig.ipp, "period", "Period", Integer.class) };
        DbbQuery query = engine.startQuery(chunks);
        // Up to 10 rows are fetched, so an unexpected extra package would show up as a size other
        // than 1.
        query.setNumOfRowsToGet(10);
        query.readRows();
        Vector rows = query.getResult().getDataVector();
        // The query is closed before any assertion, so a failing check cannot leave it open.
        query.close();
        assertEquals(1, rows.size());
        Object[] row = (Object[]) rows.get(0);
        assertEquals("FORS1", row[0]);
        assertEquals(80.0, ((Number) row[1]).doubleValue(), 0.0);
        assertEquals("ipadmin", row[2]);
        assertEquals("FORS1 package", row[3]);
        assertEquals(67, ((Number) row[4]).intValue());
    }

    /** Reports > Observing Runs for FORS1, any version, period 67: the runs' table lists adams's run. */
    @Test(timeout = 60000)
    public void observingRunsListsTheRunsOfTheInstrumentAndPeriod() throws Exception {
        File dbCf = new File(getClass().getResource("/ipacman/config/ipacman-db.cf").toURI());
        AppConfig.setAppConfig(new AppConfig());
        AppConfig cfg = AppConfig.getAppConfig();
        cfg.setStandardOHSKeys(dbCf.getParent());
        cfg.setupDbDirectConfig("", dbCf);
        Config.setCfg(new MyPersistCfg());

        CheckObsRuns runs = new CheckObsRuns("FORS1", InstrumentPackageDBIO.anyVersion, new int[] {67}, null);
        // The JTable is the view of the scroll pane that is the content pane's first component.
        // Its model is still readable after the dialog is disposed.
        JTable table = (JTable) ((JScrollPane) runs.getContentPane().getComponent(0)).getViewport().getView();
        runs.dispose();
        assertEquals(1, table.getRowCount());
        // Column 2 holds the programme id, column 4 the period as the string "67", and column 6
        // the version with two decimals, "80.00".
        assertEquals("067.C-0008", table.getValueAt(0, 2));
        assertEquals("67", table.getValueAt(0, 4));
        assertEquals("80.00", table.getValueAt(0, 6));
    }

    /** Reports > Verify IP on the package of the row: extracted as the action does, its report shown. */
    @Test(timeout = 60000)
    public void verifyIPReportsOnThePackageOfTheRepository() throws Exception {
        File dbCf = new File(getClass().getResource("/ipacman/config/ipacman-db.cf").toURI());
        AppConfig.setAppConfig(new AppConfig());
        AppConfig cfg = AppConfig.getAppConfig();
        cfg.setStandardOHSKeys(dbCf.getParent());
        cfg.setupDbDirectConfig("", dbCf);
        Config.setCfg(new MyPersistCfg());
        ZipUtils.setTmpDir(tmp.getRoot().getPath());

        // getIP returns a file name relative to the directory it was given, so the separator is
        // appended here before the two are joined.
        String dir = ZipUtils.makeNewTmpDir().toString() + File.separator;
        VerifyIPAction.generateReport(dir + InstrumentPackageDBIO.getIP("FORS1", 80.0f, dir, false));
        String report = null;
        // generateReport shows its result in a frame, which is found by the title "IP Report" and
        // visibility. If none is found, report stays null and contains throws.
        for (Frame f : Frame.getFrames())
            if (f instanceof JFrame && "IP Report".equals(f.getTitle()) && f.isVisible())
                report = text(((JFrame) f).getContentPane());
        assertTrue(report, report.contains("Processing instrument: default.isf\nNo critical errors"));
        assertTrue(report, report.contains("Finished processing template FORS1_img_obs_exp"));
    }

    /** A package file whose directory version is not a number is reported, not thrown. */
    @Test(timeout = 60000)
    public void verifyIPReportsAVersionThatIsNotANumber() throws Exception {
        File dbCf = new File(getClass().getResource("/ipacman/config/ipacman-db.cf").toURI());
        AppConfig.setAppConfig(new AppConfig());
        AppConfig cfg = AppConfig.getAppConfig();
        cfg.setStandardOHSKeys(dbCf.getParent());
        cfg.setupDbDirectConfig("", dbCf);
        Config.setCfg(new MyPersistCfg());
        ZipUtils.setTmpDir(tmp.getRoot().getPath());

        String dir = ZipUtils.makeNewTmpDir().toString() + File.separator;
        File zip = new File(dir + InstrumentPackageDBIO.getIP("FORS1", 80.0f, dir, false));
        // "80x00" cannot be read as a version. verifyIP(true) records this in its report, and the
        // assertion checks the report instead of expecting an exception.
        File renamed = new File(dir + "FORS1-80x00-20010301.zip");
        assertTrue(zip.renameTo(renamed));
        ZipUtils zu = new ZipUtils(renamed.getPath());
        zu.verifyIP(true);
        assertTrue(zu.getReport(), zu.getReport().contains("Illegal version number in first level directory name"));
    }

    /**
     * Searches depth first and returns the text of the first JTextComponent, or null if none
     * exists. A matching nested container is searched twice, once to test and once to return.
     */
    private static String text(Container c) {
        for (Component k : c.getComponents()) {
            if (k instanceof JTextComponent)
                return ((JTextComponent) k).getText();
            if (k instanceof Container && text((Container) k) != null)
                return text((Container) k);
        }
        return null;
    }

    @Test
    public void packageFileNamesMustCarryInstrumentVersionTwoDigitRevisionAndDate() {
        // Accepted names have a letter first, two decimals and an eight-digit date. Rejected cases
        // have one decimal, "080", five digits, a seven-digit date, a leading digit, or a .tar
        // suffix.
        assertTrue(DbWin.checkIPfileName("FORS1-80.00-20010301.zip"));
        assertTrue(DbWin.checkIPfileName("SINFONI-3.14-20031231.zip"));
        assertFalse(DbWin.checkIPfileName("FORS1-80.0-20010301.zip"));
        assertFalse(DbWin.checkIPfileName("FORS1-080.00-20010301.zip"));
        assertFalse(DbWin.checkIPfileName("FORS1-10000.00-20010301.zip"));
        assertFalse(DbWin.checkIPfileName("FORS1-80.00-2001031.zip"));
        assertFalse(DbWin.checkIPfileName("1FORS-80.00-20010301.zip"));
        assertFalse(DbWin.checkIPfileName("FORS1-80.00-20010301.tar"));
    }
}
