/*
 * Drives OrangEngine through the wizard's steps on a model filled the way the wizard fills it. The
 * steps run in order: load the queue's OBs, filter them by weather, filter them by constraints,
 * then rank them and create the result queues. setUp replaces the global AppConfig, Config and
 * AdaptorFactory, and resolves the script settings against the test resources. It then starts
 * Persistence with both database storage managers and runs the first three steps, so every test
 * starts from the filtered OB list. tearDown restores the saved globals.
 */
package org.renvivel.ohs.phase2.apps.ot.wizard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.renvivel.ohs.core.docview.datatrans.AdaptorFactory;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.dfs.QueueItem;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSAdaptorFactory;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.persistence.dbase.phase2.OTDbaseMgr;
import org.renvivel.ohs.phase2.apps.ot.MyPersistCfg;
import org.renvivel.ohs.phase2.apps.ot.Persistence;
import org.renvivel.ohs.phase2.orang.ObDataContainer;
import org.renvivel.ohs.phase2.orang.OrangModelDefault;
import org.renvivel.ohs.phase2.orang.OrangScriptException;
import org.renvivel.ohs.phase2.orang.OrangWidgetsData;
import org.renvivel.ohs.phase2.visiplot.VisiPlotOptions;
import org.renvivel.ohs.phase2.visiplot.VisiplotUtils;

/**
 * The OT's ranking wizard (Orang > Wizard) on the Sybase stand-in, its steps as the wizard runs
 * them on 003's engine, with the OT's settings (ot-db.cf, site.cf: the ranking scripts shipped
 * beside them) and persistence: user 1 picks the queue "UT1 tonight" (OBs 300101, 300102), the
 * engine loads, filters and ranks them with the script ByPriority and registers the result queues.
 */
public class OrangEngineTest {

    private AppConfig savedAppConfig;
    private Config savedConfig;
    private ObjectManager savedObjMgr;
    private AdaptorFactory savedAdaptors;

    private OrangEngine engine;
    private OrangModelDefault model;

    @Before
    public void setUp() throws Exception {
        // These are process-wide singletons that setUp replaces; saving them lets tearDown hand
        // the next test the state it had before.
        savedAppConfig = AppConfig.getAppConfig();
        savedConfig = Config.getCfg();
        savedObjMgr = ObjectManager.getObjectManager();
        savedAdaptors = AdaptorFactory.getInstance();
        // as the OT at start (OT.readCfgs, initialiseStorage) and after user 1 logs in
        AppConfig cfg = new AppConfig();
        AppConfig.setAppConfig(cfg);
        cfg.setStandardOHSKeys("config");
        cfg.setupDbDirectConfig("", new File(getClass().getResource("/phase2/ot/config/ot-db.cf").toURI()));
        cfg.addParamfile(new File(getClass().getResource("/phase2/ot/config/site.cf").toURI()).getPath());
        // the scripts' settings name folders of the OT's working folder, which holds config/
        File otDir = new File(getClass().getResource("/phase2/ot").toURI());
        // The shipped ORANG.SCRIPTDIR and ORANG.SETUP values are resolved against the phase2/ot
        // resource folder, so the scripts are looked up beside config/ and not in the JVM's
        // working folder.
        cfg.setValue("ORANG.SCRIPTDIR", new File(otDir, cfg.getValue("ORANG.SCRIPTDIR")).getPath());
        cfg.setValue("ORANG.SETUP", new File(otDir, cfg.getValue("ORANG.SETUP")).getPath());
        Config.setCfg(new MyPersistCfg());
        // The user is set before any engine call, so the load step selects the queue as user 1.
        Config.getCfg().setUserName(1);
        ObjectFactory.setFactory(new ObjectFactory());
        AdaptorFactory.setInstance(new OHSAdaptorFactory());
        // Persistence is started before its instance is used. Both media then get a storage
        // manager, so the engine can read phase 1 and phase 2 data.
        Persistence.startup();
        Persistence.getInstance().setStorageManager(Media.PHASE1_DB, new OpcDbaseMgr());
        Persistence.getInstance().setStorageManager(Media.PHASE2_DB, new OTDbaseMgr());

        // Orang > Wizard (gui.Orang): the engine, the wizard's data and model
        engine = new OrangEngine();
        OrangWidgetsData data = new OrangWidgetsData();
        model = new OrangModelDefault(data);
        // Step 1: the queue, from 2026-12-13T02:00:00 for 4 hours, every 10 minutes
        model.setObSelectionType(2);
        model.setSelectedQueues(new String[] {"UT1 tonight"});
        Date start = OrangWidgetsData.convertGUIisoDate("2026-12-13T02:00:00");
        model.setStartDate(start);
        // The end date is the start plus the "4" hours passed to getISOEndDate. With the 10-minute
        // step set next, the window is sampled over 24 intervals.
        model.setEndDate(OrangWidgetsData.convertGUIisoDate(OrangWidgetsData.getISOEndDate("4", start)));
        model.setStepInterval(10);
        // Each engine step works on the OB list that the step before it left, so the calls keep
        // the wizard's order.
        engine.loadObList(model);
        // Step 2: seeing 0.8"
        model.setSeeing("0.8");
        engine.filterObByWeather(model);
        // Step 3: the visibility constraints as they stand
        engine.filterObByConstraints(model);
        // Step 4: the algorithms are the shipped scripts
        assertArrayEquals(new String[] {"ByPriority"}, data.getAlgorithmList());
    }

