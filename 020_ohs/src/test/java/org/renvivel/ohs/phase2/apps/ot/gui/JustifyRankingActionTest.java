/*
 * Runs JustifyRankingAction over a stub ranking view and reads the report from the text window it
 * opens. setUp installs fresh global configuration and persistence for user 1. It then takes an
 * OrangEngine through the wizard's steps in order: load, filter by weather, filter by constraints,
 * apply the algorithm. The engine therefore holds ranked OBs before the action asks for their
 * descriptions. tearDown closes the report windows and the test frame and restores the saved
 * singletons.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.renvivel.ohs.core.docview.datatrans.AdaptorFactory;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.gui.obreport.ObIdParentId;
import org.renvivel.ohs.gui.obreport.ObjectContainer;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSAdaptorFactory;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.persistence.dbase.phase2.OTDbaseMgr;
import org.renvivel.ohs.phase2.apps.ot.MyPersistCfg;
import org.renvivel.ohs.phase2.apps.ot.Persistence;
import org.renvivel.ohs.phase2.apps.ot.wizard.OrangEngine;
import org.renvivel.ohs.phase2.orang.OrangModelDefault;
import org.renvivel.ohs.phase2.orang.OrangWidgetsData;

/**
 * The ranking justification of the OBs shown in a ranking view: user 1's queue "UT1 tonight"
 * (OBs 300101, 300102) ranked by the OT's engine with the shipped script ByPriority, as the OT's
 * wizard runs it; the action reports each OB's rank description in one text window.
 */
public class JustifyRankingActionTest {

    /**
     * Singletons in force before the test, restored in tearDown.
     */
    private AppConfig savedAppConfig;
    private Config savedConfig;
    private ObjectManager savedObjMgr;
    private AdaptorFactory savedAdaptors;
    /**
     * Holds the ranking made in setUp, from which the action takes the rank descriptions.
     */
    private OrangEngine engine;
    private JFrame frame;

    @Before
    public void setUp() throws Exception {
        savedAppConfig = AppConfig.getAppConfig();
        savedConfig = Config.getCfg();
        savedObjMgr = ObjectManager.getObjectManager();
        savedAdaptors = AdaptorFactory.getInstance();
        // the OT after user 1 logged in, its ranking scripts beside its settings
        AppConfig cfg = new AppConfig();
        AppConfig.setAppConfig(cfg);
        cfg.setStandardOHSKeys("config");
        cfg.setupDbDirectConfig("", new File(getClass().getResource("/phase2/ot/config/ot-db.cf").toURI()));
        cfg.addParamfile(new File(getClass().getResource("/phase2/ot/config/site.cf").toURI()).getPath());
        File otDir = new File(getClass().getResource("/phase2/ot").toURI());
        // Relative settings from site.cf are resolved against the /phase2/ot resource directory.
        cfg.setValue("ORANG.SCRIPTDIR", new File(otDir, cfg.getValue("ORANG.SCRIPTDIR")).getPath());
        cfg.setValue("ORANG.SETUP", new File(otDir, cfg.getValue("ORANG.SETUP")).getPath());
        Config.setCfg(new MyPersistCfg());
        Config.getCfg().setUserName(1);
        ObjectFactory.setFactory(new ObjectFactory());
        AdaptorFactory.setInstance(new OHSAdaptorFactory());
        Persistence.startup();
        Persistence.getInstance().setStorageManager(Media.PHASE1_DB, new OpcDbaseMgr());
        Persistence.getInstance().setStorageManager(Media.PHASE2_DB, new OTDbaseMgr());

        // the wizard's steps: the queue from 2026-12-13T02:00:00 for 4 hours, seeing 0.8", ByPriority
        engine = new OrangEngine();
        OrangWidgetsData data = new OrangWidgetsData();
        OrangModelDefault model = new OrangModelDefault(data);
        model.setObSelectionType(2);
        model.setSelectedQueues(new String[] {"UT1 tonight"});
        Date start = OrangWidgetsData.convertGUIisoDate("2026-12-13T02:00:00");
        model.setStartDate(start);
        // The end date is derived from the start and the duration "4" as an ISO string, then
        // converted back to a Date.
        model.setEndDate(OrangWidgetsData.convertGUIisoDate(OrangWidgetsData.getISOEndDate("4", start)));
        model.setStepInterval(10);
        model.setSeeing("0.8");
        model.setRankingAlgorithm("ByPriority");
        // Called in the wizard's order; applyAlgorithm comes last, after the OBs are loaded and
        // filtered.
        engine.loadObList(model);
        engine.filterObByWeather(model);
        engine.filterObByConstraints(model);
        // Only the call matters here; its result is not used.
        data.getAlgorithmList(); // step 4 lists the scripts
        engine.applyAlgorithm(model);
    }

