/*
 * Tests ConstraintSet against the shared OHSConfig singleton. Listener notification must still
 * work after a paramfile update is rejected. The named-field equals must treat two unset baselines
 * as equal and a set one as different. Seeing must read back unchanged under a locale that writes
 * decimal commas. tearDown clears the singleton so a configuration installed by one test does not
 * reach the next.
 */
package org.renvivel.ohs.dfs;

import static org.junit.Assert.*;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.core.utilities.Paramfile;

public class ConstraintSetTest {

    @After
    public void tearDown() {
        OHSConfig.setInstance(null);
    }

    @Test
    public void eventsResumeAfterAnOutOfRangeParamfileValue() {
        OHSConfig cfg = new OHSConfig();
        // Maps the airmass constraint to the paramfile key TEL.AIRM, so updateFromParamfile reads
        // the 9 put below and must reject it with IllegalArgumentException.
        cfg.setValue("CONSTRAINTSET.AIRMASS.PARAM", "TEL.AIRM");
        OHSConfig.setInstance(cfg);
        Paramfile pf = new Paramfile();
        pf.put("TEL.AIRM", "9");
        ConstraintSet cs = new ConstraintSet();
        try {
            cs.updateFromParamfile(pf);
            fail("airmass 9 is out of range");
        } catch (IllegalArgumentException expected) {
        }
        // A one-element array lets the anonymous listener count, since captured locals must be
        // effectively final. Exactly one event for one setBaseline shows notification resumed
        // after the failed update.
        final int[] events = {0};
        cs.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                events[0]++;
            }
        });
        cs.setBaseline("B1");
        assertEquals("listeners are told of later changes", 1, events[0]);
    }

    @Test
    public void equalsComparesUnsetBaselines() throws Exception {
        ConstraintSet a = new ConstraintSet();
        ConstraintSet b = new ConstraintSet();
        assertTrue(a.equals(b, new String[] {"Baseline"}));
        b.setBaseline("B1");
        assertFalse(a.equals(b, new String[] {"Baseline"}));
    }

    @Test
    public void seeingIsAcceptedWhereTheLocaleWritesADecimalComma() {
        Locale saved = Locale.getDefault();
        // The finally block restores the saved default so the changed locale cannot affect other
        // tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            ConstraintSet cs = new ConstraintSet();
            cs.setSeeing(0.8F);
            assertEquals(0.8F, cs.getSeeing(), 0.0001F);
        } finally {
            Locale.setDefault(saved);
        }
    }
}