    @After
    public void tearDown() {
        ObjectManager.setObjectManager(savedObjMgr);
        AdaptorFactory.setInstance(savedAdaptors);
        AppConfig.setAppConfig(savedAppConfig);
        Config.setCfg(savedConfig);
    }

    @Test
    public void theOBsPutInAreRankedByPriorityAndTheResultQueueIsRegistered() throws Exception {
        assertEquals("2 Observation Blocks loaded", engine.getLoadedInfo());
        // Both loaded OBs pass the weather and constraint filters: 2 considered, 0 filtered out.
        assertEquals("2 Observation Blocks considered. 0 filtered out.", engine.getVisibilityInfo());

        model.setRankingAlgorithm("ByPriority");
        engine.applyAlgorithm(model);
        assertEquals("2 Observation Blocks ranked. ", engine.getRankedInfo());
        // Builds the result queues from the ranking just applied, so it must follow
        // applyAlgorithm.
        engine.createOrangQueues(model);

        Queue observable = engine.getQueueObservable();
        assertEquals("Orang observable", observable.getName());
        assertTrue(Persistence.getInstance().isInRegistry(observable.getId()));
        // The queue's table id is above the range of the OB ids loaded here (300101, 300102),
        // which shows the queue was given an id of its own.
        assertTrue(Config.getCfg().uniqueToTableId(observable.getId()) > 400000);
        // each OB with its user priority as its rank (OB 300101: 1, 300102: 2)
        QueueItem[] items = observable.getQueueList();
        assertEquals(2, items.length);
        assertEquals(300101L, Config.getCfg().uniqueToTableId(items[0].getObId()));
        // Ranks are two-digit strings: priority 1 gives "01" and priority 2 gives "02".
        assertEquals("01", items[0].getRank());
        assertEquals(300102L, Config.getCfg().uniqueToTableId(items[1].getObId()));
        assertEquals("02", items[1].getRank());

        Queue notObservable = engine.getQueueNotObservable();
        assertEquals("Orang not observable", notObservable.getName());
        assertTrue(Persistence.getInstance().isInRegistry(notObservable.getId()));
        // No OB was filtered out, so the not-observable queue is empty, yet it is still created
        // and registered.
        assertEquals(0, notObservable.getQueueList().length);
    }

    @Test
    public void theRankingWindowsVisibilityPlotsCoverTheRankedPeriod() {
        // Reports > Visibility Plots of the ranking window: the plot's period and step
        model.setStepInterval(5);
        VisiPlotOptions settings = engine.generateSettings(model);
        assertEquals(model.getStartDate(), settings.getISODate(VisiPlotOptions.startTimeKey));
        assertEquals(model.getEndDate(), settings.getISODate(VisiPlotOptions.endTimeKey));
        assertEquals(5, settings.getIntValue(VisiPlotOptions.dataQueryIntKey));
    }

    @Test
    public void theRankingWindowsVisibilityPlotHeaderGivesTheOBsMoonDistance() {
        // Reports > Visibility Plots, the header showing the moon distance: OB 300101 asks 30 degrees
        VisiPlotOptions settings = engine.generateSettings(model);
        settings.setValue(VisiPlotOptions.reportMoonDistKey, true);
        for (ObDataContainer ob : engine.getObList())
            if (ob.getObId() == 300101) {
                String[] report = VisiplotUtils.getTextReport(new ObDataContainer[] {ob}, settings);
                // The trailing space in "Moon-dist: 30 " keeps a value such as 300 from matching.
                // The whole report doubles as the failure message.
                assertTrue(Arrays.toString(report), Arrays.toString(report).contains("Moon-dist: 30 "));
                return;
            }
        // Reached only when no loaded OB has id 300101.
        fail("OB 300101 not loaded");
    }

    @Test
    public void anAlgorithmWithoutScriptIsRefused() throws Exception {
        model.setRankingAlgorithm("ByMoon");
        try {
            engine.applyAlgorithm(model);
            fail("no script orangByMoon");
        } catch (OrangScriptException e) {
            // Only the message prefix is checked, because the rest names the searched folder,
            // which depends on where the resources sit.
            assertTrue(e.getMessage(), e.getMessage().startsWith("No script called ByMoon found in "));
        }
    }
}
