/*
 * buildRunCode must trim the stored run code before it replaces the letter in the final
 * parentheses, here A with B.
 */
package org.renvivel.ohs.dfs;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ObsRunTest {

    @Test
    public void buildRunCodeIgnoresSurroundingSpaces() {
        ObsRun run = new ObsRun();
        run.setRunCode("060.A-9001(A)  ");
        assertEquals("060.A-9001(B)", run.buildRunCode("B"));
    }
}
