package org.renvivel.ohs.core.utilities;

import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
* A test that runs all unit tests in this package and below.
*
* The test cases are listed explicitly in a TestSuite.
*
*/

public class AllUtilititesTests {

	/**
	 * Relative paths, so the tests must be started from the directory that holds the test tree.
	 */
	static final String REFDATA = "test/org/renvivel/ohs/core/utilities/refdata/";
	static final String FITSDATA = "test/org/renvivel/ohs/core/utilities/FitsData/";
	static final String PAFDATA = "test/org/renvivel/ohs/core/utilities/pafData/";

	/**
	* Composite consisting of all defined unit tests
	*
	* @return Test
	*
	*/
		
	public static TestSuite suite( ) {

		// Tests are listed explicitly, so a new test class in this package runs here only once it
		// is added below.
		TestSuite suite = new TestSuite( );
		suite.addTest(FileListTest.suite());
		suite.addTest(CRC32PAFTest.suite());
		suite.addTest(PafTest.suite());
		suite.addTest(TestFileIOUtils.suite());
		suite.addTest(ConvertDriver.suite());
		suite.addTest(ParamfileTest.suite());
		suite.addTest(TextUtilsTest.suite());
		suite.addTest(ConvertToSeconds.suite());
		suite.addTest(GTreeTest.suite());	
		suite.addTest(OHSConfigTest.suite());	
		suite.addTest(PeriodTest.suite());	
		suite.addTest(FitsChecksumTest.suite());	
		suite.addTest(DOMNodeTest.suite());	
		suite.addTest(ConnectionPoolTest.suite());	
		return suite;
	}

	/**
	* Run the local tests
	*
	*/
		
	public static void main( String[] args ) {

		// Set before the first test runs so logging is configured before any tested class
		// initialises it.
		System.setProperty ( "log4j.configuration",
			"org/renvivel/ohs/config/log4j.cf" ) ;		
				
		TestRunner.run( suite( ) );
	}
}
