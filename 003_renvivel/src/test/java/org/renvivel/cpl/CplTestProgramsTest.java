package org.renvivel.cpl;

import static org.junit.Assert.assertTrue;

import junit.framework.TestResult;
import junit.framework.TestSuite;

import org.junit.Test;
import org.renvivel.cpl.test.BasicTest;
import org.renvivel.cpl.test.ConstraintTest;
import org.renvivel.cpl.test.FrameListTest;
import org.renvivel.cpl.test.FrameTest;
import org.renvivel.cpl.test.IconsTest;

public class CplTestProgramsTest {

    private static void passes(TestSuite suite) {
        TestResult r = junit.textui.TestRunner.run(suite);
        assertTrue(suite.getName() + " " + r.failures() + r.errors(), r.wasSuccessful());
    }

    @Test
    public void theRecipeLibraryTestProgramsPass() {
        passes(BasicTest.suite());
        passes(ConstraintTest.suite());
        passes(FrameTest.suite());
        passes(FrameListTest.suite());
        passes(IconsTest.suite());
    }
}
