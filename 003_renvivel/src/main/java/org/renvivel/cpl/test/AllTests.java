package org.renvivel.cpl.test;

import junit.framework.TestSuite;
import junit.textui.TestRunner;

/** Runs all the unit tests */
public class AllTests
{
    public static TestSuite suite()
    {
        TestSuite suite = new TestSuite ();
        // BasicTest is added first because it loads the native library, and the later suites
        // depend on that load having succeeded.
        suite.addTest (BasicTest.suite ());
        suite.addTest (ConstraintTest.suite ());
        suite.addTest (FrameTest.suite ());
        suite.addTest (FrameListTest.suite ());
        suite.addTest (NativeTest.suite ());
        suite.addTest (JNICPLTest.suite ());
        suite.addTest (PluginLibraryTest.suite ());
        suite.addTest (RequestTest.suite ());
        suite.addTest (IconsTest.suite ());
        // WARNING Run GUITest manually if needed - see notes there
        return suite;
    }

    /** Allows this class to be run as an application. */
    public static void main (String[] args)
    {
        TestRunner.run (suite ());
    }
}
