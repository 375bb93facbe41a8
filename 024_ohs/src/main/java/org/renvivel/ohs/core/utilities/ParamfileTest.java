/*
 * Unit tests for the parameter-file parser Paramfile, run against reference files under a relative
 * refdata directory, so they must be started from the directory that contains "test/". Each test
 * builds a fresh Paramfile from a path or a StringReader, then checks the keyword count, single
 * values, value arrays, the identifier list, equals(), and toString() or toFile() output by
 * parsing it again. Failures come from JUnit 3 assertions, which throw an Error rather than an
 * Exception, so the catch (Exception) blocks around them never swallow a failed assertion.
 */
package org.renvivel.ohs.core.utilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.StringReader;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * test the functionality of Paramfile.
 */

public class ParamfileTest extends TestCase {

    public ParamfileTest(String name) {
         super(name);
    }

    public void setUp() throws Exception {
    }
    
    /**
     * Wraps every public test method of this class in one suite, so a runner that calls suite()
     * picks up new tests without further changes.
     */
    public static TestSuite suite() {
        TestSuite suite = new TestSuite();
        suite.addTest(new TestSuite(ParamfileTest.class));
        return suite;
    }

    /**
     * Expect an exception for non existant file
     */
    public void testFileNotFoundException() {
        // Prefixing File.separator places the missing file at the filesystem root, so the test
        // does not depend on the working directory.
        String paramfile = "i-am-not-there.paf";
        try {
            // Only FileNotFoundException passes; any other exception fails the test, and reaching
            // the next line means the constructor accepted a missing file.
            new Paramfile(File.separator + paramfile);
            Assert.fail(paramfile + ": FileNotFoundException not generated");
        } 
        catch (FileNotFoundException e) {}
        catch (Exception e) {
            Assert.fail("Unexpected exception: " +e.getMessage() );
        }
    }

    /**
     * Expect an empty hashtable
     */
    public void testEmptyHashtable() throws Exception {
        // Each of these three reference files must parse without error and yield zero keywords.
        String[] paramfiles = new String[] {
            "paramfile-parser-00.paf",
            "paramfile-parser-01.paf",
            "paramfile-parser-02.paf",
        };
        for (int i = 0; i < paramfiles.length ; i++) {
            File f = new File(
                "test/org/renvivel/ohs/core/utilities/refdata/" + paramfiles[i]);
            Paramfile p;
            try {
                // The canonical path turns the relative refdata path into an absolute one before
                // it is passed to the constructor.
                p = new Paramfile(f.getCanonicalPath());
                Assert.assertTrue (paramfiles[i]+" does not generate empty hashtable",
                                   p.getKeywordNumber() == 0);
            } catch (Exception e) {
                Assert.fail(e.getMessage());
            }
        }
    }

    /**
     * Count keywords
     */
    public void testCountKeywords() throws Exception {
        String paramfile = "paramfile-parser-03.paf";
        Paramfile p;
        // The same reference file, paramfile-parser-03.paf, is used by the next several tests;
        // read in full it holds 16 keywords.
        p = new Paramfile("test/org/renvivel/ohs/core/utilities/refdata/" + paramfile);
        Assert.assertEquals (paramfile + ": wrong number of keywords ",
                             16,p.getKeywordNumber());
    }
    
    /**
     * Count keywords within first N lines
     */
    public void testCountKeywordsInFirst_N_Lines() throws Exception {
        String paramfile = "paramfile-parser-03.paf";
        Paramfile p;
        // The second argument limits parsing to the first 10 lines, which hold only 5 of the
        // file's 16 keywords.
        p = new Paramfile("test/org/renvivel/ohs/core/utilities/refdata/" + paramfile,10);
        Assert.assertEquals (paramfile + ": wrong number of keywords ",
                             5,p.getKeywordNumber());
    }

