/*
 * Starts the splash screen through main with a message and finds the showing SplashScreen among
 * all windows. It checks the message, the picture on the left label, a width of twice that
 * picture's width, and that setMessage replaces the message.
 */
package org.renvivel.ohs.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.JLabel;

import org.junit.Test;

/**
 * The splash screen started from its main shows the message given, over the
 * splash picture, centred on the screen.
 */
public class SplashScreenTest {

    @Test
    public void mainShowsTheMessageOverTheSplashPicture() throws Exception {
        // Without a display no window can be shown, so the test is skipped rather than failed.
        assumeFalse(GraphicsEnvironment.isHeadless());
        SplashScreen.main(new String[] {"Loading proposals..."});
        SplashScreen splash = null;
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++)
            if (windows[i] instanceof SplashScreen && windows[i].isShowing())
                splash = (SplashScreen) windows[i];
        assertNotNull("no splash screen shown", splash);
        try {
            assertEquals("Loading proposals...", splash.getMessage());
            JLabel left = (JLabel) splash.getContentPane().getComponent(0);
            assertNotNull("splash.gif not found", left.getIcon());
            // The width must be twice the icon width, for example 200 for a 100-pixel picture.
            assertEquals(2 * left.getIcon().getIconWidth(), splash.getWidth());
            splash.setMessage("Done");
            assertEquals("Done", splash.getMessage());
        } finally {
            splash.dispose();
        }
    }
}
