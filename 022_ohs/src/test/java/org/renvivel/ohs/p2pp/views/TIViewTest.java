/*
 * Builds observation blocks with given start and end times and shows them in a TIView created on
 * the event thread. The test finds the view's interval rows by walking its components. It sets a
 * block with two intervals, then a block with none, and reads the rows after each, so the second
 * read shows what replaced the first. setUp installs the configuration, the object factory and the
 * view factory and starts persistence; tearDown restores the saved configuration and view factory.
 */
package org.renvivel.ohs.p2pp.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Container;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.apps.OHSDocViewFactory;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.TimeInterval;
import org.renvivel.ohs.gui.docview.DocViewFactory;
import org.renvivel.ohs.ot.MyPersistCfg;
import org.renvivel.ohs.p2pp.Persistence;
import org.renvivel.ohs.persistence.Config;

/**
 * The older P2PP's time interval editor: an OB's intervals fill the first rows, the rows left
 * over are inactive, and another OB replaces what the rows show.
 */
public class TIViewTest {

    private AppConfig savedAppConfig;
    private Config savedConfig;
    private DocViewFactory savedFactory;

    @Before
    public void setUp() throws Exception {
        savedAppConfig = AppConfig.getAppConfig();
        savedConfig = Config.getCfg();
        savedFactory = DocViewFactory.getCfg();
        AppConfig.setAppConfig(new AppConfig());
        Config.setCfg(new MyPersistCfg());
        ObjectFactory.setFactory(new ObjectFactory());
        DocViewFactory.setCfg(new OHSDocViewFactory());
        Persistence.startup();
    }

    @After
    public void tearDown() {
        AppConfig.setAppConfig(savedAppConfig);
        Config.setCfg(savedConfig);
        DocViewFactory.setCfg(savedFactory);
    }

    /**
     * Each inner array is a start and end pair. An empty outer array gives the OB an empty
     * interval array rather than none at all.
     */
    private static ObservationBlock ob(long[][] intervals) throws Exception {
        ObservationBlock ob = (ObservationBlock) ObjectFactory.getFactory().createRecursive(ObservationBlock.class);
        TimeInterval[] tis = new TimeInterval[intervals.length];
        for (int i = 0; i < intervals.length; i++) {
            tis[i] = new TimeInterval();
            tis[i].setStartTime(intervals[i][0]);
            tis[i].setEndTime(intervals[i][1]);
        }
        ob.setTimeIntervals(tis);
        return ob;
    }

    /**
     * Depth-first search for the first interval-rows component, or null if the view has none.
     */
    private static TIView.TimeIntervalsGUI rows(Container c) {
        for (Component k : c.getComponents()) {
            if (k instanceof TIView.TimeIntervalsGUI)
                return (TIView.TimeIntervalsGUI) k;
            if (k instanceof Container) {
                TIView.TimeIntervalsGUI found = rows((Container) k);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    @Test
    public void showsTheIntervalsOfTheBlockSet() throws Exception {
        // Both intervals are 3600 long and start 7200 apart, given as plain long values.
        final ObservationBlock two = ob(new long[][] {{1000000000L, 1000003600L}, {1000007200L, 1000010800L}});
        final ObservationBlock none = ob(new long[0][]);
        // Values are copied out of the Runnable into this array and asserted on the test thread
        // after invokeAndWait returns. A failed assertNotNull inside the Runnable surfaces as an
        // exception from invokeAndWait.
        final long[][][] shown = new long[2][][];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                TIView view = new TIView();
                TIView.TimeIntervalsGUI gui = rows(view);
                assertNotNull(gui);
                view.setObject(two);
                shown[0] = gui.getValue();
                view.setObject(none);
                // getValue returns only the rows filled from the block and leaves out the inactive
                // ones, so this read gives zero rows.
                shown[1] = gui.getValue();
            }
        });
        assertEquals(2, shown[0].length);
        assertArrayEquals(new long[] {1000000000L, 1000003600L}, shown[0][0]);
        assertArrayEquals(new long[] {1000007200L, 1000010800L}, shown[0][1]);
        assertEquals(0, shown[1].length);
    }
}