    @After
    public void tearDown() throws Exception {
        // Disposes every TextDisplayWidget, including ones this test did not open, together with
        // the test's frame.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (Frame f : Frame.getFrames())
                    if (f instanceof TextDisplayWidget || f == frame)
                        f.dispose();
            }
        });
        ObjectManager.setObjectManager(savedObjMgr);
        AdaptorFactory.setInstance(savedAdaptors);
        AppConfig.setAppConfig(savedAppConfig);
        Config.setCfg(savedConfig);
    }

    /** A ranking view's OBs, all of them selected. */
    private static ObjectContainer view(final Integer... ids) {
        // Every accessor hands back the same ids in the given order, duplicates included;
        // getSelected gives the first id, and both parent-id lists are empty.
        return new ObjectContainer() {
            public Integer[] getSelectedIds() { return ids; }
            public Integer getSelected() { return ids[0]; }
            public Container getTopLevelAncestor() { return null; }
            public void selectAllObjects() { }
            public Integer[] getAllIds() { return ids; }
            public String getCurrentInfo() { return ""; }
            public ObIdParentId[] getSelectedObParentIds() { return new ObIdParentId[0]; }
            public ObIdParentId[] getAllObParentIds() { return new ObIdParentId[0]; }
        };
    }

    /**
     * Returns the text of the first visible report window, or null if none is visible; windows
     * hidden at the start of the test are skipped.
     */
    private static String shownReport() {
        for (Frame f : Frame.getFrames())
            if (f instanceof TextDisplayWidget && f.isVisible())
                return textOf(f);
        return null;
    }

    /**
     * Searches depth-first and returns the first JTextArea's text, or null.
     */
    private static String textOf(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JTextArea)
                return ((JTextArea) child).getText();
            if (child instanceof Container) {
                String text = textOf((Container) child);
                if (text != null)
                    return text;
            }
        }
        return null;
    }

    @Test
    public void theSelectedOBsRankDescriptionsAreShownOnceEach() throws Exception {
        // report windows left open by earlier tests of the run are not this one's
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (Frame f : Frame.getFrames())
                    if (f instanceof TextDisplayWidget)
                        f.setVisible(false);
            }
        });
        // the view's table, in its window
        JTable table = new JTable();
        // The table sits in a frame, as a view's table would, and tearDown disposes that frame.
        frame = new JFrame("Orang observable");
        frame.add(table);
        // 300102 is passed twice, but the report lists it once, in order of first appearance:
        // 300102, then 300101.
        JustifyRankingAction action = new JustifyRankingAction(view(300102, 300101, 300102), table, false,
            "Selected", engine);
        action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Selected"));
        // Read on the event thread, since the report window's text is Swing state.
        final String[] report = new String[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                report[0] = shownReport();
            }
        });
        assertNotNull("no report window", report[0]);
        // Each entry is the id, a colon and a newline, the rank description, a dashed rule, then a
        // blank line.
        assertEquals("300102:\nuser priority 02--------------\n\n300101:\nuser priority 01--------------\n\n", report[0]);
    }
}
