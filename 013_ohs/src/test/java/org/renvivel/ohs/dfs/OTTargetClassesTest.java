package org.renvivel.ohs.dfs;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.OHSApplication;

/**
 * The OT reads the target object classes from its config folder at start (OT, -Dfcviewer=true
 * too); an OB's target read from the database takes its class from them (the finding-chart
 * viewer's "Finding Charts View" reads the whole OB).
 */
public class OTTargetClassesTest {

    private final AppConfig savedAppConfig = AppConfig.getAppConfig();
    private final String[] savedClasses = Target.getObjectClassValues();

    @After
    public void tearDown() {
        AppConfig.setAppConfig(savedAppConfig);
        Target.setObjectClassValues(savedClasses);
    }

    @Test
    public void theShippedConfigGivesTheTargetClasses() throws Exception {
        AppConfig cfg = new AppConfig();
        AppConfig.setAppConfig(cfg);
        cfg.setStandardOHSKeys(new File(getClass().getResource("/phase2/ot/config/ot-db.cf").toURI()).getParent());
        OHSApplication.initialiseTargetObjectClass();

        Target target = new Target();
        target.setObjectClass("Galaxy");
        assertEquals("Galaxy", target.getObjectClass().trim());
        target.setObjectClass("no such class");
        assertEquals("Unknown", target.getObjectClass().trim());
    }
}
