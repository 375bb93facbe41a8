package org.renvivel.ohs.visibility;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.renvivel.ohs.dal.utils.configuration.Configuration;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;
import org.renvivel.ohs.phase2.apps.ot.gui.OTConfiguration;

/**
 * The air mass PCF that VisibilityCalcUtils builds for its caller.
 */
public class VisibilityCalcUtilsTest {

    @BeforeClass
    public static void setUp() {
        Configuration.init(new OTConfiguration());
        OTAppConfig cfg = new OTAppConfig();
        cfg.setStandardOTConfigurationKeys();
        OTAppConfig.setAppConfig(cfg);
    }

    @AfterClass
    public static void tearDown() {
        OTAppConfig.setAppConfig(null);
    }

    /** An air mass of 2.2 over a constraint of 2.0 is stored in the caller's PCF as out of constraint (2.5). */
    @Test
    public void theCallersAirMassPCFFiltersByTheConstraint() {
        PCF airmass = new PCF();
        airmass = new VisibilityCalcUtils().initAirMassPCF(2.0, airmass);
        airmass.addInterval(new Date(1000000), new Date(2000000), 2.2);
        assertEquals(2.5, airmass.getValueAt(new Date(1500000)), 0.0);
        airmass.addInterval(new Date(3000000), new Date(4000000), 1.3);
        assertEquals(1.3, airmass.getValueAt(new Date(3500000)), 0.0);
    }
}
