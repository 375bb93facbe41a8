/*
 * Static helpers for Swing frames: one pair switches the cursor over a whole frame through its
 * glass pane, and the other method picks the application look and feel.
 */
package org.renvivel.ohs.gui;

import java.awt.Cursor;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.log4j.Category;

/**
 * Class providing various utility functions.
 */

public class Utilities {
    private static Category stdlog_ = Category.getInstance(Utilities.class);

    // -------------------------------------------------------------------------

    public static void normalCursor(JFrame parent) {
        JComponent glass = (JComponent)parent.getGlassPane();
        // While the glass pane is visible, its cursor shows over the whole frame; hiding it lets
        // the cursors of the underlying components apply again.
        glass.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        glass.setVisible(false);
    }

    // -------------------------------------------------------------------------

    public static void waitCursor(JFrame parent) {
        JComponent glass = (JComponent)parent.getGlassPane();
        glass.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        glass.setVisible(true);
    }

    // -------------------------------------------------------------------------

    public static void setLookAndFeel()
    {
        try {
            // Starts from the platform look and feel, then overrides it with Motif when os.name
            // exactly matches HP-UX or Linux.
            String look = UIManager.getSystemLookAndFeelClassName();
            if(System.getProperty("os.name").equals("HP-UX"))
                look = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
            if(System.getProperty("os.name").equals("Linux"))
                look = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
            UIManager.setLookAndFeel(look);
        } catch (UnsupportedLookAndFeelException exc) {
            stdlog_.debug("Exception: " + exc);
        } catch (ClassNotFoundException exc) {
            stdlog_.debug("Exception: " + exc);
        } catch (InstantiationException exc) {
            stdlog_.debug("Exception: " + exc);
        } catch (IllegalAccessException exc) {
            stdlog_.debug("Exception: " + exc);
        }
    }
}
