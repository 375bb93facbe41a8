/*
 * Checks that setInterval from negative infinity to a finite end overwrites only that span. Before
 * 2000 ms the value is the new 0.0; after it, the 2.0 added from 1000 ms on still holds.
 */
package org.renvivel.ohs.visibility;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

/**
 * Setting a value on an interval of a piecewise constant function.
 */
public class PCFTest {

    @Test
    public void aFiniteIntervalFromTheStartKeepsTheValueAfterItsEnd() {
        PCF pcf = new PCF(1.0);
        pcf.addInterval(new Date(1000), 2.0);
        pcf.setInterval(PCF.NegativeInfinity, new Date(2000), 0.0);
        assertEquals(0.0, pcf.getValueAt(new Date(1500)), 0.0);
        assertEquals("value after the interval", 2.0, pcf.getValueAt(new Date(3000)), 0.0);
    }
}
