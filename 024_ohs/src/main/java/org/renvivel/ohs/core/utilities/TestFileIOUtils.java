/*
 * Unit tests for FileIOUtils, reading and writing a reference file under the relative refdata
 * directory. The read test compares the length of the string from fileToString with the file's
 * byte length, and the write test writes that string to a second file and compares byte lengths.
 */
package org.renvivel.ohs.core.utilities;

import java.io.File;
import java.io.IOException;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Testcase for org.renvivel.ohs.core.utilities.FileIOUtils
 * 
 */

public class TestFileIOUtils extends TestCase {
    /**
     * The relative path means the tests must run from the directory that contains test/.
     */
    private String dirname_ = "test/org/renvivel/ohs/core/utilities/refdata/";

    public TestFileIOUtils(String name) {
        super(name);
    }
    
    public static TestSuite suite() {
        TestSuite suite = new TestSuite();
        suite.addTest(new TestSuite(TestFileIOUtils.class));
        return suite;
    }
    
    public void testFileRead() {
		  try {
			
			  String fileName = dirname_ + "1002.adp";
			  File testFile = new File (fileName);
			  // Comparing the string length with File.length(), which counts bytes, holds only
			  // when the file maps to one character per byte and no bytes are dropped while
			  // reading.
			  String testString = FileIOUtils.fileToString(fileName);
			  Assert.assertEquals(testString.length(), testFile.length());
			  
		  } catch (IOException e)  {
			  Assert.fail("Unable to run test " + e.getMessage());
		  }
	  }
	  
  	public void testFileWrite() {
		  try {
			 
			  String fileName = dirname_ + "1002.adp";
			  File testFile = new File (fileName);
			  String testString = FileIOUtils.fileToString(fileName);

			  
  		     // The copy is written next to the source under a different name, and it is deleted
  		     // once the sizes match.
  		     String copyFileName = dirname_ + "1008.adp";
			  FileIOUtils.stringToFile(testString, copyFileName);
			  File copyFile = new File(copyFileName);
			  // Equal byte lengths show that stringToFile wrote back as many bytes as fileToString
			  // read.
			  Assert.assertEquals(testFile.length(), copyFile.length());
			  copyFile.delete();
		  }  catch (IOException e)  {
			  Assert.fail("Unable to run test " + e.getMessage());
		  }
	  }
    
	  public static void main (String[] args) {
		  TestRunner.run (new TestSuite(TestFileIOUtils.class));
    }

}
