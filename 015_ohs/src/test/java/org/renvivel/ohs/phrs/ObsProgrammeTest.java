/*
 * Looks up the programmes of period 65 and expects exactly one: proposal 065.B-0004 in panel B,
 * carrying one run whose id is 41.
 */
package org.renvivel.ohs.phrs;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * ObsProgramme's main: the programmes of period 65 with their runs (the stand-in's opc63 rows of
 * 015: 065.B-0004 and its run 41).
 */
public class ObsProgrammeTest {

    @Test(timeout = 30000)
    public void theProgrammesOfAPeriodComeWithTheirRuns() {
        // The parameters are set before the lookup, which runs against the server they name.
        PhrsBusinessObjectSql.setConnectionParams("localhost", "4100", "phrs", "phrs");
        ObsProgramme[] ops = ObsProgramme.getByPeriod(65);
        assertEquals(1, ops.length);
        assertEquals("065.B-0004", ops[0].getProposalID());
        assertEquals('B', ops[0].getPanel());
        assertEquals(1, ops[0].getObsRuns().length);
        assertEquals(41L, ops[0].getObsRuns()[0].getId());
    }
}