    /**
     * Retrieve keywords
     */
    public void testRetrieveKeywords() throws Exception {
        String paramfile = "paramfile-parser-03.paf";
        Paramfile p;
        p = new Paramfile("test/org/renvivel/ohs/core/utilities/refdata/" + paramfile);

        // keywords and values are parallel arrays: the value at index i is the one expected for
        // the keyword at index i.
        String[] keywords = new String[] {
           "PAF.TYPE",
           "PAF.ID",
           "PAF.NAME",
           "PAF.DESC",
           "PAF.CRTE.NAME",
           "PAF.CRTE.DAYTIM",
           "PAF.LCHG.NAME",
           "PAF.LCHG.DAYTIM",
           "PAF.CHCK.NAME",
           "PAF.CHCK.DAYTIM",
           "PAF.CHCK.CHECKSUM",
           "INS.FIMS.NAME",
           "INS.FOCF.ALPHA",
           "INS.FOCF.DELTA",
           "INS.FOCF.OFFANGLE",
           "INS.FOCF.OFF2ANGLE"
        };

        String[] values = new String[] {
           "Instrument Setup",
           "FORS2_mxu",
           "mxu2.449.F209980.p_focf",
           "FORS MXU Mask Setup File",
           "FIMS 2.18+ 2000/08/14 09:20:59",
           "2000-08-15T01:36:16",
           "jdoe@mail.example",
           "2000-08-15T01:36:16",
           "J Q Doe",
           "2000-08-15T01:36:16",
           "00000000",
           "2.5.3_2.18+_mxu2.449.F209980.p_focf",
           "205202.112",
           "-570408.000",
           "-0.000",
           "ESCAPE AT END\\"
        };
       
        
        for (int i = 0; i < keywords.length; i++) {
           Assert.assertEquals("Failed retrieving keyword " + keywords[i] + ":", 
                               values[i],p.getValue(keywords[i]));
        }

    }

    /**
     * Read one value per keyword
     *
     */
    
    public void testReadKeywordValues() throws Exception {
      String paramfile = "paramfile-parser-03.paf";
      Paramfile p;
      p = new Paramfile("test/org/renvivel/ohs/core/utilities/refdata/" + paramfile);
      // readKeywordValues returns an array for each keyword, and only its first element is
      // compared, so extra elements go unchecked.
      String[] values = null;

      String [] keywords = new String[] {
         "PAF.TYPE",
         "PAF.ID",
         "PAF.NAME",
         "PAF.DESC",
         "PAF.CRTE.NAME",
         "PAF.CRTE.DAYTIM",
         "PAF.LCHG.NAME",
         "PAF.LCHG.DAYTIM",
         "PAF.CHCK.NAME",
         "PAF.CHCK.DAYTIM",
         "PAF.CHCK.CHECKSUM",
         "INS.FIMS.NAME",
         "INS.FOCF.ALPHA",
         "INS.FOCF.DELTA",
         "INS.FOCF.OFFANGLE"
      };

      String[] desiredOutputValues = new String[] {
         "Instrument Setup",
         "FORS2_mxu",
         "mxu2.449.F209980.p_focf",
         "FORS MXU Mask Setup File",
         "FIMS 2.18+ 2000/08/14 09:20:59",
         "2000-08-15T01:36:16",
         "jdoe@mail.example",
         "2000-08-15T01:36:16",
         "J Q Doe",
         "2000-08-15T01:36:16",
         "00000000",
         "2.5.3_2.18+_mxu2.449.F209980.p_focf",
         "205202.112",
         "-570408.000",
         "-0.000"
      };

      for (int i=0; i < keywords.length;i++){
        values = p.readKeywordValues( keywords[i]);
        Assert.assertEquals("Failed retrieving keyword " + keywords[i] + ":",
                            desiredOutputValues[i],values[0]);   
      }

    }

    /**
     * Retrieve the list of identifiers
     *
     */
    
