package org.renvivel.ohs.core.gui.utilities;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.log4j.Logger;

/**
 * Utilities class for related gui code that is common to implementations
 */
public class Utilities
{
    private static Logger stdlog_ = Logger.getLogger(Utilities.class);

    /**
     * Determine if the java class is run in a environment with a screen/graphics/gui (=> false) or without (=> true).
     */
    public static boolean isHeadless()
    {
        // A headless graphics environment, or any Throwable from getDefaultToolkit, Errors included,
        // counts as headless. Otherwise a toolkit that loads gives false.
        try
        {
            if(GraphicsEnvironment.isHeadless())
            {
                return true;
            }

            Toolkit tk = Toolkit.getDefaultToolkit();

            return false;
        }
        catch(Throwable e)
        {}

        return true;
    }

    /**
     * This function sets the size of the parent window based on the screen size and
     * prefered window size. It then defines the 'window'rectangle for later use.
     *
     * @param   frame The frame to be sized.
     */
    public static Dimension setScreenSize(JFrame frame)
    {
        // Packing first lays out the content, so getPreferredSize reflects it.
        frame.pack();

        // set the size of the application based on the screen size
        Toolkit tk = Toolkit.getDefaultToolkit();
        Dimension screen = tk.getScreenSize(); // measures size of screen

        // measures the size preferred by the gui manager
        Dimension window = frame.getPreferredSize();

        // set the maximum window size of the window to be 90% of the screen size
        int maxWinHeight = (int)(screen.height * 0.90);
        // A 1920 x 1080 screen caps the window at 1728 x 972.
        int maxWinWidth = (int)(screen.width * 0.90);

        // limit the window size to 90% of the available screen if necessary
        if(window.height > maxWinHeight)
        {
            // Each dimension is capped on its own; a smaller preferred size is kept unchanged. The
            // frame is not moved here.
            window.height = maxWinHeight;
        }

        if(window.width > maxWinWidth)
        {
            window.width = maxWinWidth;
        }

        frame.setSize(window);
        return window;
    }

    /**
     * This function resets the cursor for the frame provided to the standard cursor.
     * @param   frm Frame to have it's mouse cursor changed.
     */
    public static void normalCursor(JFrame frm)
    {
        // Assumes the glass pane is a JComponent, as the default one is. Hiding it again lets the
        // frame content show its own cursors.
        JComponent glassPane = (JComponent)frm.getGlassPane();
        glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        glassPane.setVisible(false);
    }

    /**
     * This function changes the cursor for the frame provided to the wait (busy) cursor.
     * @param frm Frame to have it's mouse cursor changed.
     */
    public static void waitCursor(JFrame frm)
    {
        JComponent glassPane = (JComponent)frm.getGlassPane();
        glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // Once visible, the glass pane covers the whole content, so the wait cursor shows over
        // every component.
        glassPane.setVisible(true);
    }

    /**
     * This function sets look and feel according to host computer's platform.
     */
    public static void setLookAndFeel()
    {
        try
        {
            // Name of the Look and Feel to use

            String laf = null;

            laf = UIManager.getSystemLookAndFeelClassName();

            // On HP-UX and Linux the Motif look and feel replaces the system one; elsewhere the
            // system default is used.
            if(System.getProperty("os.name").equals("HP-UX"))
            {
                laf = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
            }

            if(System.getProperty("os.name").equals("Linux"))
            {
                laf = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
            }

            // If this fails, the current look and feel stays in place, and the failure is logged
            // only at debug level.
            UIManager.setLookAndFeel(laf);
        }
        catch(UnsupportedLookAndFeelException e)
        {
            // This is a WARNING, not an ERROR.
            stdlog_.debug("Exception: " + e);
        }
        catch(ClassNotFoundException e)
        {
            // This is a WARNING, not an ERROR.
            stdlog_.debug("Exception: " + e);
        }
        catch(InstantiationException e)
        {
            // This is a WARNING, not an ERROR.
            stdlog_.debug("Exception: " + e);
        }
        catch(IllegalAccessException e)
        {
            // This is a WARNING, not an ERROR.
            stdlog_.debug("Exception: " + e);
        }
    }
}
