/*
 * Checks that buildRunCode replaces the letter in parentheses with the given one and ignores
 * trailing spaces in the stored run code.
 */
package org.renvivel.ohs.dfs.phase1;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ObsRunTest {

    @Test
    public void buildRunCodeIgnoresSurroundingSpaces() {
        ObsRun run = new ObsRun();
        run.setRunCode("095.A-0042(A)  ");
        assertEquals("095.A-0042(B)", run.buildRunCode("B"));
    }
}
