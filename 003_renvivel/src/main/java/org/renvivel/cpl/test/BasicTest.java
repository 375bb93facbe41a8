package org.renvivel.cpl.test;

import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.renvivel.cpl.jni.LTDLException;
import org.renvivel.cpl.jni.LibraryLoader;

/**
 * Loads and initializes the cpl-interface library explicitly, rather than as
 * a side effect. This should always be the first test to run since nothing else
 * will work unless this test succeeds.
 */
public class BasicTest extends TestCase
{
    public BasicTest(String name)
    {
        super(name);
    }

    public void testInitialization() throws LTDLException
    {
        // Constructing the loader is the whole test: it passes unless the constructor throws
        // LTDLException, which JUnit then reports as an error.
        new LibraryLoader();
    }

    public static TestSuite suite()
    {
        return new TestSuite(
                    BasicTest.class);
    }

    /** Allows this class to be run as an application. */
    public static void main (String[] args)
    {
        TestRunner.run (suite ());
    }
}
