/*
 * Checks that the finding-chart browser's table lists only the OBs queued for the local host, each
 * with its chart file name. setUp swaps in fresh global AppConfig and Config objects built from
 * fcv-db.cf. It then writes one execution-sequence row for this host, one for 'another-host' and
 * one finding-chart row. tearDown disposes the window, deletes exactly those rows and restores the
 * saved globals. The test polls the table because its rows are filled by the view's own query
 * thread.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;

import javax.swing.JTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.phase2.apps.ot.MyPersistCfg;

/**
 * The OT as finding-chart viewer (OT -Dfcviewer=true, on its shipped config/fcv-db.cf): the browser
 * lists the OBs of this host's execution sequence with their finding charts, not another host's.
 */
public class FindingChartBrowserTest {

    private AppConfig savedAppConfig;
    private Config savedConfig;
    private FindingChartBrowser browser;

    @Before
    public void setUp() throws Exception {
        // AppConfig and Config are process-wide, so they are saved here and put back in tearDown;
        // otherwise later tests would run on this test's configuration.
        savedAppConfig = AppConfig.getAppConfig();
        savedConfig = Config.getCfg();
        AppConfig cfg = new AppConfig();
        AppConfig.setAppConfig(cfg);
        cfg.setStandardOHSKeys("config");
        cfg.setupDbDirectConfig("", new File(getClass().getResource("/phase2/ot/config/fcv-db.cf").toURI()));
        Config.setCfg(new MyPersistCfg());
        ObjectFactory.setFactory(new ObjectFactory());
        // The host name comes from ExecutionSequenceBView.getHostNameNODot, so OB 300101 belongs
        // to this host and OB 300102, under 'another-host', is the one the browser must leave out.
        update("INSERT INTO online_execution_sequence (ob_id, hostname, sequence) VALUES (300101, '"
            + ExecutionSequenceBView.getHostNameNODot() + "', 0), (300102, 'another-host', 0)");
        update("INSERT INTO finds_view (ob_id, fc_name) VALUES (300101, 'ngc253_fc.jpg')");
    }

    @After
    public void tearDown() throws Exception {
        // The browser is null when the test failed before constructing it, so dispose is skipped
        // then.
        if (browser != null) {
            browser.dispose();
        }
        // Deletes only the rows inserted in setUp, so the next run's inserts of the same ids do
        // not collide.
        update("DELETE FROM online_execution_sequence WHERE ob_id IN (300101, 300102)");
        update("DELETE FROM finds_view WHERE ob_id = 300101 AND fc_name = 'ngc253_fc.jpg'");
        AppConfig.setAppConfig(savedAppConfig);
        Config.setCfg(savedConfig);
    }

    private static void update(String sql) throws Exception {
        // Opens a separate connection per statement, outside the application's persistence layer;
        // the finally block closes it even when the update throws.
        Connection con = DriverManager.getConnection("jdbc:sybase:Tds:localhost:4100/obrep2", "ot", "ot");
        try {
            con.createStatement().executeUpdate(sql);
        } finally {
            con.close();
        }
    }

    /**
     * Depth-first search that returns the first JTable in the component tree, or null if there is
     * none; the test assumes the browser holds exactly one table.
     */
    private static JTable table(Container c) {
        for (Component child : c.getComponents()) {
            JTable t = child instanceof JTable ? (JTable) child
                : child instanceof Container ? table((Container) child) : null;
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    @Test
    public void listsTheOBsOfThisHostsExecutionSequenceWithTheirFindingCharts() throws Exception {
        browser = new FindingChartBrowser("Finding Chart Viewer");
        JTable table = table(browser.getContentPane());
        // Waits up to 150 × 100 ms = 15 s for the first row; if none arrives, the loop just ends
        // and the count assertion fails with 0.
        for (int i = 0; i < 150 && table.getRowCount() == 0; i++) {
            Thread.sleep(100); // the query runs in the view's own thread
        }
        // An extra pause after the first row, so a late row for the other host would show up and
        // break the count of 1.
        Thread.sleep(300);
        assertEquals(1, table.getRowCount());
        assertEquals(300101, ((Number) table.getValueAt(0, 0)).intValue());
        // The title in column 3 is not inserted by this test; it comes from data already stored
        // for OB 300101.
        assertEquals("NGC 253 MOS", table.getValueAt(0, 3));
        assertEquals("ngc253_fc.jpg", table.getValueAt(0, 4));
    }
}