    public void testGetIdentifierList() throws Exception {
        String paramfile = "paramfile-parser-03.paf";
        String[] identifiers = null;        
        Paramfile p;
        p = new Paramfile("test/org/renvivel/ohs/core/utilities/refdata/" + paramfile);
        // The identifier list is compared only by length and membership, so the order in which the
        // parser returns names does not matter.
        identifiers = p.getIdentifierList();
        String[] keywords = new String[] {
           "PAF.TYPE",
           "PAF.ID",
           "PAF.NAME",
           "PAF.DESC",
           "PAF.CRTE.NAME",
           "PAF.CRTE.DAYTIM",
           "PAF.LCHG.NAME",
           "PAF.LCHG.DAYTIM",
           "PAF.CHCK.NAME",
           "PAF.CHCK.DAYTIM",
           "PAF.CHCK.CHECKSUM",
           "INS.FIMS.NAME",
           "INS.FOCF.ALPHA",
           "INS.FOCF.DELTA",
           "INS.FOCF.OFFANGLE",
           "INS.FOCF.OFFANGLE"
        };

        Assert.assertEquals("Failed retrieving number of keywords ", keywords.length,identifiers.length);
      
        // For each expected name, the inner loop scans every returned identifier and sets found to
        // 1 on a match; a name still at 0 after the scan fails the test.
        for (int i=0; i < keywords.length;i++) {
           int found = 0;
           String key = keywords[i];
           
           for (int j=0; j < identifiers.length; j++) {
              if (keywords[i].equals(identifiers[j])) {
                 found=1;
              }
           }
           if (found == 0) {
              Assert.fail("Keyword not found: " + key);
           }
        }
    }

    /**
     * Values are surrounded by quotes and may contain special characters.
     */
    public void testRetrieveKeywordsDQ() throws Exception {
        String paramfile = "paramfile-parser-04.paf";
        Paramfile p;
        p = new Paramfile("test/org/renvivel/ohs/core/utilities/refdata/" + paramfile);

        // paramfile-parser-04.paf exercises quoted values: the outer double quotes are stripped
        // while single and double quotes inside them are kept.
        String[] keywords = new String[] {
           "a",
           "alpha",
           "kw1",
           "kw2",
           "kw.2",
           "kw.3",
           "kw.4",
           "NON.TERMINATED",
        };

        String [] values = new String[] {
           "b c d",
           "beta gamma delta",
           "this is a 'funny' keyword",
           "this is a \"funny\" keyword",
           "this is a \"real\" \"funny\" \"keyword\"",
           "\"\"",
           "4",
           ""
        };
     
      
        for (int i = 0; i < keywords.length; i++) {
           Assert.assertEquals("Failed retrieving keyword " + keywords[i] + ":", 
                               values[i],p.getValue(keywords[i]));
        }

    }
    
    /**
     * Weird specs.
     */
    public void testSpecs() throws Exception {
        String paramfile = "paramfile-parser-05.paf";

        Paramfile p;
        p = new Paramfile("test/org/renvivel/ohs/core/utilities/refdata/" + paramfile);

        String prefix1      = "INS.MASK.ID";
        String prefix2      = "TEL.TARG.NAME";
        String name       = "HAS.SPACES";
        String value1     = "1234";
        String value2     = "Eta Carinae";
        String value3     = "  abcdef  ";
        // The file holds 4 INS.MASK.ID keys, 5 TEL.TARG.NAME keys and HAS.SPACES, so 5 * 2 = 10
        // matches the 4 + 5 + 1 keywords.
        int fakeKeywords = 5;
        Assert.assertEquals("Failed retrieving number of keywords ",
                            fakeKeywords * 2 , p.getKeywordNumber());

        // Keys are built by appending the index, giving INS.MASK.ID1 to INS.MASK.ID4, all of which
        // must read 1234.
        for (int i=1; i<=4 ; i++) { 
           String key = prefix1 + i;
           Assert.assertEquals("Failed retrieving keyword " + key + ":", 
                               value1 , p.getValue(key));
        }
       
        for (int i=1; i<=5 ; i++) { 
           String key = prefix2 + i;
           Assert.assertEquals("Failed retrieving keyword " + key + ":", 
                               value2 ,p.getValue(key));
        }
      
        // value3 has two leading and two trailing spaces, so whitespace inside quotes must not be
        // trimmed.
        String key = name;
        Assert.assertEquals("Failed retrieving keyword " + key + ":",
                            value3 ,p.getValue(key));

    }

