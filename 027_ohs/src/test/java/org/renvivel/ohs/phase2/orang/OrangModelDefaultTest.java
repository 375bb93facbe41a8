/*
 * Tests the change flags of OrangModelDefault, built with null. setUp installs an AppConfig
 * holding the observatory latitude and longitude, plus the OT persistence config. Both
 * process-wide singletons are saved in setUp and restored in tearDown.
 */
package org.renvivel.ohs.phase2.orang;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.phase2.apps.ot.MyPersistCfg;

/**
 * The ranking window takes its options into the model at each Compute (and timeline Show); with
 * no telescope or instrument "today" queue, its two lists are empty and hand no choice (null).
 */
public class OrangModelDefaultTest {

    private AppConfig savedAppConfig;
    private Config savedConfig;

    @Before
    public void setUp() throws Exception {
        savedAppConfig = AppConfig.getAppConfig();
        savedConfig = Config.getCfg();
        AppConfig cfg = new AppConfig();
        // Site coordinates are set here, before any test constructs a model.
        cfg.setValue("OBSERVATORY.LAT", "-24.6");
        cfg.setValue("OBSERVATORY.LONG", "-70.4");
        AppConfig.setAppConfig(cfg);
        Config.setCfg(new MyPersistCfg());
    }

    @After
    public void tearDown() {
        AppConfig.setAppConfig(savedAppConfig);
        Config.setCfg(savedConfig);
    }

    @Test
    public void aSecondComputeWithNoTelescopeOrInstrumentChosen() {
        OrangModelDefault model = new OrangModelDefault(null);
        // Two Compute rounds with nothing chosen: setting null over null must not raise either
        // changed flag, while a real telescope name afterwards does.
        for (int compute = 1; compute <= 2; compute++) {
            model.setSelectedTelescope(null);
            model.setSelectedInstrument(null);
        }
        assertFalse(model.isSelectedTelescopeChanged());
        assertFalse(model.isSelectedInstrumentChanged());
        model.setSelectedTelescope("UT1");
        assertTrue(model.isSelectedTelescopeChanged());
    }

    @Test
    public void aResetClearsAChangedEndDate() {
        OrangModelDefault model = new OrangModelDefault(null);
        // Moving the end date one day (86400000 ms) past the model's own end date marks the
        // visibility constraint changed. setModelChanged(false) clears both that flag and
        // optionsChanged.
        model.setEndDate(new Date(model.getEndDate().getTime() + 86400000L));
        assertTrue(model.visibilityConstraintChanged());
        model.setModelChanged(false);
        assertFalse(model.visibilityConstraintChanged());
        assertFalse(model.optionsChanged());
    }
}
