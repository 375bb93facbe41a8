/*
 * Bundles the JUnit 3 tests MvcTest and VerifierTest into one suite. JUnit 4 runs it through the
 * AllTests runner, which calls the static suite() method.
 */
package alma.obops.mvc;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.junit.runner.RunWith;
import org.junit.runners.AllTests;

/**
 * Runs the library's own tests, which stand with its sources.
 */
@RunWith(AllTests.class)
public class MvcFirstTestsTest {

    public static Test suite() {
        TestSuite suite = new TestSuite("alma.obops.mvc");
        suite.addTestSuite(MvcTest.class);
        suite.addTestSuite(VerifierTest.class);
        return suite;
    }
}
