package org.renvivel.ohs.phase2.apps.ot.gui;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.OHSApplication;

/**
 * The OT reads its targets' classes from config/objClass.dat at start; without them no target (so no
 * whole OB: the visibility plot) can be read.
 */
public class OTTargetClassesTest {

    @Test
    public void shippedConfigGivesTheTargetClasses() throws Exception {
        AppConfig saved = AppConfig.getAppConfig();
        String[] savedClasses = Target.getObjectClassValues();
        AppConfig cfg = new AppConfig();
        AppConfig.setAppConfig(cfg);
        cfg.setStandardOHSKeys(new File(getClass().getResource("/phase2/ot/config/ot-db.cf").toURI()).getParent());
        try {
            OHSApplication.initialiseTargetObjectClass();
            assertEquals(7, Target.getObjectClassValues().length);
            assertEquals("Galaxy", Target.getObjectClassValues()[2].trim());
        } finally {
            AppConfig.setAppConfig(saved);
            Target.setObjectClassValues(savedClasses);
        }
    }
}
