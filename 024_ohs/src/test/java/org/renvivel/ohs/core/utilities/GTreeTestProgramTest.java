/*
 * Runs GTreeTest's JUnit 3 suite through the text runner inside this JUnit 4 test and requires all
 * five of its tests to run and pass.
 */
package org.renvivel.ohs.core.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import junit.framework.TestResult;

import org.junit.Test;

public class GTreeTestProgramTest {

    @Test
    public void treeTestProgramPasses() {
        TestResult result = junit.textui.TestRunner.run(GTreeTest.suite());
        assertEquals(5, result.runCount());
        assertTrue(result.wasSuccessful());
    }
}
