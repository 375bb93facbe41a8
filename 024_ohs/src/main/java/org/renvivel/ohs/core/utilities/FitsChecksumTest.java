/*
 * Checks FitsChecksum against fixed reference data: the checksums of four FITS test files, and the
 * strings produced from twelve checksum values. The two tests run on their own, and an IOException
 * or IllegalArgumentException from FitsChecksum becomes a test failure carrying the exception
 * message.
 */
package org.renvivel.ohs.core.utilities;

import java.io.IOException;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 *
 * Tests of <code>FitsChecksum</code>.
 */
public class FitsChecksumTest extends TestCase {

    /**
     * Version information.
     */
    public static final String cvsVersion_ = "$Id: FitsChecksumTest.java,v 1.1 2004/03/03 08:35:05 jdoe Exp $";

    /**
     * The standard constructor.
     */
    public FitsChecksumTest(String tag) {
        super(tag);
    }

    /**
     * Set up the test suite.
     */
    public static TestSuite suite() {
        TestSuite suite = new TestSuite();
        // Nests a suite built by reflection from every public test method of this class.
        suite.addTest(new TestSuite(FitsChecksumTest.class));
        return suite;
    }

    /**
     * Test creating a Checksum object and reading a checksum from a Fits File.
     */
    public void testChecksum() {
        try {
            // The path is relative, so it resolves against the working directory the tests are
            // started from.
            String testDir = "test/org/renvivel/ohs/core/utilities/FitsData/";
            String[] fileList = {
                                testDir + "FITS.SmallFile",
                                testDir + "FITS.SmallFileBad",
                                testDir + "FITS.TinyFile",
                                testDir + "FITS.MediumFile",
                                };
            // Each entry is the expected ones' complement of the checksum of the file at the same
            // index in fileList. For example, 0 means getChecksum must return 4294967295, and 2
            // means the bad small file must give 4294967293.
            long[] fileSum = {(long)0, (long)2, (long)0, (long)576389079};

            for (int i = 0; i < fileList.length; i++) {
                // Subtracting from 4294967295, the largest unsigned 32-bit value, flips all 32 low
                // bits, so this compares the complement of the checksum rather than the checksum
                // itself.
                Assert.assertTrue("Wrong Checksum compliment " + 3, fileSum[i] == (4294967295L - FitsChecksum.getChecksum(fileList[i])));
            }
        } catch (IOException e) {
            Assert.fail("can't find file: " + e.getMessage());
        } catch (IllegalArgumentException e) {
            Assert.fail(e.getMessage());
        }
    }


    /**
     * Test converting checksum values to their string encoding.
     */
    public void testChecksumString() {
        try {
            // Paired by index with stringValue. The list covers the edge values 0, 2, 4294967293
            // and 4294967295, plus four pairs that each sum to 4294967295, such as 185045712 +
            // 4109921583.
            long[] longValue = {(long)0, (long)2, 4294967293L, 4294967295L, (long)185045712, 4109921583L, (long)2089928114, 2205039181L, (long)1992745955, 2302221340L, (long)1683270570, 2611696725L};

            String[] stringValue = {"orrrrooooooooooo", "orrrpooooooooooo", "0000200000000000", "0000000000000000", "5mnLAmnK8mnKAmnK", "d54Vd21Td21Td21T", "CSMEDPK9CPKCCPK9", "WOUbaOTaYOTaaOTa", "7SD77R977RC77R97", "hOckkMahhMahhMah", "EYaEFVVEEVZEEVZE", "ZIEaaIEVUIEZZIEZ"};

            boolean test;
            for (int i = 0; i < longValue.length; i++) {
              // Exact string equality is required, and the failure message reports the index of
              // the pair that differs.
              test = FitsChecksum.getChecksumString(longValue[i]).equals(stringValue[i]);
              Assert.assertTrue("Incorrect Checksum string: " + i, test);
            }
        } catch (IllegalArgumentException e) {
            Assert.fail(e.getMessage());
        }
    }

    /**
     * Test running the tests in the suite.
     */
    public static void main(String[] args) {
        // Runs the suite in the text runner, which prints results to the console.
        TestRunner.run(new TestSuite(FitsChecksumTest.class));
    }
}