    /**
     * Config reports problem
     */
    public void testConfigReportsProblem() throws Exception {
        String paramfile = "paramfile-parser-06.paf";

        Paramfile p;
        p = new Paramfile("test/org/renvivel/ohs/core/utilities/refdata/" + paramfile);

        String name       = "INS.FIMS.NAME";
        String value3     = "BR0401_G300V_East.p_focf_2.6.5_2.34";
        // paramfile-parser-06.paf must yield exactly one keyword, and its value must come back
        // whole, including its dots and underscores.
        Assert.assertEquals("Failed retrieving number of keywords ",
                            1,
                            p.getKeywordNumber());

        String key = name;
        Assert.assertEquals("Failed retrieving keyword " + key + ":",
                            value3 , p.getValue(key));

    }
    
    /**
     * Expect a NotASCIIException for paramfile-parser-1700.paf
     */
    public void test1700() throws Exception {
        String paramfile = "paramfile-parser-1700.paf";
        Paramfile p = null;
        // The NotASCIIException catch comes before the general one, so any other exception type
        // fails the test instead of passing it.
        try {
            p = new Paramfile("test/org/renvivel/ohs/core/utilities/refdata/" + paramfile);
            Assert.fail(paramfile + ": NotASCIIException not generated");
        } 
        catch (NotASCIIException e) {
           // things are as expcted
        }
        catch (Exception e) {
            Assert.fail("Unexpected exception: " +e.getMessage() );
        }
    }

    /**
     * Expect an exception for a binary file
     */
    public void testNotASCIIException() {
        // A file named binary in refdata must also be rejected with NotASCIIException rather than
        // be parsed.
        String paramfile = "binary";
        Paramfile p = null;
        try {
            p = new Paramfile("test/org/renvivel/ohs/core/utilities/refdata/" + paramfile);
            Assert.fail(paramfile + ": NotASCIIException not generated");
        } 
        catch (NotASCIIException e) {
           // things are as expcted
        }
        catch (Exception e) {
            Assert.fail("Unexpected exception: " +e.getMessage() );
        }
    }

    /**
     * Tests equals() method
     */
    public void testEqual() {
        // s1 and s2 are identical, s3 lacks the second keyword, s4 renames it, and s5 keeps the
        // name but changes the value, so equals() must compare both key sets and values.
        String s1 = "INS.MASK.ID1 1234\nTEL.TARG.NAME1 \"Eta Carinae\"\n";
        String s2 = "INS.MASK.ID1 1234\nTEL.TARG.NAME1 \"Eta Carinae\"\n";
        String s3 = "INS.MASK.ID1 1234\n";
        String s4 = "INS.MASK.ID1 1234\nTEL.TARG.NAME2 \"Eta Carinae\"\n";
        String s5 = "INS.MASK.ID1 1234\nTEL.TARG.NAME1 EtaBeta\n";

        Paramfile p1 = null;
        Paramfile p2 = null;
        Paramfile p3 = null;
        Paramfile p4 = null;
        Paramfile p5 = null;

        // If any parse fails, Assert.fail stops the test before the null references below could be
        // dereferenced.
        try {
            p1 = new Paramfile(new StringReader(s1));
            p2 = new Paramfile(new StringReader(s2));
            p3 = new Paramfile(new StringReader(s3));
            p4 = new Paramfile(new StringReader(s4));
            p5 = new Paramfile(new StringReader(s5));
        } catch (Exception e) {
            Assert.fail("Unexpected exception: " +e.getMessage() );
        }
         
        Assert.assertTrue("Should be equal:     p1, p2", p1.equals(p2)==true);
        Assert.assertTrue("Should be different: p1, p3", p1.equals(p3)==false);
        Assert.assertTrue("Should be different: p1, p4", p1.equals(p4)==false);
        Assert.assertTrue("Should be different: p1, p5", p1.equals(p5)==false);
    }

