/*
 * Checks OpcDbaseMgr's login against the eso_users rows, using the database settings from ot-db.cf
 * and the OT persistence configuration. setUp replaces the global AppConfig and Config, and
 * tearDown restores the ones saved before.
 */
package org.renvivel.ohs.ot;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.persistence.Config;

/**
 * The OT's login as ot.gui.OT sets it up: its database settings (config/ot-db.cf), the OT's
 * persistence configuration, and the Phase 1 storage manager checking the user id and password
 * in eso_users of the Sybase stand-in.
 */
public class OTLoginTest {

    private AppConfig savedAppConfig;
    private Config savedConfig;

    @Before
    public void setUp() throws Exception {
        savedAppConfig = AppConfig.getAppConfig();
        savedConfig = Config.getCfg();
        AppConfig cfg = new AppConfig();
        AppConfig.setAppConfig(cfg);
        // The standard keys are set on the new AppConfig before it reads the database settings
        // file.
        cfg.setStandardOHSKeys("config");
        File dbCfg = new File(getClass().getResource("/ot/config/ot-db.cf").toURI());
        cfg.setupDbDirectConfig("", dbCfg);
        Config.setCfg(new MyPersistCfg());
    }

    @After
    public void tearDown() {
        AppConfig.setAppConfig(savedAppConfig);
        Config.setCfg(savedConfig);
    }

    @Test
    public void userWithRightPasswordLogsIn() throws Exception {
        OpcDbaseMgr storage = new OpcDbaseMgr();
        // setUserId chooses the user that loginUser checks the password against.
        storage.setUserId(1);
        assertTrue(storage.loginUser("smithpw"));
    }

    @Test
    public void wrongPasswordOrUserWithoutPasswordIsRefused() throws Exception {
        OpcDbaseMgr storage = new OpcDbaseMgr();
        storage.setUserId(1);
        assertFalse(storage.loginUser("wrong"));
        // User 2 is refused even with user 1's correct password.
        storage.setUserId(2);
        assertFalse(storage.loginUser("smithpw"));
    }
}
