/*
 * Runs IncrementalOBLoadingVisiCalc step by step on the test thread against a ChartFrame and
 * checks what the frame shows. The OB controller is replaced by one that serves a single
 * hand-built OB, and the calculation window runs from 18 UT to 12 UT the next day. After
 * endOfAction runs on the event thread, the test searches the frame's component tree. It reaches
 * the air-mass chart through ChartPanel's private chartBean_ field and scans the report labels for
 * the OB's id and their line length.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import javachart.chart.Dataset;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.renvivel.ohs.dal.utils.configuration.Configuration;
import org.renvivel.ohs.domain.phase2.ConstraintSet;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.TargetPackage;
import org.renvivel.ohs.phase2.apps.ot.OBEventManager;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;
import org.renvivel.ohs.phase2.apps.ot.gui.ColorOptionsPanel;
import org.renvivel.ohs.phase2.apps.ot.gui.OTConfiguration;
import org.renvivel.ohs.phase2.apps.ot.gui.VisiPlotOptions;
import org.renvivel.ohs.phase2.apps.ot.gui.VisibilityChart;
import org.renvivel.ohs.phase2.visiplot.ChartPanel;

/**
 * The OT's visibility plot of the selected OBs (VisiplotAction, once its options are accepted): each
 * OB is loaded through the OT's OB controller, its visibility computed at the OT's site (Paranal)
 * for the night of 2026-06-20/21 and shown in the chart frame: the report line and the air-mass
 * chart of the OB.
 */
public class IncrementalOBLoadingVisiCalcTest {

    /**
     * Kept so that tearDown can dispose it on the event thread; null when the test failed before
     * building it.
     */
    private ChartFrame frame;

    @Before
    public void setUp() {
        Configuration.init(new OTConfiguration());
        OTAppConfig cfg = new OTAppConfig();
        cfg.setStandardOTConfigurationKeys();
        OTAppConfig.setAppConfig(cfg);
    }

    @After
    public void tearDown() throws Exception {
        // The controller is static shared state and is cleared so that later tests do not load OBs
        // through this test's stub.
        QueueManager.setObController(null);
        OTAppConfig.setAppConfig(null);
        if (frame != null) {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    frame.dispose();
                }
            });
        }
    }

    /**
     * clear() zeroes every field, milliseconds included, so ut(20, 18) is exactly 18:00:00.000 UTC
     * on day 20 of that month.
     */
    private static Date ut(int day, int hour) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(2026, Calendar.JUNE, day, hour, 0, 0);
        return c.getTime();
    }

    /** OB 7, M 22 at RA 18h, Dec -24.6 deg (the site's latitude), with loose constraints. */
    private static ObsBlock m22() {
        ObsBlock ob = new ObsBlock();
        ob.setObId(7);
        ob.setItemName("M 22");
        ob.setExecutionTime(1800);
        TargetPackage target = new TargetPackage();
        // Angles are given as degrees times 3,600,000, i.e. milliarcseconds: 270 degrees (18h) is
        // 972,000,000 and -24.6272 degrees rounds to -88,657,920, both within int range.
        target.setRa(270 * 3600 * 1000);
        target.setDec((int) Math.round(-24.6272 * 3600 * 1000));
        ob.setTargetPackage(target);
        ConstraintSet constraints = new ConstraintSet();
        constraints.setAirmass(2.0f);
        constraints.setMoonDistance(30);
        constraints.setFli(1.0f);
        constraints.setSeeing(1.0f);
        constraints.setSkyTransparency("THK");
        constraints.setTwilight(0);
        ob.setConstraintSet(constraints);
        return ob;
    }

    /**
     * Adds every descendant of the given type, depth-first; a matching container is both added and
     * searched further.
     */
    private static void collect(Container c, Class<?> type, List<Component> found) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(child);
            }
            if (child instanceof Container) {
                collect((Container) child, type, found);
            }
        }
    }

    @Test
    public void theSelectedObIsLoadedComputedAndPlotted() throws Exception {
        final ObsBlock m22 = m22();
        // Serves the OB only for id 7 and returns null for any other id.
        QueueManager.setObController(new OBEventManager() {
            @Override
            public ObsBlock loadOB(long obId) {
                return obId == 7 ? m22 : null;
            }
        });
        VisiPlotOptions options = new VisiPlotOptions();
        options.getVisicalcOptions().setStartTime(ut(20, 18));
        options.getVisicalcOptions().setEndTime(ut(21, 12));
        Long[] ids = new Long[] {7L};
        frame = new ChartFrame(null, options, new ColorOptionsPanel(options).getChartColorItems(), ids);
        final IncrementalOBLoadingVisiCalc calc = new IncrementalOBLoadingVisiCalc(options, ids, frame);
        // startOfAction, then performStep for each index while getNumStepsRemaining reports steps
        // left, then endOfAction; only endOfAction touches Swing, so only it runs on the event
        // thread.
        calc.startOfAction();
        for (int i = 0; calc.getNumStepsRemaining(i) > 0; i++) {
            calc.performStep(i);
        }
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                calc.endOfAction();
            }
        });
        assertTrue(frame.isShowing());

        List<Component> charts = new ArrayList<Component>();
        collect(frame.getContentPane(), ChartPanel.class, charts);
        VisibilityChart airMass = null;
        // The panel's chart is read from its chartBean_ field by reflection; if several panels
        // hold a VisibilityChart, the last one wins.
        Field bean = ChartPanel.class.getDeclaredField("chartBean_");
        bean.setAccessible(true);
        for (Component c : charts) {
            if (bean.get(c) instanceof VisibilityChart) {
                airMass = (VisibilityChart) bean.get(c);
            }
        }
        assertNotNull("no air-mass chart", airMass);
        // plotted negated: the best air mass (1.0, near 05 UT) is the highest bar
        Dataset data = ((javachart.chart.BarChart) airMass.getChart()).getDatasets()[0];
        // A declination equal to the site's latitude takes the target through the zenith at
        // transit, where the air mass is 1.0, plotted as -1.0. The maximum starts far below any
        // plotted value, and the loop stops at the first index for which getDataElementAt returns
        // null.
        double best = -99;
        for (int i = 0; data.getDataElementAt(i) != null; i++) {
            best = Math.max(best, data.getDataElementAt(i).getY());
        }
        // The 0.02 tolerance allows for sample times that do not fall exactly on transit.
        assertEquals(-1.0, best, 0.02);

        List<Component> labels = new ArrayList<Component>();
        collect(frame.getContentPane(), JLabel.class, labels);
        boolean named = false;
        // the report's lines, divided at blanks into lines of at most 80 characters
        for (Component l : labels) {
            String text = ((JLabel) l).getText();
            // Accumulates over all labels: any one label naming OB 7 is enough, while every label
            // must stay within 80 characters.
            named |= text != null && text.contains("OBs: 7");
            assertTrue(text, text == null || text.length() <= 80);
        }
        assertTrue("no report line of OB 7", named);
    }
}
