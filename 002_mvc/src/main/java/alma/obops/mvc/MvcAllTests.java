/*
 * Builds one JUnit suite that runs three test classes from this package, then appends the nested
 * suites exposed by the examples.plugins and support packages.
 */
package alma.obops.mvc;

import junit.framework.Test;
import junit.framework.TestSuite;

public class MvcAllTests {

    public static Test suite() {
        TestSuite suite = 
            new TestSuite("Test for alma.obops.mvc");

        suite.addTestSuite(AutoModelTest.class);
        suite.addTestSuite(MvcTest.class);
        suite.addTestSuite(VerifierTest.class);

        suite.addTest(alma.obops.mvc.examples.plugins.AllTests.suite());
        suite.addTest(alma.obops.mvc.support.AllTests.suite());

        return suite;
    }
}
