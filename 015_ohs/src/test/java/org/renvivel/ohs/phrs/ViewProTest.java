/*
 * Builds the ViewPro window, sets its period to 66 and starts its query, then expects three rows.
 * A second test checks that the country period starts at the spinner's value. Each test disposes
 * the window in its finally block.
 */
package org.renvivel.ohs.phrs;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The older ViewPro (ohs.phrs) lists the programmes of the period chosen in its Period spinner
 * from the opc63 database (the stand-in's rows of 015: three programmes of period 66).
 */
public class ViewProTest {

    @Test(timeout = 60000)
    public void theProgrammesOfThePeriodAreListed() throws Exception {
        ViewPro vp = new ViewPro();
        try {
            vp.pack();
            vp.periodWidget_.set("66");
            vp.view.sqlStartAction(null);
            // The loop polls every 200 ms and ends once three rows are shown or 30 seconds have
            // passed; the assert then reports the count that was reached.
            long end = System.currentTimeMillis() + 30000;
            while (vp.view.getRows() < 3 && System.currentTimeMillis() < end) {
                Thread.sleep(200);
            }
            assertEquals(3, vp.view.getRows());
        } finally {
            vp.dispose();
        }
    }

    @Test(timeout = 60000)
    public void theCountryPeriodStartsAtTheSpinnerPeriod() throws Exception {
        ViewPro vp = new ViewPro();
        try {
            assertEquals(vp.periodWidget_.get(), vp.affiliationPeriodChunk_.getValue());
        } finally {
            vp.dispose();
        }
    }
}
