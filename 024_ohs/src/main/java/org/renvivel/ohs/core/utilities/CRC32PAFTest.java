/*
 * Checks CRC32PAFFile.validateChecksum against parameter files in the pafData directory, whose
 * path is resolved relative to the working directory. suite() wraps every test method so
 * AllUtilititesTests can include them, and main() runs the same methods with the text runner.
 */
package org.renvivel.ohs.core.utilities;

import java.io.IOException;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
* Driver for testing the CRC32PAFFile class
* 
*/

public class CRC32PAFTest extends TestCase {

    public CRC32PAFTest(String name) {
        super(name);
    }

    /**
    * Returns a test suite containing all the tests defined in this class
    *
    */

    public static TestSuite suite() {

        TestSuite suite = new TestSuite();
        // new TestSuite(CRC32PAFTest.class) collects every public method whose name starts with
        // "test", so a new test method needs no registration here.
        suite.addTest(new TestSuite(CRC32PAFTest.class));
        return suite;
    }

    /**
    * Checksum a couple of dummy PAF files
    *
    */

    public void testChecksum() {

        String filename;
        String refdir = "test/org/renvivel/ohs/core/utilities/pafData/";

        try {
            filename = refdir + "1000-1.adp";
            // Each file is checked once with its matching expected value, which must give true,
            // and once with a different value, which must give false.
            Assert.assertEquals(true,
                CRC32PAFFile.validateChecksum(filename, 580544126));
            Assert.assertEquals(false,
                CRC32PAFFile.validateChecksum(filename, 580544123));
            filename = refdir + "vimosAQ4_LR_Blue_M1Q4.adp";
            Assert.assertEquals(true,
                CRC32PAFFile.validateChecksum(filename, -576165546));
            Assert.assertEquals(false,
                CRC32PAFFile.validateChecksum(filename, 580544123));
            filename = refdir + "vimosAQ1_LR_Blue_M1Q1.adp";
            // Passing the second file's value for this third file shows that the result depends on
            // the file contents and not only on the number passed in.
            Assert.assertEquals(false,
                CRC32PAFFile.validateChecksum(filename, -576165546));
            Assert.assertEquals(true,
                CRC32PAFFile.validateChecksum(filename, -1423070377));
            boolean val = CRC32PAFFile.validateChecksum(filename, -99999999);
            Assert.assertEquals(false, val);
        } catch (IOException ioe) {
            Assert.fail("can't find file: " + ioe.getMessage());
        } catch (IllegalArgumentException iae) {
            Assert.fail(iae.getMessage());
        }
    }

    /**
    * Runs all the tests defined in this class.
    *
    */

    public static void main(String[] args) {

        TestRunner.run(new TestSuite(CRC32PAFTest.class));
    } // main
} // class CRC32PAFTest
