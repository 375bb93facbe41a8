package org.renvivel.cpl.test;

import javax.swing.JFrame;

import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.renvivel.cpl.RecipeLibrary;
import org.renvivel.cpl.gui.RecipeSelector;
import org.renvivel.cpl.jni.LTDLException;
import org.renvivel.cpl.jni.PluginLibrary;

/**
 * Runs tests that explicitly or implicitly exercise the GUI components of
 * the API.
 */
public class GUITest extends TestCase
{
    private RecipeLibrary[] libs;

    public GUITest(String name)
    {
        super(name);
    }

    /**
     * Loads three libraries; LTDLException propagates if a native one cannot load.
     */
    public void setUp() throws LTDLException
    {
        PluginLibrary lib1 = JNICPLTest.getGiraffeLibrary();
        PluginLibrary lib2 = PluginLibraryTest.getTestLibrary();
        TestLibrary lib3 = new TestLibrary();
        libs = new RecipeLibrary[] { lib1, lib2, lib3 };
    }

    /**
     * Manual Test Notes:
     * After changing the selection, the "Current recipe" panel moves between
     * the top and bottom left. This seems to cause loss of the selection in
     * this example.
     */
    public void testSelector()
    {
        // Graphical "test."
        final JFrame frame = new JFrame();
        RecipeSelector sel = new RecipeSelector(libs)
        {
            protected void approveSelection()
            {
                getSelectedRecipe();    // pointless but why not?
                frame.dispose();
                try
                {
                    // Exceptions are only printed because this runs in a Swing callback, where a
                    // throw would reach the event thread rather than the test.
                    JNICPLTest.getMasterBiasInputFrames();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            protected void cancelSelection()
            {
                System.out.println("Selection cancelled.");
                frame.dispose();
            }
        };
        frame.getContentPane().add(sel);
        frame.pack();
        frame.setDefaultCloseOperation(frame.EXIT_ON_CLOSE);
        // The window stays open after the method returns and closing it exits the JVM, which is
        // why AllTests leaves this class out.
        frame.setVisible(true);
    }

    public static TestSuite suite()
    {
        return new TestSuite(GUITest.class);
    }

    /** Allows this class to be run as an application. */
    public static void main (String[] args)
    {
        // a GUI main is handy for manual testing,
        // however, it isn't edifying in automated tests
        GUITest t = new GUITest("hi");
        try
        {
            t.setUp();
            System.out.println("SETUP OK");
        }
        catch (LTDLException le)
        {
            // ignore errors here: they should appear in main setup
            // (BasicTest etc) as well
        }
        // Runs even when setUp failed; if the first library failed to load, libs is still null.
        t.testSelector();
    }
}
