/*
 * Configures application-wide Swing appearance by writing colour, border and font defaults into
 * UIManager, setting the shared tooltip timing, and choosing a look and feel by operating system.
 * The two methods are independent; UIManager.put values take precedence over look-and-feel
 * defaults, and components created after these calls pick them up.
 */
package org.renvivel.ohs.apps;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.log4j.Category;

/**
 * Sets up Swing defaults (colours, fonts, tooltips) and the
 * look and feel for the application.
 */
public class OhsApp {
    /**
     * Shared class logger; only setLookAndFeel uses it, to report a look and feel that could not
     * be installed.
     */
    private static Category stdlog_ = Category.getInstance(OhsApp.class);

    /**
     * Set default colours for Swing components
     */
    public void setDefaultColours() {
        // ---------------------------
        // - Swing component defaults
        // ---------------------------
        UIManager.put("List.background", Color.white);
        // darker() scales each RGB channel by 0.7, so pure blue (0,0,255) becomes (0,0,178),
        // keeping white selected text readable.
        UIManager.put("List.selectionBackground", Color.blue.darker());
        UIManager.put("List.focusCellHighlightBorder",
             BorderFactory.createLineBorder(Color.yellow));
        UIManager.put("ComboBox.background", Color.white);
        UIManager.put("TextField.background", Color.white);
        UIManager.put("TextArea.background", Color.white);
        UIManager.put("PasswordField.background", Color.white);
        UIManager.put("Table.background", Color.white);
        UIManager.put("Table.textBackground", Color.white);
        UIManager.put("Table.selectionBackground", Color.blue.darker());
        UIManager.put("Table.selectionForeground", Color.white);
        UIManager.put("Table.focusCellHighlightBorder",
            BorderFactory.createLineBorder(Color.yellow));
        UIManager.put("Tree.background", Color.white);
        UIManager.put("Tree.textBackground", Color.white);
        UIManager.put("Tree.selectionBackground", Color.blue.darker());
        UIManager.put("Tree.selectionForeground", Color.white);
        UIManager.put("Tree.selectionBorderColor", Color.yellow);

        // The tooltip manager is a JVM-wide singleton, so tooltips everywhere vanish after 5000 ms
        // (5 s) and, with an initial delay of 0, appear as soon as the pointer rests.
        ToolTipManager.sharedInstance().setDismissDelay(5000); 
        ToolTipManager.sharedInstance().setInitialDelay(0);

        // One Font instance is shared by all seven keys; Monospaced is a Java logical font name
        // that the runtime maps to an installed fixed-width font.
        Font font = new Font("Monospaced", Font.PLAIN, 12);
        UIManager.put("TextField.font", font);
        UIManager.put("TextArea.font", font); 
        UIManager.put("List.font", font); 
        UIManager.put("ComboBox.font", font);  
        UIManager.put("PasswordField.font", font); 
        UIManager.put("Table.font", font); 
        UIManager.put("Tree.font", font);
    }

    /**
     * Set the look and feel (Swing L&F)
     */
    public void setLookAndFeel() {
        // - Use the system's look and feel,
        // -- except on HP-UX and Linux, where Motif is used
        try {
            // Starts from the platform's native look and feel, which remains the choice unless one
            // of the checks below replaces it.
            String lafName = UIManager.getSystemLookAndFeelClassName();
            // Set the ohs preferred look and feel for HP-UX and Linux
            if (System.getProperty("os.name").equals("HP-UX"))
                lafName = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
            // os.name is compared exactly and case-sensitively, so only the strings HP-UX and
            // Linux switch to Motif.
            if (System.getProperty("os.name").equals("Linux"))
                lafName = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";

            // The class is loaded by name here, so a Motif class absent from the runtime surfaces
            // as ClassNotFoundException.
            UIManager.setLookAndFeel(lafName);
            
        } catch (UnsupportedLookAndFeelException ulafe) {
            // Each failure is only logged, not rethrown, so the application keeps running with
            // whatever look and feel was already installed.
            stdlog_.error("Exception: " +ulafe);
        } catch (ClassNotFoundException cnfe) {
            stdlog_.error("Exception: " +cnfe);
        } catch (InstantiationException ie) {
            stdlog_.error("Exception: " +ie);
        } catch (IllegalAccessException iae) {
            stdlog_.error("Exception: " +iae);
        }
    }

 
}