    /**
     * Tests toString() method
     */
    public void testToString() {
        Paramfile p = null;
        String paramfile = "paramfile-parser-05.paf";
        // Expected output: one line per keyword in file order, with a tab between name and value;
        // values containing spaces are written in double quotes, others bare.
        String bkp1 = 
           "INS.MASK.ID1\t1234\n"
         + "INS.MASK.ID2\t1234\n"
         + "INS.MASK.ID3\t1234\n"
         + "INS.MASK.ID4\t1234\n"
         + "TEL.TARG.NAME1\t\"Eta Carinae\"\n"
         + "TEL.TARG.NAME2\t\"Eta Carinae\"\n"
         + "TEL.TARG.NAME3\t\"Eta Carinae\"\n"
         + "TEL.TARG.NAME4\t\"Eta Carinae\"\n"
         + "TEL.TARG.NAME5\t\"Eta Carinae\"\n"
         + "HAS.SPACES\t\"  abcdef  \"\n";

        
        try {
            p = new Paramfile("test/org/renvivel/ohs/core/utilities/refdata/" + paramfile);
        } catch (Exception e) {
            Assert.fail("Unexpected exception: " +e.getMessage() );
        }
        
        String s = p.toString();
        Assert.assertEquals("Test of toString() failed: ", bkp1, s);
        
        Paramfile p2 = null;
        try {
            // Parsing the output of toString() again must give an object equal to the original,
            // proving the format can be read back.
            p2 = new Paramfile(new StringReader(s));
        } catch (Exception e) {
            Assert.fail("Unexpected exception: " +e.getMessage() );
        }
        
        Assert.assertTrue("Re-parse test of toString() failed: ", p.equals(p2)==true);
    }
        
    /**
     * Tests toString(String) method
     */
    public void testToStringHeader() {
        
        String head = "First line of header\nSecond line";
        String pafContent = "INS.MASK.ID1 1234";
        Paramfile p = null;
       
        try {
            p = new Paramfile(new StringReader(pafContent));
        } catch (Exception e) {
            Assert.fail("Unexpected exception: " +e.getMessage() );
        }

        // Each line of the header is written with a "# " prefix, and parsing the result yields a
        // Paramfile equal to one without the header, so these lines are read as comments.
        String bkp1 = 
             "# First line of header\n"
           + "# Second line\n"
           + "INS.MASK.ID1\t1234\n";
        
        String s = p.toString(head);
        
        Assert.assertEquals("Test of toString() failed: ", bkp1, s);
        
        Paramfile p2 = null;
        try {
            p2 = new Paramfile(new StringReader(s));
        } catch (Exception e) {
            Assert.fail("Unexpected exception: " +e.getMessage() );
        }
        
        Assert.assertTrue("Re-parse test of toString() failed: ", p.equals(p2)==true);
       
        // null and "" header: return normal paf content
        String bkp2 = 
            "INS.MASK.ID1\t1234\n";
        // A null or empty header must add no comment lines, giving the same text as plain content.
        Assert.assertEquals("Test of toString(null) failed: "  , bkp2, p.toString(null));
        Assert.assertEquals("Test of toString(\"\") failed: "   , bkp2, p.toString(""));

    }     
    /**
     * Tests toFile(String) and toFile(String, String) methods
     */
    public void testToFile() {
        Paramfile p = null;
        Paramfile p1 = null;
        Paramfile p2 = null;
        
        String head = "First line of header\nSecond line";
        String pafContent = "INS.MASK.ID1 1234";

        try {
            // createTempFile is used only to obtain a unique name; the file is deleted at once so
            // that toFile writes a new file at that path.
            File tempFile=File.createTempFile("ParamfileTest", null);
            String filename = tempFile.getCanonicalPath();
            tempFile.delete();
            tempFile = null;
            p = new Paramfile(new StringReader(pafContent));
            
            // Each toFile output is parsed straight back and then deleted, so the second write
            // starts from a missing file again.
            p.toFile(filename);
            p1 = new Paramfile(filename);
            new File(filename).delete();
            
            // This form adds the two header lines as comments; p2 must still equal p, since
            // comments carry no keywords.
            p.toFile(filename,head);
            p2 = new Paramfile(filename);
            new File(filename).delete();
            
            Assert.assertTrue("Should be equal: p1, p2", p.equals(p1)==true);
            Assert.assertTrue("Should be equal: p1, p3", p.equals(p2)==true);        
       
        } catch (Exception e) {
           Assert.fail("Unexpected exception: " + e.getMessage());
        }
    }

    /**
     * Runs the whole class with the JUnit text runner when started as a program.
     */
    public static void main (String[] args) {
        TestRunner.run (new TestSuite(ParamfileTest.class));

    }

}
