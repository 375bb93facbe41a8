/*
 * Tests Convert's whole-second conversions, HHMMSSToSec and secToHHMMSS, with the same input
 * styles as the milliarcsecond tests. It checks inputs that must parse, parse-format-parse round
 * trips, strings that must be rejected, exact formatted results, and the sign of the formatted
 * output over a wide range of ints.
 */
package org.renvivel.ohs.core.utilities;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
* Driver for testing the seconds conversions of the Convert class
* 
*/

public class ConvertToSeconds extends TestCase {

    static public final String cvsVersion_ = "$Id: ConvertToSeconds.java,v 1.1 2004/03/03 08:35:05 devuser Exp $";

    public ConvertToSeconds(String name) {
        super(name);
    }

    /**
    * Returns a test suite containing all the tests defined in this class
    *
    */

    public static TestSuite suite() {
        TestSuite suite = new TestSuite();
        suite.addTest(new TestSuite(ConvertToSeconds.class));
        return suite;
    }

    /**
    * "All-Inclusive Stress Test (tm)"
    * 
    */

    public void test000() {

        // Passes as long as none of these forms throws IllegalArgumentException; the results are
        // discarded.
        try {
            //HH:MM:SS.sss tests
            String hhsss = "23:59:59.999";
            Convert.HHMMSSToSec(hhsss); //- works OK
            hhsss = "+23:59:59.999";
            Convert.HHMMSSToSec(hhsss); //- works OK too
            hhsss = "235959.999";
            Convert.HHMMSSToSec(hhsss); //- works OK too
            hhsss = "+235959.999";
            Convert.HHMMSSToSec(hhsss); //- works OK too
        } catch (IllegalArgumentException iae) {
            Assert.fail(iae.getMessage());
        }
    }

    /**
    * "All-Inclusive Stress Test (tm)"
    * 
    */

    public void testHHMMSS001() {

        int delta = 0, delta2 = 0;
        String str = null;

        // HH:MM.ss to seconds
        // HH:MM:SS
        String[] v = { "12:34", "12:34:56", "12:34:56.000", "12", " 12",
            "  12", "     12", "123", "123.456", "2723.456", "12723.456",
            "123456.", "123456.0", "123456.789", "0", "1", "2", "3", "4", "5",
            "6", "7", "8", "9" };

        for (int i = 0; i < v.length; i++) {
            try {
                delta = Convert.HHMMSSToSec(v[i]);
                // The parsed int number of seconds is formatted and then parsed again, and the two
                // ints must match.
                delta2 = Convert.HHMMSSToSec(Convert.secToHHMMSS(delta));
                Assert.assertEquals("Conversion failed:", delta, delta2);

            } catch (IllegalArgumentException e) {
                Assert.fail(e.getMessage());
            }
        }
    }

    /**
    * Test illegal HH:MM:SS inputs 
    * 
    */

    public void testHHMMSS002() {

        // Only strings with letters among the digits are checked for rejection here.
        String[] s = { "abcd", "1a2b3c.4d", "123.d4" };
        for (int i = 0; i < s.length; i++) {
            try {
                Convert.HHMMSSToSec(s[i]);
            } catch (IllegalArgumentException iae) {
                continue;
            }
            Assert.fail("Expected IllegalArgumentException with '" + s[i] + "'");
        }
    }

    /**
    * More HH:MM:SS tests 
    * 
    */

    public void testHHMMSS003() {

        int delta = 0;
        String str = null;
        // HH:MM:SS to seconds
        // HH:MM:SS
        String[] v = { "12:34", "12:3", "12:34:56", "12:34:56.789", "12:",
            " 12", "  12:", "                         12:", "123",
            "\t\t12.3    ", "2" };
        // The formats are the same as in ConvertDriver, but fractions of a second are dropped:
        // "12:34:56.789" gives " 12:34:56.000" and "\t\t12.3" gives " 00:00:12.000". Packed digits
        // without a point still fill from the hour, so "123" gives 12:30:00.
        String[] w = { " 12:34:00.000", " 12:03:00.000", " 12:34:56.000",
            " 12:34:56.000", " 12:00:00.000", " 12:00:00.000",
            " 12:00:00.000", " 12:00:00.000", " 12:30:00.000",
            " 00:00:12.000", " 02:00:00.000" };

        for (int i = 0; i < v.length; i++) {
            try {
                delta = Convert.HHMMSSToSec(v[i]);
                str = Convert.secToHHMMSS(delta);
                Assert.assertEquals("Conversion failed:", w[i], str);
            } catch (IllegalArgumentException e) {
                Assert.fail(e.getMessage());
            }
        }
    }

    /**
     * Test positive number conversion for seconds -> HH:MM:SS
     */
    public void testConvertSecToHSM1() {

        // delta is a long so that multiplying by 5 cannot overflow before the loop test. It takes
        // the values 5^0 to 5^13, the largest being 1220703125, and 5^14 ends the loop, so every
        // cast to int keeps its value.
        long delta = 1;
        while (delta < 2147483647) {
            try {
                Assert.assertTrue("Incorrect negative result:", !Convert
                    .secToHHMMSS((int) delta).startsWith("-"));
            } catch (IllegalArgumentException iae) {
                Assert.fail(iae.getMessage());
            }
            delta *= 5;
        }
    }

    /**
     * Test negative number conversion for seconds -> HH:MM:SS
     */
    public void testConvertSecToHSM2() {

        // This mirrors the positive test: delta runs -1, -5 and so on down to -1220703125, and
        // each formatted result must start with "-".
        long delta = -1;
        while (delta > -2147483648) {
            try {
                Assert.assertTrue("Incorrect non-negative result:", Convert
                    .secToHHMMSS((int) delta).startsWith("-"));
            } catch (IllegalArgumentException iae) {
                Assert.fail(iae.getMessage());
            }
            delta *= 5;
        }
    }
    /**
    * Runs all the tests defined in this class.
    *
    */

    public static void main(String[] args) {

        TestRunner.run(new TestSuite(ConvertToSeconds.class));
    } // main
} // class ConvertToSeconds
