/*
 * Checks that populateReadmeFileReplicate, called on an observing run without an accepted readme,
 * throws an ObjectIOException with a fixed message. setUp installs an AppConfig read from ot-db.cf
 * and a MyPersistCfg, and tearDown puts back the saved ones.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.dbase.phase2.OTDbaseMgr;
import org.renvivel.ohs.phase2.apps.ot.MyPersistCfg;

/**
 * The OT's Readme > Readme Notes reads the readme accepted at the mountain of the selected OB's run
 * (obrep2..readme_replicate); run 31 of queue 102's OB has none, which the OT says so.
 */
public class ChileNotesReadmeTest {

    private AppConfig savedAppConfig;
    private Config savedConfig;

    @Before
    public void setUp() throws Exception {
        savedAppConfig = AppConfig.getAppConfig();
        savedConfig = Config.getCfg();
        AppConfig cfg = new AppConfig();
        AppConfig.setAppConfig(cfg);
        cfg.setStandardOHSKeys("config");
        cfg.setupDbDirectConfig("", new File(getClass().getResource("/phase2/ot/config/ot-db.cf").toURI()));
        Config.setCfg(new MyPersistCfg());
    }

    @After
    public void tearDown() {
        AppConfig.setAppConfig(savedAppConfig);
        Config.setCfg(savedConfig);
    }

    @Test
    public void aRunWithNoAcceptedReadmeIsSaidSo() throws Exception {
        ObservingRun run = new ObservingRun();
        // The run carries the unique id for table id 31, converted by the MyPersistCfg installed
        // in setUp.
        run.setId(Config.getCfg().tableToUniqueId(31, ObservingRun.class));
        try {
            // If the call returns normally the test fails; only ObjectIOException is caught, and
            // its message must match exactly.
            new OTDbaseMgr().populateReadmeFileReplicate(run);
            fail("run 31 has no accepted readme");
        } catch (ObjectIOException e) {
            assertEquals("Accepted Readme file not available", e.getMessage());
        }
    }
}
