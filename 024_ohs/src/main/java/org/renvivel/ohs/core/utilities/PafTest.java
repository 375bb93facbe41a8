/*
 * Checks PafFile parsing against reference files in a relative directory. A missing file must
 * raise FileNotFoundException, and a file with a missing quote must report a compile error.
 * SOFI.isf must be recognised as a PAF file with 49 keywords, noname.adp must not be, and a
 * backslash must be kept in a keyword value. Apart from the missing-file test, each test prints a
 * message and returns without asserting when its input cannot be opened, so an absent reference
 * file lets that test pass.
 */
package org.renvivel.ohs.core.utilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Test class for the PafFile class.
 *
 * @see PafFile
 */
public class PafTest extends TestCase {

    /**
     * Directory where the test files are located
     */
    private String fileString_ = new String("org" + File.separator
            + "eso" + File.separator + "ohs" + File.separator + "core"
            + File.separator + "utilities" + File.separator + "test"
            + File.separator + "refdata" + File.separator);

    /**
     * Expected number of keywords in SOFI.isf
     */
    private static final int numKeywords_ = 49;

    /**
     * Standard constructor.
     */
    public PafTest(String tag) {
        super(tag);
    }

    /**
     * Set up the test suite.
     */
    public static TestSuite suite() {
        TestSuite suite = new TestSuite();
        suite.addTest(new TestSuite(PafTest.class));
        return suite;
    }


    /**
     * Expects construction on a non-existent file to fail with FileNotFoundException, and with no
     * other exception.
     */
    public void testFileNotExist() {
        try {
            // The created object is discarded; only whether the constructor throws matters.
            new PafFile(fileString_ + "EMMINOTEXIST.isf");
            // Reached only if the constructor returns normally for a file that does not exist.
            Assert.fail("None existent file does not generate excpetion");

        } catch (FileNotFoundException fnf) {
        } catch (IOException ioe) {
            // FileNotFoundException extends IOException, so it is caught first, and any other
            // IOException fails the test.
            Assert.fail("Should not throw IOException");
        }

    }

    public void testCompileError() {
        PafFile paf = null;
        try {
            paf = new PafFile(fileString_ + "SOFIMISSQUOTE.isf");

        } catch (FileNotFoundException fnf) {
            System.out.println("Unable to run compil error test because file does not exist");
            //skip paf file compiler test
            return;
        } catch (IOException ioe) {
            System.out.println("Unable to runn compile error Test IOException has occurred");
            return;
        }
        // The test expects the constructor to succeed on the malformed file and to report the
        // error through a non-null getCompileErrorMsg instead of throwing.
        Assert.assertNotNull("File should have a compile error ", paf.getCompileErrorMsg());
    }

    /**
     * test that the file is recognised as a PAF file.
     */
    public void testKeywordsExist() {
        PafFile paf = null;
        try {
            paf = new PafFile(fileString_ + "SOFI.isf");
        } catch (FileNotFoundException fnf) {
            System.out.println("Unable to run PAF keyword test because file does not exist");
            return;
        } catch (IOException ioe) {
            System.out.println("Unable to run PAF test because of an IOException");
            return;
        }
        // SOFI.isf is the well-formed reference file, which must be detected as PAF content.
        Assert.assertTrue(paf.isPafFile());
    }

    public void testPafNoname() {
        PafFile paf = null;
        try {
            paf = new PafFile(fileString_ + "noname.adp");
        } catch (FileNotFoundException fnf) {
            System.out.println("Unable to run PAF keyword test because file does not exist");
            return;
        } catch (IOException ioe) {
            System.out.println("Unable to run PAF test because of an IOException");
            return;
        }
        // noname.adp is a reference file that must not be detected as PAF, the negative case to
        // testKeywordsExist.
        Assert.assertTrue(!paf.isPafFile());
    }

    public void testNumKeywords() {
        PafFile paf = null;
        try {
            paf = new PafFile(fileString_ + "SOFI.isf");
        } catch (FileNotFoundException fnf) {
            System.out.println("Unable to run PAF number keyword test");
            return;
        } catch (IOException ioe) {
            System.out.println("Unable to run PAF number keyword test");
            return;
        }

        // The identifier count must match numKeywords_ exactly, so adding or removing a keyword in
        // SOFI.isf requires changing that constant.
        Assert.assertEquals(numKeywords_, paf.getIdentifierList().length);
        // A single keyword can carry several values. Each one is printed before the test requires
        // exactly four of them.
        String[] ret = paf.readKeywordValues("LF.PIXEL.SIZE.ALIAS");
        for (int i = 0; i < ret.length; i++) {
            System.out.println("String " + ret[i]);
        }
        Assert.assertEquals(ret.length, 4);
    }

    public void testEscapesInKeywordValues() {
        PafFile paf = null;
        try {
            paf = new PafFile(fileString_ + "SOFI2.isf");
        } catch (FileNotFoundException fnf) {
            System.out.println("Unable to run PAF number keyword test");
            return;
        } catch (IOException ioe) {
            System.out.println("Unable to run PAF number keyword test");
            return;
        }
        // The Java literal "NTT\\" is NTT followed by one backslash, so the value read for
        // TELESCOPE must end with that single backslash character.
        Assert.assertEquals(paf.getValueForKeyword("TELESCOPE"), "NTT\\");
    }

    /**
     * run the tests in the suite.
     */
    public static void main(String[] args) {
        // Runs the suite in the text runner, which prints results to the console.
        TestRunner.run(new TestSuite(PafTest.class));
    }
}
