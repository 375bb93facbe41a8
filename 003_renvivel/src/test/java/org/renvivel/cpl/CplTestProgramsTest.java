/*
 * Runs the CPL library's JUnit 3 test programs through the text runner, then drives the recipe
 * window. A CPLFrame is built for the master-bias request's recipe and given a LibraryLoader and
 * the request, and its Execute button is clicked on the event thread. The test then polls until
 * output frames exist and Execute is enabled again. Finally it checks the single product, deletes
 * the products and disposes of the window.
 */
package org.renvivel.cpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import junit.framework.TestResult;
import junit.framework.TestSuite;

import org.junit.Test;
import org.renvivel.cpl.gui.CPLFrame;
import org.renvivel.cpl.jni.LibraryLoader;
import org.renvivel.cpl.test.AllTests;
import org.renvivel.cpl.test.JNICPLTest;

public class CplTestProgramsTest {

    private static void passes(TestSuite suite) {
        // The text runner prints its report to the console and returns the result; the failure and
        // error lists go into the assertion message.
        TestResult r = junit.textui.TestRunner.run(suite);
        assertTrue(suite.getName() + " " + r.failures() + r.errors(), r.wasSuccessful());
    }

    @Test
    public void theRecipeLibraryTestProgramsPass() {
        passes(AllTests.suite());
    }

    /**
     * Depth-first search through nested containers for the first JButton with exactly this text;
     * returns null if there is none.
     */
    private static JButton button(Container c, String text) {
        for (Component k : c.getComponents()) {
            if (k instanceof JButton && text.equals(((JButton) k).getText())) {
                return (JButton) k;
            }
            if (k instanceof Container) {
                JButton b = button((Container) k, text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    @Test
    public void theRecipeWindowExecutesTheCurrentRequestAndListsItsProduct() throws Exception {
        // Without a display the test is skipped rather than failed.
        assumeFalse(GraphicsEnvironment.isHeadless());
        final Request request = JNICPLTest.getMasterBiasRequest();
        final CPLFrame[] frame = new CPLFrame[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame[0] = new CPLFrame(request.getRecipe());
                try {
                    frame[0].setLibraryLoader(new LibraryLoader());
                }
                catch (Exception e) {
                    throw new RuntimeException(e);
                }
                // a request for another recipe is refused
                assertTrue(!new CPLFrame(null).setSingleRequest(request));
                assertTrue(frame[0].setSingleRequest(request));
                button(frame[0].getContentPane(), "Execute").doClick();
            }
        });
        // Polls every 50 ms, for at most 10 seconds, until output frames exist and Execute is
        // enabled again; after the deadline the assertions report whatever state was reached.
        long end = System.currentTimeMillis() + 10000;
        final JButton execute = button(frame[0].getContentPane(), "Execute");
        while ((frame[0].getOutputFrames() == null || !execute.isEnabled())
               && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // An empty task run with invokeAndWait returns only after all events queued before it have
        // been handled, so the window's state has settled before it is read.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
        try {
            FrameList out = frame[0].getOutputFrames();
            assertEquals(1, out.size());
            assertEquals("mbias_0001.fits", out.getFrame(0).getFile().getName());
            assertTrue(out.getFrame(0).getFile().isFile());
            // the run is over: Execute can be pressed again
            assertTrue(execute.isEnabled());
        }
        finally {
            // Deletes the products under the request's product root, and disposes of the window
            // even when an assertion fails.
            for (java.io.File f : request.getProductRoot().listFiles()) {
                f.delete();
            }
            frame[0].dispose();
        }
    }
}
