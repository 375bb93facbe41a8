/*
 * Opens a CPLFrame window wired to a newly constructed LibraryLoader and the master bias request
 * supplied by JNICPLTest, for inspection by hand.
 */
package org.renvivel.cpl.test;

import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.renvivel.cpl.CPLException;
import org.renvivel.cpl.RecipeLibrary;
import org.renvivel.cpl.gui.CPLFrame;
import org.renvivel.cpl.jni.LTDLException;
import org.renvivel.cpl.jni.LibraryLoader;

public class CPLFrameTest extends TestCase
{
    private RecipeLibrary[] libs;

    public CPLFrameTest (String name)
    {
        super (name);
    }

    public void testCPLFrame() throws CPLException, LTDLException
    {
        CPLFrame frame = new CPLFrame(null);
        // Constructing LibraryLoader can throw LTDLException, which fails the test before the
        // window appears.
        frame.setLibraryLoader(new LibraryLoader());
        frame.setSingleRequest(JNICPLTest.getMasterBiasRequest());
        // Closing the window ends the whole JVM, since the test method returns as soon as the
        // frame is shown.
        frame.setDefaultCloseOperation(frame.EXIT_ON_CLOSE);
        frame.setVisible(true);
    }

    public static TestSuite suite()
    {
        return new TestSuite(CPLFrameTest.class);
    }

    /** Allows this class to be run as an application. */
    public static void main (String[] args)
    {
        TestRunner.run (suite ());
    }
}
