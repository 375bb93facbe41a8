/*
 * Static Swing helpers for frame sizing, wait cursors, look and feel, headless detection and
 * filling combo boxes. Each acts on its arguments or on the global UIManager and default Toolkit;
 * the logger is the only field.
 */
package org.renvivel.ohs.core.gui.utilities;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.log4j.Logger;

/** Various GUI utilities
*/
public class Utilities { 
    private static Logger stdlog_ = Logger.getLogger(Utilities.class);

    /**
     * Set the screen size of a frame to its preferred size,
     * limited to 90% of the screen size
     */
    public static Dimension setScreenSize(JFrame frame) {
        // pack lays out the frame first so the preferred size reflects its contents; the size is
        // then capped at 90% of each screen dimension, e.g. a 1200x900 preference on a 1280x800
        // screen becomes 1152x720.
        frame.pack();
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension window    = frame.getPreferredSize();
        int maxWinHeight = (int) (screen.height * 0.9);
        int maxWinWidth  = (int) (screen.width  * 0.9);
        if (window.height>maxWinHeight){
            window.height=maxWinHeight;
        }
        if (window.width>maxWinWidth) {
            window.width = maxWinWidth;
        } 
        frame.setSize(window);
        return window;
    }

    public static void normalCursor(JFrame frm) {
        // Hiding the glass pane lets the cursors of the components beneath show again; the cast
        // requires the glass pane to be a JComponent.
        JComponent glassPane = (JComponent)frm.getGlassPane();
        glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        glassPane.setVisible(false);
    }

    public static void waitCursor(JFrame frm) {
        JComponent glassPane = (JComponent)frm.getGlassPane();
        // A visible glass pane covers the whole root pane, so its wait cursor shows anywhere over
        // the frame's content.
        glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        glassPane.setVisible(true);
    }
 
    public static void setLookAndFeel() {
     try {
        String laf = UIManager.getSystemLookAndFeelClassName();
        // On HP-UX and Linux the Motif look and feel replaces the system one; any failure to set
        // it is only logged at debug level and the current look and feel stays.
        if (System.getProperty("os.name").equals("HP-UX")) {
           laf = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
        }
        if (System.getProperty("os.name").equals("Linux")) {
           laf = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
        }
        UIManager.setLookAndFeel(laf);
     } catch (UnsupportedLookAndFeelException e) {
        stdlog_.debug("Exception: "+e);
     } catch (ClassNotFoundException e) {
        stdlog_.debug("Exception: "+e);
     } catch (InstantiationException e) {
        stdlog_.debug("Exception: "+e);
     } catch (IllegalAccessException e) {
        stdlog_.debug("Exception: "+e);
     }
    }

    public static boolean isHeadless()
    {
        boolean isHeadless = true;

        try {
            // A headless graphics environment or any Throwable here counts as headless; only a
            // successful call sets false.
            if (GraphicsEnvironment.isHeadless()) {
                return true;
            }
            Toolkit.getDefaultToolkit();
            isHeadless = false;
        } catch (Throwable e) {
            // one reason we get here is for example this warning: java.awt.HeadlessException:
        }
        return isHeadless;
    }

    public static void addItems(JComboBox comboBox, String[] itemList)  {
        for (int i=0; i<itemList.length; i++) {
            comboBox.addItem(itemList[i]);
        }
    }

}
