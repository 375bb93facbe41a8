/*
 * setUp replaces the global AppConfig and Config with ones built from the ot-db.cf and site.cf
 * test resources. tearDown restores the saved pair, so later tests keep their own settings. The
 * tests read the FORS2 report definition, build a parameter from a key node, add an OB row through
 * the browser's static helpers and inspect the browser's default columns.
 */
package org.renvivel.ohs.phase2.apps.ot.configreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.utilities.DefaultGTreeNode;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.phase2.apps.ot.MyPersistCfg;
import org.renvivel.ohs.phase2.apps.ot.gui.ConfigReportBrowser;

/**
 * The OT's Reports > Config Reports: the report's keys of an instrument come from the OT's settings
 * (site.cf), and its OBs go to the report browser's temporary table.
 */
public class ConfigReportTest {

    private AppConfig savedAppConfig;
    private Config savedConfig;

    @Before
    public void setUp() throws Exception {
        savedAppConfig = AppConfig.getAppConfig();
        savedConfig = Config.getCfg();
        AppConfig cfg = new AppConfig();
        // The new AppConfig is installed before it is filled, so the calls below change the one
        // already in use.
        AppConfig.setAppConfig(cfg);
        cfg.setStandardOHSKeys("config");
        cfg.setupDbDirectConfig("", new File(getClass().getResource("/phase2/ot/config/ot-db.cf").toURI()));
        cfg.addParamfile(new File(getClass().getResource("/phase2/ot/config/site.cf").toURI()).getPath());
        Config.setCfg(new MyPersistCfg());
    }

    @After
    public void tearDown() {
        AppConfig.setAppConfig(savedAppConfig);
        Config.setCfg(savedConfig);
    }

    @Test
    public void theOTSettingsDefineTheFors2Report() {
        ConfigReport report = new ConfigReport();
        assertTrue(report.isReportSupported("FORS2"));
        // The first entry of the FORS2 report is the exposure-time key, and its template parameter
        // at index 1 is DET.WIN1.UIT1.
        ConfigReportParameter key = (ConfigReportParameter) report.getReportConfig("FORS2").elementAt(0);
        assertEquals("Exposure time", key.getName());
        assertEquals("DET.WIN1.UIT1", key.getTemplateParameter(1));
    }

    /** A key whose own value is empty is made from its children alone. */
    @Test
    public void aKeyWithAnEmptyValueIsMadeFromItsChildren() {
        DefaultGTreeNode key = new DefaultGTreeNode("KEY2", "");
        key.addChild(new DefaultGTreeNode("TPL", "INS.FILT1.NAME"));
        ConfigReportParameter param = new ConfigReport().createParameter(key);
        // The empty value falls back to the value of the TPL child as the name, and the one child
        // gives a count of 1.
        assertEquals("INS.FILT1.NAME", param.getName());
        assertEquals(1, param.getParameterCount());
    }

    @Test
    public void anOBOfTheReportGoesToItsTable() {
        // The table has to exist before an OB is added; both static helpers report success by
        // returning true.
        assertTrue(ConfigReportBrowser.createConfigReportTable());
        assertTrue(ConfigReportBrowser.addToOBToConfigReportTable(300101, "O", "A", "067.A-0001(A)", "NGC 253 MOS",
            "00:47:33.000", 1));
    }

    /** The report's table shows its OBs under the labels its selection reads ("OB ID", "Type"). */
    @Test
    public void theReportBrowserQueriesItsOwnColumns() throws Exception {
        ConfigReportBrowser crb = new ConfigReportBrowser("Configuration Report");
        DbbSqlChunk[] columns = crb.getView().getSqlEngine().getDefaultColumnsChunk();
        assertEquals(7, columns.length);
        assertEquals("OB ID", columns[0].getLabelWithoutQuotes());
    }
}
