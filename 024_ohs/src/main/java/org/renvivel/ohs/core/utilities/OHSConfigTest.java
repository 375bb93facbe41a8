package org.renvivel.ohs.core.utilities;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * <p>
 * Tests of <code>OHSConfig</code>.
 * Data files used by this class are located in /test/org/renvivel/ohs/core/utilities/refdata.
 * </p>
 */
public class OHSConfigTest extends TestCase {


    /**
     * Contructor.
     */
    public OHSConfigTest(String tag) {
        super(tag);
    }

    /**
     * Prepare for the next test.
     */
    public void setUp() throws Exception {
        // No overridable setup required here (the source directory doesnt change).
    }

    /**
     * Set up the test suite.
     */
    public static TestSuite suite() {
        TestSuite suite = new TestSuite();
        suite.addTest(new TestSuite(OHSConfigTest.class));
        return suite;
    }

    /**
     * Config test reference data file.
     */
    protected String OHS_1 = "ohsconfig01.paf";

    /**
     * Config test reference data file.
     */
    protected String OHS_2 = "ohsconfig02.paf";

    /**
     * Config test reference data file.
     */
    protected String OHS_3 = "ohsconfig03.paf";

    /**
     * Output data file
     */
    protected String SAVE_PAF = "SaveParamDataToPAF";

    /**
     * Location of source data files
     */
    private String dirname_ = "test/org/renvivel/ohs/core/utilities/refdata/";

    /**
     * Test creating a Config object from a Paramfile and from a PAF file.
     */
    public void testParamAndPafFileLoadMethods() throws Exception {
        String filename = OHS_1;

        // Setup Paramfile object
        Paramfile paramfile = new Paramfile(dirname_ + filename);

        // Setup OHSConfig object
        OHSConfig config = new OHSConfig();
        // Loads ohsconfig01.paf without a prefix, so its keys appear under their plain names.
        config.addParamData(paramfile);
        System.out.println("\nConfig data dump:\n" + config.toString());

        // Create OHSConfig from a second Config object
        OHSConfig config2 = new OHSConfig();
        config2.setValue("CACHE.FOLDER", "cache");
        config2.setValue("IMPEX.FOLDER", "impex");
        config2.setValue("INSTRUMENTS.FOLDER", "instruments");
        config2.setValue("APPSERVER.LOG", "logs/appserver.log");
        config2.setValue("APPSERVER.NAME", "P2PP-2");
        config2.setValue("APPSERVER.PORT", "1203");
        config2.setValue("APPSERVER.ENABLED", "true");
        config2.setValue("PAF.DIRECTORY", "data");
        config2.setValue("SCRIPTING.DRIVER.1", "org.renvivel.ohs.scripting.JaclScriptInterpreter");
        config2.setValue("SCRIPTING.DRIVER.2", "org.renvivel.ohs.scripting.JPythonScriptInterpreter");
        config2.setValue("SCRIPTING.SETUP.1", "lib/scriptAPIsetup.tcl");
        config2.setValue("SCRIPTING.SETUP.2", "lib/scriptAPIsetup.py");

        // Validation
        String content1 = config.toString();
        String content2 = config2.toString();
        Assert.assertTrue("Param file test: Expected identical configs.", content1.equals(content2));

        // Now create OHSConfig from a PAF file 
        PafFile pfile = new PafFile(dirname_ + filename);
        // Adds the same file again through the PAF reader; the result must equal config2, so
        // reading it a second time must not duplicate entries.
        config.addPafData(pfile);

        Assert.assertTrue("Paf file test: Expected identical configs.", config.toString().equals(content2));
    }

    /**
     * Test of <code>SaveParamDatatoPAF</code>.
     */
    public void testSaveParamDataToPAF1() throws Exception {
        // Use the OT 

        String filename = OHS_2;
        Paramfile paramfile = new Paramfile(dirname_ + filename);
        OHSConfig config = new OHSConfig();

        // Use test in which the OT value is supplied
        config.saveParamDataToPAF(dirname_ + SAVE_PAF + 1, paramfile, "OT");
    }

    /**
     * Test of <code>SaveParamDatatoPAF</code>.
     */
    public void testSaveParamDataToPAF2() throws Exception {
        // Test with default OT value i.e. "" 

        String filename = OHS_1;
        Paramfile paramfile = new Paramfile(dirname_ + filename);
        OHSConfig config = new OHSConfig();

        // Use test in which the default OT value is used i.e. ""
        config.saveParamDataToPAF(dirname_ + SAVE_PAF + 2, paramfile);
    }

