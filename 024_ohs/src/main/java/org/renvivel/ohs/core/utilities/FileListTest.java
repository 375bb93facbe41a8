/*
 * Checks ExtFileList, which is built from a directory and an extension, against the reference
 * directory. The tests check that listing finds the expected .isf files and that an unmatched
 * extension gives an empty list. They also check that exists finds a named file and that a missing
 * directory is rejected with IllegalArgumentException.
 */
package org.renvivel.ohs.core.utilities;

import junit.framework.TestCase;
import junit.framework.TestSuite;

public class FileListTest extends TestCase {

    /**
     * Relative path, so the tests must run from the directory that contains test/.
     */
    private String testDir_ = "test/org/renvivel/ohs/core/utilities/refdata/";
    private String isfFilenames_[] = {
            "SOFI.isf", "EMMI.isf", "SOFIMISSQUOTE.isf"};

    
    /**
     * FileListTest constructor comment.
     * @param name java.lang.String
     */
    public FileListTest(String name) {
    
        super(name);
    }
    /**
     * Builds the suite containing all tests of this class.
     * @return TestSuite
     */
    public static TestSuite suite() {
    
        TestSuite suite = new TestSuite();
        suite.addTest(new TestSuite(
            FileListTest.class)
        );
    
        return suite;
    }

    public void testFileList() {
        
        ExtFileList fl = new ExtFileList(testDir_, ".isf");
        
		String[] list = fl.getFileList();
	
        boolean found;
		// Each expected name must appear in the list; extra files and order don't matter, and
		// matching is exact and case-sensitive.
		for (int j=0; j<isfFilenames_.length; j++) {
		    
		    found = false;
		    for (int i=0; i<list.length; i++) {
		        if (list[i].equals(isfFilenames_[j])) {
		            found = true;
		            break;
		        }
		    }
		    if (!found) {
		        fail("List does not contain " + isfFilenames_[j]);
		    }
		}
	}
	
	public void testIsEmpty() {
	    
        // No reference file is expected to have this extension.
        ExtFileList fl = new ExtFileList(testDir_, ".xyz");
        if (!fl.isEmpty()) {
            fail("File list is not empty. File has .zyz extension");
        }
        
	}
	
	public void testExists() {
	    
        ExtFileList fl = new ExtFileList(testDir_, ".isf");
        if (!fl.exists("EMMI.isf")) {
            fail("Could not find EMMI.isf in file list");
        }
        
	}
	public void testInvalidDir() {
	    
        try {
            // "bogus" resolves against the working directory. The test passes by returning from
            // the catch block and fails if the constructor completes.
            new ExtFileList("bogus", ".isf");        
        }
        catch (IllegalArgumentException exc) {
                
                // This is expected
            return;
        }
        fail("Exception not caught directory bogus muse exist !!!!");
        
	}
    /**
     * main method
     */
    public static void main(java.lang.String[] args) {
    
        junit.textui.TestRunner.run(new TestSuite( 
            FileListTest.class)
        );
    } 

}