    /**
     * Test repeat loads from same file.
     */
    public void testParamRepeatLoads() throws Exception {
        String filename = OHS_1;

        // Setup Paramfile object
        Paramfile paramfile = new Paramfile(dirname_ + filename);

        // Setup OHSConfig object
        OHSConfig config = new OHSConfig();
        config.addParamData(paramfile);
        String content1 = config.toString();

        // Ensure repeat loads dont add data
        config.removeKeyword("SCRIPTING.SETUP.1");
        Assert.assertTrue("Expected different data sets.", !content1.equals(config.toString()));
        // Reloading the same file must restore the removed key and leave other keys single, not
        // doubled.
        config.addParamData(paramfile);

        // Validation
        Assert.assertTrue("Expected identical configs.", content1.equals(config.toString()));
    }

    /**
     * Test query methods for a variety of data types.
     */
    public void testDataQuery() throws Exception {
        String infile1 = OHS_1;
        Paramfile paramfile1 = new Paramfile(dirname_ + infile1);
        String infile2 = OHS_2;
        Paramfile paramfile2 = new Paramfile(dirname_ + infile2);

        // Setup OHSConfig object
        OHSConfig config = new OHSConfig();
        // Each file is loaded under its own prefix, so the same keys from both files coexist as
        // P2PP.* and OT.*.
        config.addParamData(paramfile1, "P2PP");
        config.addParamData(paramfile2, "OT");

        // Validation
        //
        // Test using string data
        String value = config.getValue("P2PP.PAF.DIRECTORY");
        String expected = "data";
        Assert.assertTrue("Expected  value of '" + expected + "', not: '" + value + "'", (expected.equals(value)));

        // Test using string data
        value = config.getValue("OT.PAF.DIRECTORY");
        // The OT file gives PAF.DIRECTORY an empty value, which must come back as an empty string
        // rather than a missing one.
        expected = "";
        Assert.assertTrue("Expected  value of '" + expected + "', not: '" + value + "'", (expected.equals(value)));

        // Test using int data
        int portInt = -1;
        // A parse failure leaves -1, which then fails the assertion instead of throwing out of the
        // test.
        try {
            portInt = config.getInteger("P2PP.APPSERVER.PORT");
        } catch (NumberFormatException ne) {}
        Assert.assertTrue("Expected value 1203", (portInt == 1203));

        // Test using boolean data
        boolean enabledBool = config.getBoolean("P2PP.APPSERVER.ENABLED");
        Assert.assertTrue("Expected value of true", (enabledBool));

        // Change Integer value and ensure its changed
        int intValue = 2;
        config.setValue("OT.INT", intValue);
        intValue = -1;
        try {
            intValue = config.getInteger("OT.INT");
        } catch (NumberFormatException ne) {}
        Assert.assertTrue("Expected value " + 2, (intValue == 2));

        // Change boolean value and ensure its changed
        config.setValue("OT.COWS.ARE.HOME", true);
        boolean bValue = config.getBoolean("OT.COWS.ARE.HOME");
        Assert.assertTrue("Expected value of true", (bValue));

        // Change a Config item value and ensure its changed
        value = config.getValue("OT.IMPEX.FOLDER");
        expected = "impex_ot";
        Assert.assertTrue("Expected  value of '" + expected + "', not: '" + value + "'", (expected.equals(value)));
        // Changing the sub-configuration must show through the parent's prefixed key, so
        // getSubConfig has to return a view of the same data.
        config.getSubConfig("OT").setValue("IMPEX.FOLDER", "impex_tmp");
        value = config.getValue("OT.IMPEX.FOLDER");
        expected = "impex_tmp";
        Assert.assertTrue("Expected  value of '" + expected + "', not: '" + value + "'", (expected.equals(value)));

        // Test item key that doesnt exist
        int badvalue = config.getInteger("NOT.THERE", -1);
        Assert.assertTrue("Expected  value of -1", badvalue == -1);
    }


    /**
     * Test loading a Paramfile by file name.
     */
    public void testAddParamfile() throws Exception {
        String infile1 = OHS_3;
        OHSConfig config = new OHSConfig();
        config.addParamfile(dirname_ + infile1);

        Assert.assertEquals("Failed reading of Paramfile file:", "item1", config.getValue("TEST.ITEM1"));
        Assert.assertEquals("Failed reading of Paramfile file:", "item2", config.getValue("TEST.ITEM2"));
        // The lowercase i in the key is deliberate; the key is expected to be read back with its
        // case as written.
        Assert.assertEquals("Failed reading of Paramfile file:", "itemI", config.getValue("TEST.ITEMi"));
    }



    /**
     * Test running the tests in this suite.
     */
    public static void main(String[] args) {
        TestRunner.run(new TestSuite(OHSConfigTest.class));
    }
}
